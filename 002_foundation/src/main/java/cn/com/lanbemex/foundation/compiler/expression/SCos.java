/*
 * Computes the cosine of one operand, read as a double in radians, e.g. 0 gives 1.0 and "3.14159"
 * gives about -1.0.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 * 三角函数中的余弦函数 cos(x)
 */
class SCos implements SOperator{
	/**
	 *依据操作数进行逻辑计算，并返回计算结果
	 */
	public Object calculate(Object op_num) throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num.toString()) ;
			double result = Math.cos(x);
			return new Double (result);
		} catch (Exception e) {
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}
	}
}
