/*
 * Computes the natural logarithm of one operand, e.g. 1 gives 0.0 and about 2.718 gives 1.0.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 *算术函数 即 ln(x),是自然对数,自然对数以常数e为底.
 */
class SLog implements SOperator{
	/**
	 *依据操作数进行逻辑计算，并返回计算结果
	 */
	public Object calculate(Object op_num) throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num.toString()) ;
			// Zero gives -Infinity and a negative gives NaN.
			double result = Math.log(x);
			return new Double (result);
		} catch (Exception e) {
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}
	}
}
