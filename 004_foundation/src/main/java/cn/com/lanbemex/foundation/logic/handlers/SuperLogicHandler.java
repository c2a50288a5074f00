package cn.com.lanbemex.foundation.logic.handlers;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.compiler.JavaSourceEval;
import cn.com.lanbemex.foundation.compiler.SyntaxException;
import cn.com.lanbemex.foundation.compiler.WebfasterSuperLogicLanguageParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Title: A Simple JAVA LOGICV2 Handler<br>
 * <br>
 * This is a full compiled JAVA LOGICV2 Handler，it can be used to quickly finish some logic;<br>
 */
public class SuperLogicHandler extends AbstractLogicHandler {
	/**
	 * The logger uses JavaSourceEval's category, so its messages appear under that name, not this
	 * class.
	 */
	private static Log log = LogFactory.getLog(JavaSourceEval.class);

	/**
	 * handle
	 * 
	 * @param s
	 *            String
	 * @param inputVO
	 *            BaseVO
	 * @override handle in class AbstractLogicHandler
	 */
	public void handle(String s, BaseVO inputVO) {
		// s is the script source itself; it is parsed against this request.
		String logicExecuteCode = s;

		// 默认情况下将执行结果设置为正常
		inputVO.setResponseObject("error", "0");

		// 1、开始解析指定脚本
		WebfasterSuperLogicLanguageParser compiler = new WebfasterSuperLogicLanguageParser(
				inputVO, logicExecuteCode);
		try {
			compiler.parse();
		} catch (SyntaxException ex) {
			log.error(ex);
			ex.printStackTrace();
			inputVO.setResponseObject("error", ex.getMessage());
			return;
		}
	}
}
