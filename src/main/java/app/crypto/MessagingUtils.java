/*
 * Static helpers that share no mutable state: an HTTP fetch returning the body as text, digit-only
 * integer parsing, two XmlPullParser walks over a root-wrapped document, depth-first release of a
 * view tree, SHA-256 to Base64, an Intent test and zigzag decoding. fetchData and parseOnairUrl
 * pass every failure out unchanged through rethrowUnchecked, so checked exceptions can escape
 * although neither method declares them.
 */
package app.crypto;

import android.content.Intent;
import android.text.TextUtils;

import com.raltalin.news.tab.core.DataType;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static helpers: fetching, parsing, hashing and view release.
 */
public class MessagingUtils {
    public static final Object[] cachedValues = new Object[3];
    public static final MessagingUtils componentInstance;
    public static final MessagingUtils factoryInstance;
    public static final MessagingUtils registrarInstance;
    public static final String[] RESERVED_EVENT_NAMES;
    public static final String[] RESERVED_PARAM_PREFIXES;
    public static final MessagingUtils serviceInstance;

    static {
        componentInstance = new MessagingUtils();
        factoryInstance = new MessagingUtils();
        serviceInstance = new MessagingUtils();
        registrarInstance = new MessagingUtils();
        RESERVED_EVENT_NAMES = new String[]{
                "app_background",
                "app_clear_data",
                "app_exception",
                "app_remove",
                "app_upgrade",
                "app_install",
                "app_update",
                "ga_campaign",
                "error",
                "first_open",
                "first_visit",
                "in_app_purchase",
                "notification_dismiss",
                "notification_foreground",
                "notification_open",
                "notification_receive",
                "os_update",
                "session_start",
                "user_engagement",
                "ad_exposure",
                "adunit_exposure",
                "ad_query",
                "ad_activeview",
                "ad_impression",
                "ad_click",
                "ad_reward",
                "screen_view",
                "ga_extra_parameter",
                "session_start_with_rollout",
                "firebase_campaign"
        };
        RESERVED_PARAM_PREFIXES = new String[]{
                "_ab",
                "_cd",
                "_ae",
                "_ui",
                "_ug",
                "_in",
                "_au",
                "_cmp",
                "_err",
                "_f",
                "_v",
                "_iap",
                "_nd",
                "_nf",
                "_no",
                "_nr",
                "_ou",
                "_s",
                "_e",
                "_xa",
                "_xu",
                "_aq",
                "_aa",
                "_ai",
                "_ac",
                "_ar",
                "_vs",
                "_ep",
                "_ssr",
                "_cmp"
        };
    }

