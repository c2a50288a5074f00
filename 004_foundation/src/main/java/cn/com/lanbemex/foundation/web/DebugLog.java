package cn.com.lanbemex.foundation.web;

/**
 * DebugLog prints debug messages when switched on
 */
final class DebugLog {

    /**
     * This constant is never read; only the mutable flag below decides whether print writes
     * anything.
     */
    private static final boolean ENABLED = true;

    private static boolean enabled = false;

    /**
     * print the message if debug is Enabled
     * 
     * @param message the message.
     */
    static void print(String message) {
        // Output is off by default, so nothing prints until setEnabled(true) is called.
        if (enabled) {
            System.out.println(message);
        }
    }

    /**
     * change the debug state
     * 
     * @param isEnabled the Enabled state.
     */
    static void setEnabled(boolean isEnabled) {
        // The flag is static, so one call switches printing for every caller of this class.
        enabled = isEnabled;
    }
}
