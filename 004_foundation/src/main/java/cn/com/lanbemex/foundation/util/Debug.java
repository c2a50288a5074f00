/*
 * Static debug printer. Each print and println overload writes to one shared PrintWriter, but only
 * while the enabled flag is set. It flushes after every call so output appears at once. Output
 * starts disabled and goes to standard output until setWriter replaces the target. turnOn and
 * turnOff toggle the flag for all callers.
 */
package cn.com.lanbemex.foundation.util;

import java.io.PrintWriter;

public class Debug
{

	// writes debug messages to a print stream

	// console

	/** thing to write the output to */

	private static PrintWriter writer = new PrintWriter(System.out);

	/** flag to indicate if debug messages are turned on */

	private static boolean enabled = false;

	/**
	 * Private constructor, because every member is static.
	 */
	private Debug()
	{
	}

	public static void print(char c)
	{
		// While disabled, nothing is written or flushed, so a call costs only this check.
		if (enabled)
		{
			writer.print(c);
			writer.flush();
		}
	}

	public static void print(double d)
	{
		if (enabled)
		{
			writer.print(d);
			writer.flush();
		}
	}

	public static void print(float f)
	{
		if (enabled)
		{
			writer.print(f);
			writer.flush();
		}
	}

	public static void print(int i)
	{
		if (enabled)
		{
			writer.print(i);
			writer.flush();
		}
	}

	public static void print(long l)
	{
		if (enabled)
		{
			writer.print(l);
			writer.flush();
		}
	}

	public static void print(Object o)
	{
		if (enabled)
		{
			// PrintWriter prints a null object as the text "null".
			writer.print(o);
			writer.flush();
		}
	}

	public static void print(String s)
	{
		if (enabled)
		{
			writer.print(s);
			writer.flush();
		}
	}

	public static void print(boolean b)
	{
		if (enabled)
		{
			writer.print(b);
			writer.flush();
		}
	}

	public static void println()
	{
		if (enabled)
		{
			writer.println();
			writer.flush();
		}
	}

	public static void println(char c)
	{
		if (enabled)
		{
			writer.println(c);
			writer.flush();
		}
	}

	public static void println(double d)
	{
		if (enabled)
		{
			writer.println(d);
			writer.flush();
		}
	}

	public static void println(float f)
	{
		if (enabled)
		{
			writer.println(f);
			writer.flush();
		}
	}

	public static void println(int i)
	{
		if (enabled)
		{
			writer.println(i);
			writer.flush();
		}
	}

	public static void println(long l)
	{
		if (enabled)
		{
			writer.println(l);
			writer.flush();
		}
	}

	public static void println(Object o)
	{
		if (enabled)
		{
			writer.println(o);
			writer.flush();
		}
	}

	public static void println(String s)
	{
		if (enabled)
		{
			writer.println(s);
			writer.flush();
		}
	}

	public static void println(boolean b)
	{
		if (enabled)
		{
			writer.println(b);
			writer.flush();
		}
	}

	/**
	 * The new writer serves later calls whether or not output is enabled. The previous writer is
	 * neither flushed nor closed. A null writer makes the next enabled print throw
	 * NullPointerException.
	 */
	public static void setWriter(PrintWriter w)
	{
		writer = w;
	}

	public static void turnOff()
	{
		enabled = false;
	}

	public static void turnOn()
	{
		enabled = true;
	}

}
