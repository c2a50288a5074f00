/*
 * Computes the base-10 logarithm by dividing the natural log by ln 10, e.g. 100 gives about 2.0.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 *算术函数 以10为底的对数 log10(x)
 */
class SLn implements SOperator{
	/**
	 *依据操作数进行逻辑计算，并返回计算结果
	 */
	public Object calculate(Object op_num) throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num.toString()) ;
			// Zero gives -Infinity and a negative gives NaN, and neither throws.
			double result = Math.log(x)/Math.log(10);
			return new Double (result);
		} catch (Exception e) {
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}
	}
}
