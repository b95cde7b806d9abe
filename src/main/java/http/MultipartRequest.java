/*
 * Builds and sends a multipart/form-data POST. addFormField and addFilePart queue parts in memory,
 * and upload streams all text fields first, then each file in the order added, over one
 * HttpURLConnection. While a file streams, each buffer written is reported to the caller's
 * Handler, so a receiver can add up the bytes sent. The queues are never cleared, so calling
 * upload again sends everything again.
 */
package http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST of form fields and files. upload reports each file block it writes to
 * the handler as a message whose "upload" holds the bytes just sent.
 */
public final class MultipartRequest {
    private static final String LINE = "\r\n";
    private final URL url;
    /**
     * The boundary is fixed when the object is made, from the clock's milliseconds. Every part and
     * the closing line use this same string.
     */
    private final String boundary = "----report" + System.currentTimeMillis();
    private final List<String[]> fields = new ArrayList<>();
    private final List<Object[]> files = new ArrayList<>();

    public MultipartRequest(URL url) {
        this.url = url;
    }

    public void addFormField(String name, String value) {
        // A null value becomes an empty string, so string concatenation in upload never writes the
        // text null.
        fields.add(new String[]{name, value == null ? "" : value});
    }

    public void addFilePart(File file, String fieldName) {
        // The file is only remembered here and is opened in upload. A file deleted in the meantime
        // fails there with a FileNotFoundException, which is an IOException.
        files.add(new Object[]{fieldName, file});
    }

    /**
     * Sends the request and returns the reply body of a 200 reply; another status throws
     * IOException, and running out of memory returns null.
     */
    public InputStream upload(Handler handler) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            // Chunked streaming sends the body as it is written, in 8192-byte chunks, so the whole
            // body never has to be buffered to learn its length.
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (String[] field : fields) {
                // Each field part is: the boundary line, a Content-Disposition with the name, a
                // text/plain UTF-8 type, a blank line, then the value and CRLF. Names and values
                // go in unchanged.
                write(out, "--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + field[0] + "\"" + LINE
                        + "Content-Type: text/plain; charset=UTF-8" + LINE + LINE + field[1] + LINE);
            }
            // One 8192-byte buffer is reused for every file.
            byte[] buffer = new byte[8192];
            for (Object[] part : files) {
                File file = (File) part[1];
                write(out, "--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + part[0]
                        + "\"; filename=\"" + file.getName() + "\"" + LINE
                        + "Content-Type: application/octet-stream" + LINE + LINE);
                InputStream in = new FileInputStream(file);
                try {
                    int read;
                    // read returns -1 at end of file, which ends the loop.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        Message msg = handler.obtainMessage();
                        Bundle data = new Bundle();
                        // The value is this block's count only, at most 8192. A 20000-byte file
                        // read in full blocks gives messages of 8192, 8192 and 3616.
                        data.putLong("upload", read);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                } finally {
                    in.close();
                }
                // This CRLF ends the file's body before the next boundary line.
                write(out, LINE);
            }
            // The closing delimiter is the boundary followed by --, which marks the end of the
            // last part.
            write(out, "--" + boundary + "--" + LINE);
            // Closing the stream finishes the chunked body. getResponseCode then waits for the
            // reply, bounded by the 60-second read timeout.
            out.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload answered " + status);
            }
            // The caller reads and closes this stream.
            return conn.getInputStream();
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError becomes null. IOExceptions, including the one for a non-200
            // status, still propagate.
            return null;
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
