/* Stand-in for the host runtime's application object: a plain replacement so the library runs; not the real runtime. */
package com.solvavo.android;

import android.util.Log;

/** Only the runtime logger is used. */
public class KonyApplication {
    private static final Logger LOGGER = new Logger();

    public static Logger getKonyLoggerInstance() {
        return LOGGER;
    }

    /** Writes to android.util.Log: level 0 debug, 1 info, 2 error (anything else warning). */
    public static class Logger {
        private Logger() {
        }

        public void log(int level, String tag, String message) {
            String text = String.valueOf(message);
            switch (level) {
                case 0:
                    Log.d(tag, text);
                    break;
                case 1:
                    Log.i(tag, text);
                    break;
                case 2:
                    Log.e(tag, text);
                    break;
                default:
                    Log.w(tag, text);
                    break;
            }
        }

        public void c(int level, String tag, String message) {
            log(level, tag, message);
        }
    }
}
