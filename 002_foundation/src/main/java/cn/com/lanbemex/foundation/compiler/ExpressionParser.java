package cn.com.lanbemex.foundation.compiler;

import cn.com.lanbemex.foundation.compiler.expression.StrExpression;

import java.math.BigDecimal;

/**
 * 系统表达式解析器:按类型计算不含变量的表达式的值.
 * NUMBER类型返回数值;TRUTH、NUMBER_COMPARE等逻辑类型返回true或false;
 * offset为数值相等比较允许的误差.
 */
public class ExpressionParser {
	private double offset;

	public ExpressionParser() {
	}

	public ExpressionParser(double offset) {
		this.offset = offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public String parse(String expression, String type) throws SyntaxException {
		try {
			Object v = new StrExpression(offset).getValue(expression);
			if ("NUMBER".equalsIgnoreCase(type))
				return BigDecimal.valueOf(Double.parseDouble(String.valueOf(v))).stripTrailingZeros().toPlainString();
			return String.valueOf(v);
		} catch (Exception e) {
			// Every failure, including parse errors and non-numeric NUMBER results, is reported as
			// a SyntaxException.
			throw new SyntaxException("表达式[" + expression + "],类型[" + type + "]解析出错:" + e.getMessage());
		}
	}
}
