/*
 * Returns the reciprocal of one operand as a boxed Double, e.g. 4 gives 0.25.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 * 倒数函数 1/x 
 */
class SDao implements SOperator{
	/**
	 *依据操作数进行逻辑计算，并返回计算结果
	 */
	public Object calculate(Object op_num) throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num.toString()) ;
			// Zero gives Infinity, not an exception, because this is double division.
			double result = 1/(x);
			return new Double (result);
		} catch (Exception e) {
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}
	}
}
