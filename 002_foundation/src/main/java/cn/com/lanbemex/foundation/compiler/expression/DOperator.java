package cn.com.lanbemex.foundation.compiler.expression;

/**
 *
 * 双目计算逻辑对象，实现双目计算逻辑 多个接口实现将组成计算引擎
 */
public interface DOperator {
	/**
	 * 依据操作数计算运算规则 
	 */
	public Object calculate(Object op_num1, Object op_num2) throws DataInvalidException;
}
