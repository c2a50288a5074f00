/*
 * Collects message entries, each a key with up to two arguments, and tracks the highest severity
 * seen and the formatted text of the newest entry. Subclasses decide a key's severity through
 * getErrorType and supply the manager that turns a key into text through getMsgMgr. getFormatedMsg
 * joins the two by looking up the text and filling in the stored arguments. Every add funnels into
 * the three-argument addMsg, the only place that updates the level and main message, so both
 * follow entries in the order they were added.
 */
package cn.com.lanbemex.foundation.msg;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.Serializable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


 
public abstract class AbstractMessages implements Serializable
{
	private static Log log;
	
	public static final int LVL_SUCCESS = 0;

	public static final int LVL_WARN = LVL_SUCCESS + 1;

	public static final int LVL_ERROR = LVL_WARN + 1;

	/**
	 * Holds one String[3] {key, arg1, arg2} per entry, in insertion order, with missing arguments
	 * left null.
	 */
	protected Vector msgs;

	/**
	 * One of the LVL_ constants, starting at LVL_SUCCESS; addMsg only ever keeps or raises it,
	 * never lowers it.
	 */
	protected int errType;

	/**
	 * Formatted text of the most recently added entry, empty until the first add.
	 */
	protected String mainMsg;

	static Class classRef;

	static
	{
		// Resolves this class once through loadClass, caching it in classRef, and names the logger
		// after it.
		log = LogFactory.getLog((classRef!=null?classRef:(classRef=loadClass("cn.com.lanbemex.foundation.msg.AbstractMessages"))).getName());
	}

	public void addMsg(AbstractMessages addMsgs)
	{
		if (msgs == null)
		{
			return;
		}

		// Re-adds the other collection's entries one by one, so each passes through this
		// collection's level and main-message rules.
		Vector temp = addMsgs.getMsgs();
		for (int i = 0; i < temp.size(); i++)
		{
			String[] tempStr = (String[]) temp.elementAt(i);
			switch (tempStr.length)
			{
				case 0 :
					addMsg(tempStr[0]);
					break;
				case 1 :
					addMsg(tempStr[0], tempStr[1]);
					break;
				// Entries stored by the three-argument addMsg always have length 3, so they take
				// this branch.
				default :
					addMsg(tempStr[0], tempStr[1], tempStr[2]);
					break;
			}
		}

	}

	public void addMsg(String key)
	{
		addMsg(key, null, null);
	}

	public void addMsg(String key, String arg1)
	{
		addMsg(key, arg1, null);
	}

	/**
	 * Every entry is stored as a 3-element array {key, arg1, arg2}. The level is set from
	 * getErrorType: "E" gives error and "W" raises it to at least warning, while any other type leaves the level
	 * unchanged. mainMsg always becomes the text of this newest entry.
	 */
	public void addMsg(String messageKey, String argument1, String argument2)
	{
		String[] temp = new String[3];
		temp[0] = messageKey;
		temp[1] = argument1;
		temp[2] = argument2;
		msgs.addElement(temp);
		String type = getErrorType(messageKey);
		// Example with Messages: key "W100" moves the level from 0 to 1, a later "E200" moves it
		// to 2, and a later "W300" leaves it at 2.
		if (type.equalsIgnoreCase("E"))
		{
			setErrType(LVL_ERROR);
		}
		else if (type.equalsIgnoreCase("W") && errType < LVL_WARN)
		{
			setErrType(LVL_WARN);
		}
		setMainMsg(getFormatedMsg(temp));
	}

	/**
	 * A null or empty array adds the key with no arguments, and elements after the second are
	 * dropped.
	 */
	public void addMsg(String messageKey, String[] argument)
	{
		if (argument == null)
		{
			this.addMsg(messageKey, null, null);
			return;
		}
		
		if(argument.length == 1)
		{
			this.addMsg(messageKey, argument[0], null);
			return;
		}
		
		if(argument.length > 1)
		{
			this.addMsg(messageKey, argument[0], argument[1]);
			return;
		}
		
		this.addMsg(messageKey, null, null);
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so a failed lookup aborts the static
	 * initializer and with it class initialization.
	 */
	static Class loadClass(String aClassName)
	{
		try {
			return Class.forName(aClassName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public int getErrType()
	{
		return errType;
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
	 * getSize()-1, and getErrorMsg behaves the same way.
	 */
	public String getErrorKey(int msgIndex)
	{
		String[] temp = (String[]) msgs.elementAt(msgIndex);
		return temp[0];
	}

	public String[] getErrorKeys()
	{
		int size = getSize();
		String result[] = new String[size];
		for (int i = 0; i < size; i++)
		{
			result[i] = getErrorKey(i);
		}
		return result;
	}

	public String getErrorMessages()
	{
		int size = getSize();
		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < size; i++)
		{
			// StringUtil.replaceStr receives each message with a newline and the two-character
			// text backslash-n, and the same text separates entries, with no separator after the
			// last one.
			strbuf.append(StringUtil.replaceStr(this.getErrorMsg(i), "\n", "\\n"));
			if (i != size - 1)
			{
				strbuf.append("\\n");
			}
		}
		return new String(strbuf);
	}

	public String getErrorMsg(int msgIndex)
	{
		String[] temp = (String[]) msgs.elementAt(msgIndex);
		return getFormatedMsg(temp);
	}

	public String[] getErrorMsgs()
	{
		int size = getSize();
		String result[] = new String[size];
		for (int i = 0; i < size; i++)
		{
			result[i] = getErrorMsg(i);
		}
		return result;
	}

	public abstract String getErrorType(String msgKey);
	
	/**
	 * Example: {"E001", "abc", null} gives argLen 2 and arg {"abc", null}, so formatMsg receives
	 * the looked-up text of "E001" with "abc" as the first parameter and none as the second.
	 */
	public String getFormatedMsg(String[] temp)
	{
		AbstractMsgMgr mgr = this.getMsgMgr();
		int argLen = temp.length-1;
		String msg = mgr.getMsg(temp[0]);
		String[] arg = new String[argLen];
		for (int i = 1; i <= argLen; i++)
		{
			arg[i-1] = temp[i];
		}
		return mgr.formatMsg(msg, (String[])arg);
	}

	public String getMainMsg()
	{
		return mainMsg;
	}

	public abstract AbstractMsgMgr getMsgMgr();

	protected Vector getMsgs()
	{
		return msgs;
	}

	public int getSize()
	{
		return msgs.size();
	}

	public boolean isEmpty()
	{
		if (getSize() == 0)
		{
			return true;
		}
		return false;
	}

	protected void setErrType(int errType)
	{
		this.errType = errType;
	}

	protected void setMainMsg(String mainMsg)
	{
		this.mainMsg = mainMsg;
	}

	/**
	 * Starts empty at LVL_SUCCESS with an empty main message, so an untouched collection reports
	 * success.
	 */
	public AbstractMessages()
	{
		msgs = new Vector();
		errType = LVL_SUCCESS;
		mainMsg = "";
	}
}
