/*
 * Raises op_num1 to the power op_num2 with Math.pow, e.g. 9 and 0.5 give 3.0.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 * 乘方计算器 x的y次方，y可以是任意实数（如0.5即开根号）
 */
class DPow implements DOperator{
	/**
	 *双操作数 乘方计算
	 */
	public Object calculate(Object op_num1, Object op_num2)
			throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num1.toString()) ;
			double y = Double.parseDouble(op_num2.toString());
			// A negative base with a fractional exponent, such as -8 and 0.5, gives NaN rather
			// than throwing.
			double result = Math.pow(x, y);
			return new Double (result);
		} catch (Exception e) {
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}	
	}
}
