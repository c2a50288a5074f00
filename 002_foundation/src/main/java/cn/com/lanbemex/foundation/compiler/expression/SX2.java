/*
 * Squares one operand via Math.pow(x, 2), e.g. -3 gives 9.0.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 * x2=x*x
 */
class SX2 implements SOperator{
	/**
	 *依据操作数进行逻辑计算，并返回计算结果
	 */
	public Object calculate(Object op_num) throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num.toString()) ;
			// Magnitudes above about 1.34e154 overflow to Infinity.
			double result = Math.pow(x, 2);
			return new Double (result);
		} catch (Exception e) {
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}
	}
}
