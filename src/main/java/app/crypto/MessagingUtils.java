package app.crypto;

import analytics.AnalyticsBridge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.y_2;

import com.google.android.gms.internal.measurement.d6;
import com.google.android.gms.internal.measurement.e6;
import com.google.android.gms.internal.measurement.j2_2;
import com.google.android.gms.internal.measurement.m3_2;
import com.google.android.gms.internal.measurement.q1_2;
import com.google.android.gms.internal.measurement.t1_2;
import com.google.android.gms.internal.measurement.v1_2;
import com.google.firebase.iid.FirebaseInstanceId;

import component.ComponentCreator;
import component.ComponentDefinition;
import component.DependencyContainer;

import info.VersionEntry;
import info.VersionInfo;
import info.WebIntentHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;

import logging.Logger;

import messaging.MessagePayload;

import metrics.IndexedFactory;
import metrics.MetricDefaults;
import metrics.MetricHook;
import metrics.MetricSource;

import model.AppConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import parser.ValueParser;
import parser.ValueParsers;

import reader.ValueReader;

import services.IdDependency;

import util.Checks;

/**
 * Static helpers, plus four separately constructed instances that each serve one of the
 * implemented interfaces.
 */
public class MessagingUtils implements ValueParser, MetricHook, MetricSource, ComponentCreator {
    public static final Object[] cachedValues = new Object[3];
    public static final MessagingUtils componentInstance;
    public static final MessagingUtils factoryInstance;
    public static final MessagingUtils registrarInstance;
    public static final String[] RESERVED_EVENT_NAMES;
    public static final String[] RESERVED_PARAM_PREFIXES;
    public static final MessagingUtils serviceInstance;

    @Override
    public Object getService() {
        Checks config = MetricDefaults.checks;
        return ((d6) e6.c.a()).a();
    }

    @Override
    public Object createInstanceId(DependencyContainer container) {
        return new FirebaseInstanceId(container.get(CoreApp.class), container.get(IdDependency.class), container.get(WebIntentHelper.class));
    }

    @Override
    public Object createWithScale(ValueReader component, float scale) {
        return ValueParsers.parse(component, scale);
    }

