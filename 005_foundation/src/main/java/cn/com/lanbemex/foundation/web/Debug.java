package cn.com.lanbemex.foundation.web;

/**
 * Static class encapsulating some useful debugging functionality.
 */
final class Debug
{
  private static final boolean ALWAYS_DEBUG = true;


  /**
   * Off by default; say() prints nothing until setEnabled(true) is called.
   */
  private static boolean mEnabled = false;


  /**
   * Prints a debug message to standard output if enabled.
   */
  static void say(String s)
  {
    if (mEnabled)
    {
      System.out.println(s);
    }
  }

  /**
   * Set the enabled flag.
   */
  static void setEnabled(boolean flag)
  {
    mEnabled = flag;
  }

}
