/*
 * Holds fixed strings for error keys, request parameter names and forward page names, exposed only
 * through static methods. The private constructor keeps the class from being instantiated.
 */
package cn.com.lanbemex.foundation.msg;

public class MsgConsts
{
	/**
	 * Error category keys, returned by SYSTEM_ERROR, APP_ERROR and PERMISSION_ERROR.
	 */
	private static final String SYSTEM_ERROR_KEY =  "SYSTEM_ERROR";

	private static final String APP_ERROR_KEY =  "APP_ERROR";

	private static final String PERMISSION_ERROR_KEY = "PERMISSION_ERROR";

	/**
	 * Returned by the REQUEST_PARA_ methods.
	 */
	private static final String TARGET_URL_KEY =  "TARGET_URL";

	private static final String ERROR_MESSAGE_KEY =  "ERROR_MESSAGE";

	private static final String ERROR_TYPE_KEY =  "ERROR_TYPE";

	/**
	 * Page names returned by the FORWARD_ methods, each of which returns its constant unchanged.
	 */
	private static final String WELCOME_PAGE =  "welcome";

	private static final String LOGIN_PAGE =  "login";

	private static final String TOP_PAGE =  "topPage";

	private static final String SUCCESS_PAGE =  "successPage";

	private static final String ERROR_PAGE =  "errorPage";

	private static final String WAITING_PAGE = "waiting";

	private MsgConsts()
	{
		super();
	}

	public static String APP_ERROR()
	{
		return APP_ERROR_KEY;
	}

	public static String FORWARD_ERROR_PAGE()
	{
		return ERROR_PAGE;
	}

	public static String FORWARD_LOGIN_PAGE()
	{
		return LOGIN_PAGE;
	}

	public static String FORWARD_SUCCESS_PAGE()
	{
		return SUCCESS_PAGE;
	}

	public static String FORWARD_TOP_PAGE()
	{
		return TOP_PAGE;
	}

	public static String FORWARD_WAITING_PAGE()
	{
		return WAITING_PAGE;
	}

	public static String FORWARD_WELCOME_PAGE()
	{
		return WELCOME_PAGE;
	}

	public static String PERMISSION_ERROR()
	{
		return PERMISSION_ERROR_KEY;
	}

	public static String REQUEST_PARA_ERROR_MESSAGE()
	{
		return ERROR_MESSAGE_KEY;
	}

	public static String REQUEST_PARA_ERROR_TYPE()
	{
		return ERROR_TYPE_KEY;
	}

	public static String REQUEST_PARA_TARGET_URL()
	{
		return TARGET_URL_KEY;
	}

	public static String SYSTEM_ERROR()
	{
		return SYSTEM_ERROR_KEY;
	}

}
