/*
 * A static logging front over android.util.Log. Every level method goes through print, which drops
 * the message when enabled is false. Otherwise text turns the message into a string, and it is
 * written under the current tag.
 */
package logging;

import android.util.Log;

/**
 * The app's one logger, over android.util.Log. A message with arguments is a String.format
 * pattern; a Throwable is logged with its stack trace.
 */
public final class Logger {
    /**
     * This field is public and mutable, so any code can switch logging off directly as well as
     * through setReleaseMode.
     */
    public static boolean enabled = true;
    public static String tag = "news-tablet";

    private Logger() {
    }

    private static String text(Object message, Object... args) {
        // For a Throwable the args are ignored; only its stack trace is logged.
        if (message instanceof Throwable) {
            return Log.getStackTraceString((Throwable) message);
        }
        // String.valueOf turns a null message into the text null instead of throwing.
        String text = String.valueOf(message);
        try {
            // With no arguments the text is used as it is, so a lone message containing % is not
            // read as a pattern: error("100%") logs 100%.
            return args.length == 0 ? text : String.format(text, args);
        } catch (java.util.IllegalFormatException e) {
            // a pattern that does not fit its arguments is logged as it is, never thrown
            return text + " " + java.util.Arrays.toString(args);
        }
    }

    private static void print(int priority, Object message, Object... args) {
        if (enabled) {
            Log.println(priority, tag, text(message, args));
        }
    }

    public static void verbose(Object message, Object... args) { print(Log.VERBOSE, message, args); }

    public static void debug(Object message, Object... args) { print(Log.DEBUG, message, args); }

    public static void info(Object message, Object... args) { print(Log.INFO, message, args); }

    public static void warn(Object message, Object... args) { print(Log.WARN, message, args); }

    public static void error(Object message, Object... args) { print(Log.ERROR, message, args); }

    public static void setLogTag(String logTag) { tag = logTag; }

    /** Release mode logs nothing. */
    public static void setReleaseMode(boolean release) { enabled = !release; }
}
