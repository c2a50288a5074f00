/*
 * Base for variable parsers: subclasses resolve a variable name against a context to either one
 * string or a list. The shared helpers truncate decimal text to an int and evaluate expressions
 * through this instance's own ExpressionParser.
 */
package cn.com.lanbemex.foundation.compiler;

import cn.com.lanbemex.foundation.pool.objectpool.IObject;

import java.util.ArrayList;

public abstract class AbstractVarParser implements IObject {

	private ExpressionParser expressionParser = new ExpressionParser();
	
	public abstract String parseSingle(Object context, String variableName)
			throws Exception;

	public abstract ArrayList parseComplex(Object context, String variableName)
			throws Exception;
	
	/**
	 * Cuts at the first dot, so "12.7" gives 12 and "-3.9" gives -3. ".5" leaves an empty string,
	 * and Integer.parseInt then throws NumberFormatException.
	 */
	public int doubleToInt(String value) {
		int index;

		if ((index = value.indexOf(".")) != -1)
			return Integer.parseInt(value.substring(0, index));
		else
			return Integer.parseInt(value);
	}
	
	/**
	 * Returns null when parsing throws, after printing to standard output, so callers must handle
	 * null.
	 */
	public String getExpressionValue(String expression, String input) {
		String value = null;
		try{
			value = expressionParser.parse(expression, input);
		}catch(Exception ex) {
			System.out.println("表达式["+expression+"]非法!");
			ex.printStackTrace();
		}
		return value;
	}
	
	public abstract void reset();

}
