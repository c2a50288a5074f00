/*
 * Runs one verification definition against a data object. It first resolves every variable in
 * varMap from the data. It then evaluates each sequence's rules in order through an
 * ExpressionParser, and optional pass and fail plugins at rule, sequence and element level can
 * change the outcome. All messages and the overall success flag collect in one VerifyParseResult,
 * which execute returns. varMap is filled in place, and calling execute again on the same instance
 * appends to the same result object.
 */
package cn.com.lanbemex.foundation.verifyparser;

import cn.com.lanbemex.foundation.compiler.ExpressionParser;
import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>
 * Title:执行单个校验规则
 * </p>
 * <p>
 * Description:执行单个校验规则
 * </p>
 */
public class Verify {

	/**
	 * Object that variables are resolved from; it is also handed to every plugin's execute.
	 */
	private Object data;

	/**
	 * Keys are variable names. loadVars replaces each value; plain rules read a value as a String,
	 * and complex rules read it as an ArrayList of Strings indexed by row.
	 */
	private HashMap varMap;

	private VerifyElement verifyElement;

	/**
	 * Each entry is a VerifySequenceElement, run in list order.
	 */
	private ArrayList seqList;

	/**
	 * Shared by all rules and sequences. Success is set true after variables load, then lowered by
	 * any failing rule or sequence; only the element-level plugin can raise it again.
	 */
	private VerifyParseResult parseResult;

	private ExpressionParser parser;

	/**
	 * Names of rules to ignore; may be null or empty, meaning no rule is skipped.
	 */
	private ArrayList skipList;

	public Verify(VerifyElement vE, HashMap varMap, Object data, ArrayList skiplist) {
		this.data = data;
		this.varMap = varMap;
		this.verifyElement = vE;
		this.seqList = vE.getSeqList();
		this.skipList = skiplist;
		this.parseResult = new VerifyParseResult();
		this.parser = new ExpressionParser();
	}

