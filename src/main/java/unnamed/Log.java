/*
 * Prints messages to standard output when their severity lies within the current threshold. Every
 * method locks on the class. The level starts at 0, which hides all output until setLevel raises
 * it.
 */
package unnamed;

public final class Log {
    private static byte ignoredLevel = 0;
    private static String[] lookupNames = new String[0];
    private static byte unusedLevelB = 0;
    private static byte unusedLevelC = 0;
    private static byte level = 0;
    private static Logger logger = null;
    private Log() {
    }

    public static synchronized void setLevel(byte level) {
        // Values outside 0 to 5 are ignored and the old level stays.
        if (level >= 0 && level <= 5) {
            Log.level = level;
        }
    }

    public static synchronized void info(String s) {
        printIfEnabled(s, (byte)5, true);
    }

    public static synchronized void printAt(String s, byte severity) {
        printIfEnabled(s, severity, true);
    }

    private static synchronized void printIfEnabled(String s, byte severity, boolean unusedFlag) {
        // Severity 0 or below never prints; at level 3, severity 2 prints but 4 does not.
        if (severity > 0) {
            if (severity <= level) {
                System.out.println(s);
            }

        }
    }
}
