/*
 * Computes a factorial by truncating the parsed double to an int and multiplying down recursively,
 * e.g. "4.7" becomes 4, giving 24.0.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 *单目阶乘运算 n!即对x*（x-1）****1
 */
class SN implements SOperator{
	/**
	 *依据操作数进行逻辑计算，并返回计算结果
	 */
	public Object calculate(Object op_num) throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num.toString()) ;
			double result = n(new Double(x).intValue());
			return new Double (result);
		} catch (Exception e) {
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}
	}
	/**
	 * An x of 1 or less, including 0 and negatives, returns 1; beyond 170 the product overflows to
	 * Infinity.
	 */
	private double n(int x) {
		if (x <= 1)
			return 1;
		else {
			return (x * n(x - 1));
		}	
	}
}
