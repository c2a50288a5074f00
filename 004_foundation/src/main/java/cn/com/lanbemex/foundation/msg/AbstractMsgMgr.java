/*
 * Produces final message text by substituting up to two parameters, and leaves subclasses to look
 * up a key's text through getMsg and to load it through init.
 */
package cn.com.lanbemex.foundation.msg;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public abstract class AbstractMsgMgr
{

	public String formatMsg(String sourceMessage)
	{
		return this.formatMsg(sourceMessage, null, null);
	}

	public String formatMsg(String sourceMessage, String param1)
	{
		return this.formatMsg(sourceMessage, param1, null);
	}

	/**
	 * A null parameter skips its replaceStr call entirely, and "%1" is handled before "%2".
	 */
	public String formatMsg(String sourceMessage, String param1, String param2)
	{
		String normalString = sourceMessage;
		if (param1 != null)
		{
			normalString = StringUtil.replaceStr(normalString, "%1", param1);
		}
		if (param2 != null)
		{
			normalString = StringUtil.replaceStr(normalString, "%2", param2);
		}

		return normalString;
	}

	public String formatMsg(String sourceMessage, String[] param)
	{
		if (param == null)
		{
			return formatMsg(sourceMessage, null, null);
		}
		
		if(param.length == 1)
		{
			return formatMsg(sourceMessage, param[0], null);
		}
		
		if(param.length > 1)
		{
			return formatMsg(sourceMessage, param[0], param[1]);
		}
		
		return formatMsg(sourceMessage, null, null); 
	}

	public abstract String getMsg(String key);

	/**
	 * Loads the bundle for the default locale; the cast throws ClassCastException if the bundle
	 * found is not property-based.
	 */
	public PropertyResourceBundle init(String resource)
	{
		return (PropertyResourceBundle) ResourceBundle.getBundle(resource);
	}

}