    /**
     * Returns null for every key; defaultValue is never returned from here.
     */
    @Override
    public String getFallbackValue(String key, String defaultValue) {
        return null;
    }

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
     * Returns the body of a 200 reply and null for any other status. A null or empty body sends
     * GET, anything else POST. Both timeouts are 10000 ms. Checked exceptions escape undeclared
     * through rethrowUnchecked.
     */
    public static String fetchData(String url, String body) {
        HttpURLConnection connection;
        String result = "";

        try {
            Logger.debug(y_2.f(">> Network::getData url=", url));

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

            if (body == null || "".equals(body)) {
                connection.connect();
            } else {
                connection.setDoOutput(true);
                connection.connect();
                OutputStream stream = connection.getOutputStream();
                // The body is encoded with the platform default charset, and the reply is decoded
                // with it too by baos.toString.
                stream.write(body.getBytes());
                stream.flush();
                stream.close();
            }

            int nResCode = connection.getResponseCode();
            Logger.debug("# nResCode=" + nResCode);
            if (nResCode != 200) {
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

            // read returns -1 at end of stream. The whole reply is buffered in memory regardless
            // of Content-Length.
            while ((byteRead = is.read(buffer)) >= 0) {
                baos.write(buffer, 0, byteRead);
            }

            baos.flush();
            result = baos.toString();

            baos.close();
            connection.disconnect();
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }

        return result;
    }

    /**
     * The definition provides only VersionInfo and has no dependencies. Copies of the sets are
     * passed in, so later changes to the locals do not reach it.
     */
    public static ComponentDefinition buildComponent(String name, String version) {
        VersionEntry versionEntry = new VersionEntry(name, version);
        Class[] interfaces = new Class[0];

        HashSet providedTypes = new HashSet<>();
        HashSet dependencies = new HashSet<>();

        HashSet publishedTypes = new HashSet<>();
        providedTypes.add(VersionInfo.class);

        for (Class cls : interfaces) {
            Checks.checkNotNull(cls, "Null interface");
        }
        Collections.addAll(providedTypes, interfaces);

        IndexedFactory factory = new IndexedFactory(1, versionEntry);
        return new ComponentDefinition<>(new HashSet(providedTypes), new HashSet(dependencies), 0, 1, factory, publishedTypes);
    }

    /**
     * Returns 0 for null, empty or any string that is not all ASCII digits, so "-5" and " 7" give
     * 0. Digit strings past Integer.MAX_VALUE throw inside the try and also give 0, e.g.
     * "2147483648".
     */
    public static int parseIntOrZero(String str) {
        int result = 0;

        try {
            if (str != null) {
                if (!str.equals("") && !"".equals(str)) {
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
     * Event codes follow XmlPullParser: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG. Null input returns
     * an AppConfig with no fields set. Unknown tags are skipped. Parse errors propagate.
     */
    public static AppConfig parseBookList(String _source) throws IOException, XmlPullParserException {
        Logger.debug(">> parseBookList");

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        AppConfig bookList = new AppConfig();

        if (_source == null) {
            Logger.debug("_source is null");
            return bookList;
        }

        xpp.setInput(new StringReader(_source));
        int eventType = xpp.getEventType();
        String tagName = null;
        boolean isRoot = false;

        // tagName is null on the first pass, so the loop always advances once before matching.
        // Only the first root element is read; isRoot stops the loop after it.
        while (eventType != 1 && !isRoot) {
            if (eventType == 2 && "root".equals(tagName)) {
                while (eventType != 3 || !"root".equals(tagName)) {
                    if (eventType == 2 && "app_version".equals(tagName)) {
                        eventType = xpp.getEventType();
                        tagName = xpp.getName();

                        // nextText requires the child to hold only text; a child with nested
                        // elements makes it throw.
                        while (eventType != 3 || !"app_version".equals(tagName)) {
                            if (eventType == 2 && tagName != null) {
                                if ("android_phone".equals(tagName)) {
                                    bookList.androidPhoneVersion = xpp.nextText().trim();
                                } else if ("android_tablet".equals(tagName)) {
                                    bookList.androidTabletVersion = xpp.nextText().trim();
                                } else if ("ios_phone".equals(tagName)) {
                                    bookList.iosPhoneVersion = xpp.nextText().trim();
                                } else if ("ios_tablet".equals(tagName)) {
                                    bookList.iosTabletVersion = xpp.nextText().trim();
                                }
                            }

                            // nextText leaves the parser on the child's end tag, so this next
                            // moves past it.
                            xpp.next();
                            eventType = xpp.getEventType();
                            tagName = xpp.getName();
                        }

                        xpp.next();
                        eventType = xpp.getEventType();
                        tagName = xpp.getName();
                    }

                    // This is tested right after the app_version end tag is passed, so an
                    // event_menu start tag that comes next is handled without another next.
                    if (eventType == 2 && "event_menu".equals(tagName)) {
                        eventType = xpp.getEventType();
                        tagName = xpp.getName();

                        while (eventType != 3 || !"event_menu".equals(tagName)) {
                            if (eventType == 2 && tagName != null) {
                                if ("service_yn".equals(tagName)) {
                                    bookList.eventServiceYn = xpp.nextText().trim();
                                } else if ("menu_title".equals(tagName)) {
                                    bookList.eventMenuTitle = xpp.nextText().trim();
                                } else if ("menu_img".equals(tagName)) {
                                    bookList.eventMenuImage = xpp.nextText().trim();
                                } else if ("menu_url".equals(tagName)) {
                                    bookList.eventMenuUrl = xpp.nextText().trim();
                                } else if ("menu_target".equals(tagName)) {
                                    bookList.eventMenuTarget = xpp.nextText().trim();
                                }
                            }

                            xpp.next();
                            eventType = xpp.getEventType();
                            tagName = xpp.getName();
                        }
                    }

                    xpp.next();
                    eventType = xpp.getEventType();
                    tagName = xpp.getName();
                }

                isRoot = true;
            }

            xpp.next();
            eventType = xpp.getEventType();
            tagName = xpp.getName();
        }

        Logger.debug("parse End...");
        return bookList;
    }

    /**
     * Returns the text of the last onair_url inside any root element, "" if there is none or the
     * input is null. Parser exceptions escape undeclared.
     */
    public static String parseOnairUrl(String str) {
        try {
            Logger.debug(">> parseBookList");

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

            while (eventType != 1) {
                if (eventType == 2 && "root".equals(tagName)) {
                    while (eventType != 3 || !"root".equals(tagName)) {
                        if (eventType == 2 && tagName != null) {
                            if ("onair_url".equals(tagName)) {
                                _url = xpp.nextText().trim();
                            }
                        }

                        xpp.next();
                        eventType = xpp.getEventType();
                        tagName = xpp.getName();
                    }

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
     * Recursively drops drawables and detaches children so the tree holds fewer references once it
     * is discarded.
     */
    public static void releaseViewTree(View view) {
        if (view == null) {
            return;
        }

        view.setBackgroundDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {
                // Children are released before removeAllViews; removing them first would lose the
                // references needed to walk them.
                releaseViewTree(viewGroup.getChildAt(i));
            }

            // AdapterView.removeAllViews throws UnsupportedOperationException, so adapter-backed
            // groups keep their children.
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
     * Hashes the default-charset bytes of str. A null str throws NullPointerException. Returns ""
     * if SHA-256 is unavailable.
     */
    public static String sha256Base64(String str) {
        String result = "";

        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            instance.update(str.getBytes());
            // Flag 0 is Base64.DEFAULT, which ends the output with a newline. A 32-byte digest
            // gives 44 characters with one trailing '=', and the newline is stripped next.
            result = Base64.encodeToString(instance.digest(), 0);
            result = result.replaceAll("\n", "");
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        Logger.debugFormat("+-----------------------++ SHA = [%s]", result);

        return result;
    }

    /**
     * True only for a non-null intent, not delivered via the direct-boot action, whose extra
     * "google.c.a.e" is exactly "1".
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
     * The unsigned shift keeps high-bit inputs positive before the sign is applied. Examples: 0→0,
     * 1→-1, 2→1, 3→-2, and -2 (all bits but the last) → Long.MAX_VALUE.
     */
    public static long decodeZigZag64(long pos) {
        long neg = pos & 1;
        return ((pos >>> 1) ^ -neg);
    }

    /**
     * Values that are already v1_2 or t1_2 come back unchanged, so calling this on its own result
     * returns the same object.
     */
    public static q1_2 wrapSerializable(q1_2 value) {
        if ((value instanceof v1_2) || (value instanceof t1_2)) {
            return value;
        }

        if (value instanceof Serializable) {
            return new t1_2<>(value);
        }

        return new v1_2<>(value);
    }

    /**
     * Quote, apostrophe, backslash and the C control escapes get two-character forms; other
     * printable ASCII is copied as is.
     */
    public static String escapeBytes(j2_2 bytes) {
        StringBuilder sb = new StringBuilder(bytes.m());
        for (int i = 0; i < bytes.m(); i++) {
            byte e = bytes.e(i);
            if (e == (byte) 34) {
                sb.append("\\\"");
            } else if (e == (byte) 39) {
                sb.append("\\'");
            } else if (e != (byte) 92) {
                switch (e) {
                    case (byte) 7:
                        sb.append("\\a");
                        break;
                    case (byte) 8:
                        sb.append("\\b");
                        break;
                    case (byte) 9:
                        sb.append("\\t");
                        break;
                    case (byte) 10:
                        sb.append("\\n");
                        break;
                    case (byte) 11:
                        sb.append("\\v");
                        break;
                    case (byte) 12:
                        sb.append("\\f");
                        break;
                    case (byte) 13:
                        sb.append("\\r");
                        break;
                    default:
                        // Bytes are signed, so 128–255 arrive negative and fail e < 32; 127 fails
                        // e > 126.
                        if (e < (byte) 32 || e > (byte) 126) {
                            // Non-printable bytes become a three-digit octal escape
                            sb.append('\\');
                            // The sign-extended int is masked to the byte's top two bits.
                            // Examples: 0xFF → \377, 0x80 → \200, 0x00 → \000.
                            sb.append((char) (((e >>> 6) & 3) + 48));
                            sb.append((char) (((e >>> 3) & 7) + 48));
                            sb.append((char) ((e & 7) + 48));
                            break;
                        }
                        sb.append((char) e);
                        break;
                }
            } else {
                sb.append("\\\\");
            }
        }
        return sb.toString();
    }

    /**
     * Writes two chars, at index and index+1, so out must have room for both. Throws m3_2.d() on a
     * bad sequence.
     */
    public static void decodeUtf8FourBytes(byte byte1, byte byte2, byte byte3, byte byte4, char[] out, int index) throws m3_2 {
        // Accepts only code points U+10000..U+10FFFF. After a 0xF0 lead, byte2 must be at least
        // 0x90; after 0xF4, at most 0x8F; leads above 0xF4 always fail.
        if (!(isMalformedUtf8Continuation(byte2) || (((byte2 + 112) + (byte1 << 28)) >> 30) != 0
                || isMalformedUtf8Continuation(byte3) || isMalformedUtf8Continuation(byte4))) {
            int codePoint = ((((byte1 & 7) << 18) | ((byte2 & 63) << 12)) | ((byte3 & 63) << 6)) | (byte4 & 63);
            // Split the code point into a surrogate pair
            out[index] = (char) ((codePoint >>> 10) + 55232);
            out[index + 1] = (char) ((codePoint & 1023) + 56320);
            return;
        }
        throw m3_2.d();
    }

    public static void decodeUtf8ThreeBytes(byte byte1, byte byte2, byte byte3, char[] out, int index) throws m3_2 {
        // Rejects overlong forms (lead 0xE0 with byte2 below 0xA0) and UTF-16 surrogates (lead
        // 0xED with byte2 0xA0 or above).
        if (!(isMalformedUtf8Continuation(byte2) || ((byte1 == (byte) -32 && byte2 < (byte) -96)
                || ((byte1 == (byte) -19 && byte2 >= (byte) -96) || isMalformedUtf8Continuation(byte3))))) {
            // Example: E2 82 AC gives 0x2000 | 0x80 | 0x2C = U+20AC.
            out[index] = (char) (((byte1 & 15) << 12) | ((byte2 & 63) << 6) | (byte3 & 63));
            return;
        }
        throw m3_2.d();
    }

    /**
     * Continuation bytes are 0x80..0xBF, i.e. -128..-65 as signed bytes. Anything above -65, ASCII
     * included, makes this return true.
     */
    public static boolean isMalformedUtf8Continuation(byte b) {
        return b > (byte) -65;
    }

    /**
     * Same mapping as the 64-bit form: 4→2, 5→-3.
     */
    public static int decodeZigZag32(int value) {
        return -(value & 1) ^ (value >>> 1);
    }

    /**
     * intent must be non-null. Extras are copied into analytics params and logged as event. If
     * analytics is not registered, only a warning is written.
     */
    public static void logNotificationEvent(Intent intent, String event) {
        String stringExtra;
        Bundle bundle = new Bundle();

        // c_id and c_l are kept even when empty; m_l and m_c below only when non-empty.
        stringExtra = intent.getStringExtra("google.c.a.c_id");
        if (stringExtra != null) {
            bundle.putString("_nmid", stringExtra);
        }

        stringExtra = intent.getStringExtra("google.c.a.c_l");
        if (stringExtra != null) {
            bundle.putString("_nmn", stringExtra);
        }

        stringExtra = intent.getStringExtra("google.c.a.m_l");
        if (!TextUtils.isEmpty(stringExtra)) {
            bundle.putString("label", stringExtra);
        }

        stringExtra = intent.getStringExtra("google.c.a.m_c");
        if (!TextUtils.isEmpty(stringExtra)) {
            bundle.putString("message_channel", stringExtra);
        }

        stringExtra = intent.getStringExtra("from");
        // Only topic senders are reported; any other "from" value is dropped.
        if (stringExtra == null || !stringExtra.startsWith("/topics/")) {
            stringExtra = null;
        }

        if (stringExtra != null) {
            bundle.putString("_nt", stringExtra);
        }

        if (intent.hasExtra("google.c.a.ts")) {
            try {
                // A non-numeric value is logged and its param omitted, but the event is still
                // sent.
                bundle.putInt("_nmt", Integer.parseInt(intent.getStringExtra("google.c.a.ts")));
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Error while parsing timestamp in GCM event", e);
            }
        }

        if (intent.hasExtra("google.c.a.udt")) {
            try {
                bundle.putInt("_ndt", Integer.parseInt(intent.getStringExtra("google.c.a.udt")));
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Error while parsing use_device_time in GCM event", e);
            }
        }

        if ("_nr".equals(event) || "_nf".equals(event)) {
            bundle.putString("_nmc", (intent.getExtras() == null || !MessagePayload.hasNotification(intent.getExtras())) ? "data" : "display");
        }

        // Level 3 is Log.DEBUG.
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            String eventName = event;
            String params = String.valueOf(bundle);
            String LOG_TAG = "FirebaseMessaging";
            int len = eventName.length();
            // 22 is the length of "Sending event=" (14) plus " params=" (8).
            StringBuilder sb = new StringBuilder((len + 22) + params.length());
            sb.append("Sending event=");
            sb.append(eventName);
            sb.append(" params=");
            sb.append(params);
            Log.d(LOG_TAG, sb.toString());
        }

        CoreApp app = CoreApp.getInstance();
        // ensureActive is called before container is read.
        app.ensureActive();
        AnalyticsBridge analytics = (AnalyticsBridge) app.container.get(AnalyticsBridge.class);

        if (analytics != null) {
            analytics.logEvent(event, bundle);
        } else {
            Log.w("FirebaseMessaging", "Unable to log event: analytics library is missing");
        }
    }

    /**
     * Erasure turns the cast into a no-op, and at call sites T is inferred as RuntimeException, so
     * checked exceptions leave undeclared. It never returns; callers write "throw
     * rethrowUnchecked(th)" so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