    /**
     * Sends GET when body is null or empty and POST with the body otherwise, then returns the
     * whole response as text. A status other than 200 returns null, while a bad URL, a connect or
     * read lasting past ten seconds, or an I/O error leaves through rethrowUnchecked; the
     * connection is disconnected on every path.
     */
    public static String fetchData(String url, String body) {
        HttpURLConnection connection = null;
        String result = "";

        try {
            Logger.debug(">> Network::getData url=" + url);

            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            if (body == null || "".equals(body)) {
                connection.setRequestMethod("GET");
            } else {
                connection.setRequestMethod("POST");
            }

            connection.setUseCaches(false);
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Accept_Language", "ko-kr,ko;q=0;en-us;q=0,en;q=0.3");

            // setDoOutput must be set before connect, because changing it on a connected
            // URLConnection throws IllegalStateException.
            if (body == null || "".equals(body)) {
                connection.connect();
            } else {
                connection.setDoOutput(true);
                connection.connect();
                OutputStream stream = connection.getOutputStream();
                // Both this request body and the response text built below use the platform
                // default charset.
                stream.write(body.getBytes());
                stream.flush();
                stream.close();
            }

            // Reading the status waits for the response headers; a non-200 code ends the method
            // before any body is read.
            int nResCode = connection.getResponseCode();
            Logger.debug("# nResCode=" + nResCode);
            if (nResCode != HttpURLConnection.HTTP_OK) {
                connection.getResponseMessage();
                return null;
            }

            InputStream is = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int nSize = connection.getContentLength();
            Logger.info("Content-length is nSize=" + nSize);
            Logger.info("Content-length is invalid");

            int byteRead;
            byte[] buffer = new byte[65536];

            // Copies in chunks of up to 64 KiB until read returns -1; the logged content length
            // plays no part, so a missing or wrong length does not matter.
            while ((byteRead = is.read(buffer)) >= 0) {
                baos.write(buffer, 0, byteRead);
            }

            baos.flush();
            result = baos.toString();

            baos.close();
        } catch (Throwable th) {
            // rethrowUnchecked never returns; the throw only makes this exit explicit to Java's
            // flow analysis.
            throw rethrowUnchecked(th);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Returns the decimal value when str is one or more ASCII digits, so "007" gives 7; null,
     * empty, signed or spaced input gives 0. A digit run above Integer.MAX_VALUE, such as
     * "2147483648", passes the regex but makes parseInt throw NumberFormatException, which is
     * caught and printed, so it also yields 0.
     */
    public static int parseIntOrZero(String str) {
        int result = 0;

        try {
            if (str != null) {
                if (!str.equals("")) {
                    if (str.matches("^[0-9]+$")) {
                        result = Integer.parseInt(str);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Null input returns an INTRO_DATA with no fields set. Unknown tags are skipped. Parse errors
     * propagate.
     */
    public static DataType.INTRO_DATA parseIntroInfo(String _source) throws IOException, XmlPullParserException {
        Logger.debug(">> parseIntroInfo");

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        DataType.INTRO_DATA intro = new DataType.INTRO_DATA();

        if (_source == null) {
            Logger.debug("_source is null");
            return intro;
        }

        xpp.setInput(new StringReader(_source));
        int eventType = xpp.getEventType();
        String tagName = null;
        // Set once root has been walked, ending the outer loop even if events remain.
        boolean isRoot = false;

        // Each xpp.next() is followed by re-reading eventType and tagName, so every check sees the
        // current event; the first pass sees START_DOCUMENT with a null name and just advances.
        while (eventType != XmlPullParser.END_DOCUMENT && !isRoot) {
            if (eventType == XmlPullParser.START_TAG && "root".equals(tagName)) {
                while (eventType != XmlPullParser.END_TAG || !"root".equals(tagName)) {
                    // Children are matched by name only, in any order; an absent tag leaves its
                    // field unset and a repeated one overwrites the earlier value.
                    if (eventType == XmlPullParser.START_TAG && "app_version".equals(tagName)) {
                        eventType = xpp.getEventType();
                        tagName = xpp.getName();

                        while (eventType != XmlPullParser.END_TAG || !"app_version".equals(tagName)) {
                            if (eventType == XmlPullParser.START_TAG && tagName != null) {
                                if ("android_phone".equals(tagName)) {
                                    // nextText returns the element's text and leaves the parser on
                                    // its end tag, which the next() below steps past; an element
                                    // holding child elements makes nextText throw, and that
                                    // propagates.
                                    intro.ver_android_phone = xpp.nextText().trim();
                                } else if ("android_tablet".equals(tagName)) {
                                    intro.ver_android_tablet = xpp.nextText().trim();
                                } else if ("ios_phone".equals(tagName)) {
                                    intro.ver_ios_phone = xpp.nextText().trim();
                                } else if ("ios_tablet".equals(tagName)) {
                                    intro.ver_ios_tablet = xpp.nextText().trim();
                                }
                            }

                            xpp.next();
                            eventType = xpp.getEventType();
                            tagName = xpp.getName();
                        }

                        // Steps past </app_version> so the following event is tested by the
                        // event_menu check and the loop condition.
                        xpp.next();
                        eventType = xpp.getEventType();
                        tagName = xpp.getName();
                    }

                    // Same scheme for the five event_menu fields; this loop stops on </event_menu>
                    // itself and the step below moves past it.
                    if (eventType == XmlPullParser.START_TAG && "event_menu".equals(tagName)) {
                        eventType = xpp.getEventType();
                        tagName = xpp.getName();

                        while (eventType != XmlPullParser.END_TAG || !"event_menu".equals(tagName)) {
                            if (eventType == XmlPullParser.START_TAG && tagName != null) {
                                if ("service_yn".equals(tagName)) {
                                    intro.service_yn = xpp.nextText().trim();
                                } else if ("menu_title".equals(tagName)) {
                                    intro.menu_title = xpp.nextText().trim();
                                } else if ("menu_img".equals(tagName)) {
                                    intro.menu_img = xpp.nextText().trim();
                                } else if ("menu_url".equals(tagName)) {
                                    intro.menu_url = xpp.nextText().trim();
                                } else if ("menu_target".equals(tagName)) {
                                    intro.menu_target = xpp.nextText().trim();
                                }
                            }

                            xpp.next();
                            eventType = xpp.getEventType();
                            tagName = xpp.getName();
                        }
                    }

                    // The root end tag may already be current when its last child was just passed.
                    if (eventType != XmlPullParser.END_TAG || !"root".equals(tagName)) {
                        xpp.next();
                        eventType = xpp.getEventType();
                        tagName = xpp.getName();
                    }
                }

                // The outer loop then calls next() once more and exits, so nothing after </root>
                // is read.
                isRoot = true;
            }

            xpp.next();
            eventType = xpp.getEventType();
            tagName = xpp.getName();
        }

        Logger.debug("parse End...");
        return intro;
    }

    /**
     * Returns the trimmed text of the last onair_url element anywhere inside root, or an empty
     * string when str is null or no such element exists. Unlike parseIntroInfo, scanning continues
     * to END_DOCUMENT after root closes.
     */
    public static String parseOnairUrl(String str) {
        try {
            Logger.debug(">> parseOnairUrl");

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            String _url = "";
            if (str == null) {
                Logger.debug("_source is null");
                return "";
            }

            xpp.setInput(new StringReader(str));
            int eventType = xpp.getEventType();
            String tagName = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "root".equals(tagName)) {
                    while (eventType != XmlPullParser.END_TAG || !"root".equals(tagName)) {
                        if (eventType == XmlPullParser.START_TAG && tagName != null) {
                            if ("onair_url".equals(tagName)) {
                                _url = xpp.nextText().trim();
                            }
                        }

                        xpp.next();
                        eventType = xpp.getEventType();
                        tagName = xpp.getName();
                    }

                    // The event and name read here are discarded; two next() calls pass before
                    // eventType is refreshed.
                    xpp.next();
                    xpp.getEventType();
                    xpp.getName();
                }

                xpp.next();
                eventType = xpp.getEventType();
                tagName = xpp.getName();
            }

            Logger.debug("parse End...");
            return _url;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Clears drawables from view and every descendant, depth first: each view loses its
     * background, children are released before their parent, and a ViewGroup then drops its
     * children. An AdapterView keeps its children because its removeAllViews throws
     * UnsupportedOperationException. Null input is ignored.
     */
    public static void releaseViewTree(View view) {
        if (view == null) {
            return;
        }

        view.setBackgroundDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // The count is taken once; no child is removed until after the loop, so every index
            // stays valid.
            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {
                releaseViewTree(viewGroup.getChildAt(i));
            }

            if (!(view instanceof AdapterView)) {
                viewGroup.removeAllViews();
            }
        }

        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof Button) {
            ((Button) view).setBackgroundDrawable(null);
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns Base64 of the 32-byte
     * digest; a missing SHA-256 provider gives an empty string, and a null str throws
     * NullPointerException.
     */
    public static String sha256Base64(String str) {
        String result = "";

        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            instance.update(str.getBytes());
            // Base64.DEFAULT ends the output with a newline. A 32-byte digest gives 44 characters
            // with one trailing '=', and the newline is stripped next.
            result = Base64.encodeToString(instance.digest(), Base64.DEFAULT);
            result = result.replaceAll("\n", "");
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        Logger.debug("+-----------------------++ SHA = [%s]", result);

        return result;
    }

    /**
     * False for a null intent and for the direct-boot receive action; otherwise true only when the
     * string extra google.c.a.e is exactly "1", so a missing extra gives false.
     */
    public static boolean isNotificationMessage(Intent intent) {
        if (intent == null) {
            return false;
        }

        if ("com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(intent.getAction())) {
            return false;
        }

        return "1".equals(intent.getStringExtra("google.c.a.e"));
    }

    /**
     * Undoes zigzag encoding: the low bit holds the sign and the other bits the magnitude, and XOR
     * with -neg flips every bit for odd input. For example 3 gives 1 ^ -1 = -2 and 4 gives 2 ^ 0 =
     * 2.
     */
    public static long decodeZigZag64(long pos) {
        long neg = pos & 1;
        return ((pos >>> 1) ^ -neg);
    }

    /**
     * As signed bytes, -128 to -65 are 0x80 to 0xBF, the UTF-8 continuation range; this returns
     * true for every other byte, one that cannot continue a multibyte sequence.
     */
    public static boolean isMalformedUtf8Continuation(byte b) {
        return b > (byte) -65;
    }

    /**
     * 32-bit form of the same decode; for example 5 gives -1 ^ 2 = -3 and 1 gives -1 ^ 0 = -1.
     */
    public static int decodeZigZag32(int value) {
        return -(value & 1) ^ (value >>> 1);
    }

    /**
     * Throws thrown itself, unwrapped: the cast to T is erased at run time, so a checked exception
     * passes out of methods that do not declare it. The RuntimeException return type only lets
     * callers write throw rethrowUnchecked(th); the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
