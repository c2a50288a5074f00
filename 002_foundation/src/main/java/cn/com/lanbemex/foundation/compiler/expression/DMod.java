/*
 * Returns the double remainder of op_num1 divided by op_num2, e.g. 7.5 and 2 give 1.5.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 * 求余计算器
 */
class DMod implements DOperator{
	/**
	 *双操作数 求余计算
	 */
	public Object calculate(Object op_num1, Object op_num2)
			throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num1.toString()) ;
			double y = Double.parseDouble(op_num2.toString());
			// The sign follows the dividend, so -7 % 3 is -1.0; a zero divisor yields NaN, not an
			// exception.
			double result = x % y;
			return new Double (result);
		} catch (Exception e) {
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}	
	}
}
