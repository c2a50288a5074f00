/*
 * Treats configStr as a script and runs it with WebfasterSuperLogicLanguageParser against the
 * request object. The error entry is preset to "0", so it stays at success unless the parser
 * stores another value. A SyntaxException is logged and its message becomes the error entry.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.compiler.JavaSourceEval;
import cn.com.lanbemex.foundation.compiler.SyntaxException;
import cn.com.lanbemex.foundation.compiler.WebfasterSuperLogicLanguageParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SuperLogicHandler extends AbstractLogicHandler
{
	/**
	 * The logger is registered under JavaSourceEval, so these messages appear in that class's log
	 * category.
	 */
	private static Log log = LogFactory.getLog(JavaSourceEval.class);

	public void handle(String configStr,BaseVO vo)
	{
		String script=configStr;

		vo.setResponseObject("error","0");

		WebfasterSuperLogicLanguageParser wslp = new WebfasterSuperLogicLanguageParser(vo,script);

		try
		{
			wslp.parse();
		}
		catch (SyntaxException ex)
		{
			log.error("系统错误，错误信息",ex);
			ex.printStackTrace();
			vo.setResponseObject("error",ex.getMessage());
		}
	}
}
