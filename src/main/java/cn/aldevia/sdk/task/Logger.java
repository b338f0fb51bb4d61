/*
 * Static logging front that forwards each d, e, i, v and w call to a pluggable ILogger held in
 * sLogger. A static initializer installs a default implementation that writes one "[tag] msg" line
 * to standard output, adds " <- " and the throwable's message when one is given, and returns 0.
 * setLoggerImpl swaps in another implementation. The default prints every call, whatever its
 * level.
 */
package cn.aldevia.sdk.task;

public class Logger {
    private static final String TAG = "Logger";
    /**
     * Priority constant for debug messages; see Logger.d.
     */
    public static final int DEBUG = 3;

    /**
     * Priority constant for error messages; see Logger.e.
     */
    public static final int ERROR = 6;

    /**
     * Priority constant for info messages; see Logger.i.
     */
    public static final int INFO = 4;

    /**
     * Priority constant for verbose messages; see Logger.v.
     */
    public static final int VERBOSE = 2;

    /**
     * Priority constant for warning messages; see Logger.w.
     */
    public static final int WARN = 5;

    /**
     * not use log
     */
    public static final int NONE = Integer.MAX_VALUE;

    /**
     * Both start at Integer.MAX_VALUE, the same value as NONE, and are public and writable by any
     * caller.
     */
    public static int DEBUG_LEVEL = Integer.MAX_VALUE;
    public static int BUFFER_LEVEL = Integer.MAX_VALUE;

    /**
     * Null only until the static block below runs at class load. Because setLoggerImpl ignores
     * null, the static methods find a logger set after loading.
     */
    private static ILogger sLogger = null;

    static {
        sLogger = new ILogger() {
            private int print(String tag, String msg, Throwable tr) {
                // Builds the whole line first so it goes out in a single println. For example, tag
                // "Net", msg "up" and an exception whose message is "timeout" give "[Net] up <-
                // timeout".
                StringBuffer buffer = new StringBuffer();
                buffer.append("[").append(tag).append("] ");
                buffer.append(msg);
                if (tr != null) {
                    // Only the message is appended, not the exception class or stack trace. A
                    // throwable with no message prints " <- null".
                    buffer.append(" <- ").append(tr.getMessage());
                }
                System.out.println(buffer.toString());
                // Every call of the default implementation returns 0.
                return 0;
            }

            @Override
            public int d(String tag, String msg) {
                return print(tag, msg, null);
            }

            @Override
            public int d(String tag, String msg, Throwable tr) {
                return print(tag, msg, tr);
            }

            @Override
            public int e(String tag, String msg) {
                return print(tag, msg, null);
            }

            @Override
            public int e(String tag, String msg, Throwable tr) {
                return print(tag, msg, tr);
            }

            @Override
            public int i(String tag, String msg) {
                return print(tag, msg, null);
            }

            @Override
            public int i(String tag, String msg, Throwable tr) {
                return print(tag, msg, tr);
            }

            @Override
            public int v(String tag, String msg) {
                return print(tag, msg, null);
            }

            @Override
            public int v(String tag, String msg, Throwable tr) {
                return print(tag, msg, tr);
            }

            @Override
            public int w(String tag, String msg) {
                return print(tag, msg, null);
            }

            @Override
            public int w(String tag, String msg, Throwable tr) {
                return print(tag, msg, tr);
            }

            @Override
            public int w(String tag, Throwable tr) {
                // Passes null as msg, so StringBuffer appends the text "null" and the line reads
                // "[tag] null <- message".
                return print(tag, null, tr);
            }
        };
    }

    public static int d(String tag, String msg) {
        // Returns whatever the installed logger returns (0 for the default), or -1 when sLogger is
        // null.
        return sLogger != null ? sLogger.d(tag, msg) : -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return sLogger != null ? sLogger.d(tag, msg, tr) : -1;
    }

    public static int e(String tag, String msg) {
        return sLogger != null ? sLogger.e(tag, msg) : -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return sLogger != null ? sLogger.e(tag, msg, tr) : -1;
    }

    public static int i(String tag, String msg) {
        return sLogger != null ? sLogger.i(tag, msg) : -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return sLogger != null ? sLogger.i(tag, msg, tr) : -1;
    }

    public static void setLoggerImpl(ILogger sInternalLogger) {
        // A null argument is ignored rather than turning logging off, so the current logger stays
        // in place.
        if (sInternalLogger != null) sLogger = sInternalLogger;
    }

    public static int v(String tag, String msg) {
        return sLogger != null ? sLogger.v(tag, msg) : -1;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return sLogger != null ? sLogger.v(tag, msg, tr) : -1;
    }

    public static int w(String tag, String msg) {
        return sLogger != null ? sLogger.w(tag, msg) : -1;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return sLogger != null ? sLogger.w(tag, msg, tr) : -1;
    }

    public static int w(String tag, Throwable tr) {
        return sLogger != null ? sLogger.w(tag, tr) : -1;
    }

    /**
     * Contract for pluggable back ends. Each method gets a tag plus a message, a throwable or
     * both, and returns an int that the static wrappers hand straight back to callers.
     */
    public static interface ILogger {
        public int d(String tag, String msg);

        public int d(String tag, String msg, Throwable tr);

        public int e(String tag, String msg);

        public int e(String tag, String msg, Throwable tr);

        public int i(String tag, String msg);

        public int i(String tag, String msg, Throwable tr);

        public int v(String tag, String msg);

        public int v(String tag, String msg, Throwable tr);

        public int w(String tag, Throwable tr);

        public int w(String tag, String msg);

        public int w(String tag, String msg, Throwable tr);
    }
}
