/*
 * Downloads a schedule XML document as text and feeds it to a namespace-aware SAX reader whose
 * content handler is a ProgramHandler. The programs that handler collects are kept in the
 * immutable result. All the work happens in the constructor, so the calling thread is blocked for
 * the whole fetch and parse.
 */
package loader;

import app.crypto.MessagingUtils;

import com.raltalin.news.tab.core.DataType;
import com.raltalin.news.tab.core.parser.ProgramHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Loads one schedule document from the schedule server and parses its programs with
 * ProgramHandler, which keeps the broadcast ones (broad_yn "Y").
 */
public final class ProgramScheduleLoader {
    public static final class Schedule {
        public final ArrayList<DataType.Program> programs;

        Schedule(ArrayList<DataType.Program> programs) {
            this.programs = programs;
        }
    }

    public final Schedule result;

    /** Fetches and parses at once; a failed fetch or a malformed document throws. */
    public ProgramScheduleLoader(String url) throws Exception {
        String xml = MessagingUtils.fetchData(url, null);
        // A null body from fetchData becomes an IOException, so every loader that is constructed
        // has a result.
        if (xml == null) {
            throw new java.io.IOException("no schedule from " + url);
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        ProgramHandler handler = new ProgramHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        // The list is taken after parse returns, so it holds every program the handler kept from
        // the whole document.
        result = new Schedule(handler.getNews());
    }
}
