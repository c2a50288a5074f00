/*
 * Adds two operands as doubles after parsing each one's toString text, so Integer 3 and String
 * "4.5" give a boxed Double 7.5.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 * 加法计算器
 *主要这个类的功效为 计算加法 将两个操作数转换为double类型 然后进行加法计算
 */
class DAdd implements DOperator{
	/**
	 *双操作数 加法计算 将两个操作数转成double类型数据，再进行加法计算
	 */
	public Object calculate(Object op_num1, Object op_num2)
			throws DataInvalidException {
		try {
			double x =Double.parseDouble(op_num1.toString()) ;
			double y = Double.parseDouble(op_num2.toString());
			double result = x + y;
			return new Double (result);
		} catch (Exception e) {
			// A null operand or non-numeric text ends up here.
			throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		}	
	}
}
