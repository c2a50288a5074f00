/*
 * Once-only guard: the first init sets the flag, and later calls return early.
 */
package cn.com.lanbemex.foundation.security;

public class JIntegraInit {
    static boolean initialized = false;

    public static void init () {
        if (initialized)  return;

        initialized = true;

    }


}