	/**
	 * Only existing keys are rewritten, so calling put while iterating keySet leaves the map's
	 * structure unchanged. On the first failing key its value becomes null, details are logged,
	 * and a new Exception with only the message is thrown, so later keys stay unresolved.
	 */
	private void loadVars() throws Exception {
		Iterator it = varMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			try {
				varMap.put(key, ParserUtil.parseVar(data, key));
			} catch (Exception e) {
				LogMgr.getLog(getClass()).error("解析变元[" + key + "]时出现异常", e);
				LogMgr.getLog(getClass()).error("data:" + data);
				LogMgr.getLog(getClass()).error("varMap:" + varMap);
				varMap.put(key, null);
				e.printStackTrace();
				LogMgr.getLog(getClass()).error(e);
				LogMgr.debug(getClass(), "解析变元[" + key + "]时出现异常[" + SysUtil.getStackTraceAsString(e) + "]");
				throw new Exception(e.getMessage());
			}
		}
	}

	/**
	 * 通过规则变元替换表达式
	 * 
	 * @param rule
	 *            VerifyRuleElement
	 * @param expression
	 *            String
	 * @return String
	 */
	private String translateExpression(VerifyRuleElement rule, String expression) {
		String tmp = expression;
		for (int i = 0; i < rule.getVarList().size(); i++) {
			String key = (String) rule.getVarList().get(i);
			String var = null;
			// A null value aborts the whole translation, and the caller then skips the rule, so an
			// unresolved variable never reaches the parser.
			if ((var = (String) varMap.get(key)) == null) {
				return null;
			}
			tmp = ParserUtil.translateVar(tmp, key, var);
		}
		return tmp;
	}

	/**
	 * 通过规则变元替换表达式
	 * 
	 * @param rule
	 *            VerifyRuleElement
	 * @param expression
	 *            String
	 * @param index
	 *            int
	 * @return String
	 */
	private String translateExpression(VerifyRuleElement rule, String expression, int index) {
		// Same substitution, but each value is a list and its index-th element is used; the index
		// must exist in every listed variable's list, or get throws.
		String tmp = expression;
		for (int i = 0; i < rule.getVarList().size(); i++) {
			String key = (String) rule.getVarList().get(i);
			ArrayList var = null;
			if ((var = (ArrayList) varMap.get(key)) == null) {
				return null;
			}
			tmp = ParserUtil.translateVar(tmp, key, (String) var.get(index));
		}
		return tmp;
	}

	private boolean isSkipped(String ruleName) {
		if (this.skipList == null || this.skipList.isEmpty())
			return false;
		if (this.skipList.contains(ruleName))
			return true;
		return false;
	}

	/**
	 * Returns the AND of all rule outcomes and also lowers parseResult's success for each failing
	 * rule. A rule whose variables do not resolve is passed over without affecting the result or
	 * running its plugins.
	 */
	private synchronized boolean checkRules(ArrayList rules) {
		boolean result = true;
		for (int i = 0; i < rules.size(); i++) {
			boolean rs = true;
			VerifyRuleElement rule = (VerifyRuleElement) rules.get(i);
			if (isSkipped(rule.getName()))
				continue;
			// Saved because NUMBER_COMPARE overwrites the operand parts with evaluated numbers for
			// messages. Restoring them after the rule makes the next evaluation translate from the
			// original text again.
			String tmpLeftExpression = rule.getLeftPartExpression();
			String tmpRightExpression = rule.getRightPartExpression();

			if (rule.isComplex()) {
				// The row count comes from the first variable's list. For example, a list of three
				// entries evaluates rows 0 to 2, and the messages are numbered 1 to 3.
				ArrayList tmp = (ArrayList) varMap.get(rule.getVarList().get(0));
				if (tmp == null) {
					continue;
				}
				int size = tmp.size();
				for (int j = 0; j < size; j++) {
					String exp = translateExpression(rule, rule.getExpression(), j);
					if (exp == null) {
						continue;
					}
					parser.setOffset(rule.getOffset());
					try {
						String s = parser.parse(exp, rule.getType());
						if (rule.getType().equals("NUMBER_COMPARE")) {
							exp = translateExpression(rule, tmpLeftExpression, j);
							// The operand values only feed @SUM_L and @SUM_R in messages; pass or
							// fail is decided by s alone.
							rule.setLeftPartExpression(parser.parse(exp, "NUMBER"));
							exp = translateExpression(rule, tmpRightExpression, j);
							rule.setRightPartExpression(parser.parse(exp, "NUMBER"));
						}

						// Any result other than "false", ignoring case, counts as a pass.
						if (s.equalsIgnoreCase("false")) {
							rs = false;
							if (rule.isDisplayFailMsg()) {
								String msg = this.buildMessage(rule, rule.getFailureMsg(), j);
								parseResult.appendMsg(msg);
							}
						} else {
							if (rule.isDisplaySuccessMsg()) {
								String msg = this.buildMessage(rule, rule.getSuccessMsg(), j);
								parseResult.appendMsg(msg);
							}
						}
					} catch (Exception e) {
						// A parse error always adds a message with the exception text, even when
						// displayFailMsg is false.
						rs = false;
						String msg = this.buildMessage(rule, rule.getFailureMsg(), j);
						parseResult.appendMsg(msg + " [error msg:" + e.getMessage() + "]");
						e.printStackTrace();
					}
				}
			} else {
				String exp = translateExpression(rule, rule.getExpression());
				if (exp == null) {
					continue;
				}
				parser.setOffset(rule.getOffset());
				try {
					String s = parser.parse(exp, rule.getType());
					if (rule.getType().equals("NUMBER_COMPARE")) {
						exp = translateExpression(rule, tmpLeftExpression);
						rule.setLeftPartExpression(parser.parse(exp, "NUMBER"));
						exp = translateExpression(rule, tmpRightExpression);
						rule.setRightPartExpression(parser.parse(exp, "NUMBER"));
					}
					if (s.equalsIgnoreCase("false")) {
						rs = false;
						if (rule.isDisplayFailMsg()) {
							String msg = this.buildMessage(rule, rule.getFailureMsg());
							parseResult.appendMsg(msg);
						}
					} else {
						if (rule.isDisplaySuccessMsg()) {
							String msg = this.buildMessage(rule, rule.getSuccessMsg());
							parseResult.appendMsg(msg);
						}
					}
				} catch (Exception e) {
					rs = false;
					String msg = this.buildMessage(rule, rule.getFailureMsg());
					parseResult.appendMsg(msg + " [error msg:" + e.getMessage() + "]");
					e.printStackTrace();
				}
			}
			rule.setLeftPartExpression(tmpLeftExpression);
			rule.setRightPartExpression(tmpRightExpression);
			VerifyParseResult tmp = null;


			// The plugin's result replaces rs, so an onSuccess plugin can fail a passing rule, and
			// an onFail plugin that reports success turns the rule into a pass.
			if (rs) {
				if (rule.getOnSuccessClass() != null) {
					tmp = rule.getOnSuccessClass().execute(data);
					rs = tmp.isSuccess();
					if (!rs) {
						parseResult.appendMsg(tmp.getResultMsg());
					}
				}
			} 
			else {
				if (rule.getOnFailClass() != null) {
					tmp = rule.getOnFailClass().execute(data);
					rs = tmp.isSuccess();
					if (!rs) {
						parseResult.appendMsg(tmp.getResultMsg());
					}
				}
			}
			// Once lowered, the shared flag is not raised again by later rules.
			if (!rs)
				this.parseResult.setSuccess(false);
			result = result && rs;
		}
		return result;
	}

	private String buildMessage(VerifyRuleElement rule, String msg) {
		String tmp = msg;
		for (int i = 0; i < rule.getVarList().size(); i++) {
			String key = (String) rule.getVarList().get(i);
			Object var = varMap.get(key);
			String value = "";
			if (var != null)
				value = (String) var;
			tmp = ParserUtil.translateVar(tmp, key, value);
		}
		tmp = StringUtil.replaceStr(tmp, "@SUM_L", rule.getLeftPartExpression());
		tmp = StringUtil.replaceStr(tmp, "@SUM_R", rule.getRightPartExpression());
		return tmp;
	}

	private String buildMessage(VerifyRuleElement rule, String msg, int index) {
		String tmp = msg;
		for (int i = 0; i < rule.getVarList().size(); i++) {
			String key = (String) rule.getVarList().get(i);
			Object var = varMap.get(key);
			String value = "";
			if (var != null)
				value = (String) ((ArrayList) var).get(index);
			tmp = ParserUtil.translateVar(tmp, key, value);
		}
		// "#" becomes the 1-based row number: index 0 gives "1".
		tmp = StringUtil.replaceStr(tmp, "#", String.valueOf(index + 1));
		tmp = StringUtil.replaceStr(tmp, "@SUM_L", rule.getLeftPartExpression());
		tmp = StringUtil.replaceStr(tmp, "@SUM_R", rule.getRightPartExpression());
		return tmp;
	}

	public VerifyParseResult execute() {
		try {
			this.loadVars();
		} catch (Exception e) {
			// On a load failure nothing else runs: no rules, no plugins, and no description prefix
			// on the message.
			parseResult.setSuccess(false);
			parseResult.appendMsg("读取数据失败!分析校验表达式中的变元时出现异常![error msg:" + e.getMessage() + "]");
			return parseResult;
		}
		parseResult.setSuccess(true);
		boolean result = true;
		for (int i = 0; i < seqList.size(); i++) {
			VerifySequenceElement vSE = (VerifySequenceElement) seqList.get(i);
			result = this.checkRules(vSE.getRuleList());
			VerifyParseResult tmp = null;
			if (result) {
				if (vSE.getOnSuccessClass() != null) {
					tmp = vSE.getOnSuccessClass().execute(data);
					result = tmp.isSuccess();
					if (!result) {
						parseResult.appendMsg(tmp.getResultMsg());
					}
				}
			} else {
				// When checkRules returned false, some rule has already lowered parseResult, so
				// the loop still stops even if this plugin reports success.
				if (vSE.getOnFailClass() != null) {
					tmp = vSE.getOnFailClass().execute(data);
					result = tmp.isSuccess();
					if (!result) {
						parseResult.appendMsg(tmp.getResultMsg());
					}
				}
			}
			if (!result)
				parseResult.setSuccess(false);
			// Later sequences are not evaluated once any sequence has failed.
			if (!parseResult.isSuccess()) // 一条规则检查失败就中断
				break;
		}
		if (parseResult.isSuccess()) {
			if (this.verifyElement.getOnSuccessClass() != null) {
				VerifyParseResult tmp = this.verifyElement.getOnSuccessClass().execute(data);
				// The element plugin's result overwrites the overall flag in both branches, so an
				// onFail plugin that reports success makes the whole verification pass.
				parseResult.setSuccess(tmp.isSuccess());
				if (!tmp.isSuccess()) {
					parseResult.appendMsg(tmp.getResultMsg());
				}
			}
		} else {
			if (this.verifyElement.getOnFailClass() != null) {
				VerifyParseResult tmp = this.verifyElement.getOnFailClass().execute(data);
				parseResult.setSuccess(tmp.isSuccess());
				if (!tmp.isSuccess()) {
					parseResult.appendMsg(tmp.getResultMsg());
				}
			}
		}
		// Messages so far are rejoined behind the description and a pass or fail header.
		String msg = parseResult.getResultMsg();
		if (parseResult.isSuccess()) {
			parseResult.setResultMsg(verifyElement.getDescription() + ",审核通过!\r\n" + msg);
		} else {
			parseResult.setResultMsg(verifyElement.getDescription() + ",审核失败!详细结果如下:\r\n" + msg);
		}
		return parseResult;
	}

}
