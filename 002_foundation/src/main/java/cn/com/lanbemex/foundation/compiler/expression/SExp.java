/*
 * Computes e raised to the operand, e.g. 1 gives about 2.718 and 0 gives 1.0.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 *算术函数 即e的x次方
 */
class SExp implements SOperator{
	/**
	 *依据操作数进行逻辑计算，并返回计算结果
	 */
	public Object calculate(Object op_num) throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num.toString()) ;
			// Inputs of 710 or more overflow to Infinity rather than throwing.
			double result = Math.exp(x);
			return new Double (result);
		} catch (Exception e) {
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}
	}
}
