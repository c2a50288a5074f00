package cn.com.lanbemex.foundation.compiler.expression;

/**
 * 单目计算逻辑对象，实现那单目计算逻辑 多个接口实现将组成计算引擎
 */
public interface SOperator {
	/**
	 * 依据操作数进行逻辑计算，并返回计算结果
	 */
	public Object calculate(Object op_num) throws DataInvalidException;	
}
