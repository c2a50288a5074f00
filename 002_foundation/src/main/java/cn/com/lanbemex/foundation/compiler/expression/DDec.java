/*
 * Subtracts the second operand from the first after parsing both toString texts as doubles, e.g.
 * "10" and 2.5 give 7.5.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 * 减法计算器
 */
class DDec implements DOperator{
	/**
	 *双操作数 减法计算 将两个操作数转成double类型数据，再进行减法计算
	 */
	public Object calculate(Object op_num1, Object op_num2)
			throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num1.toString()) ;
			double y = Double.parseDouble(op_num2.toString());
			// Operand order matters: 2 minus 10 gives -8.0.
			double result = x - y;
			return new Double (result);
		} catch (Exception e) {
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}	
	}
}
