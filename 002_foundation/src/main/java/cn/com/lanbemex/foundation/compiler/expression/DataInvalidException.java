/*
 * Checked exception the operators here throw when operands fail to parse, so callers must catch or
 * declare it.
 */
package cn.com.lanbemex.foundation.compiler.expression;

/**
 *数据非法异常类
 */
public class DataInvalidException extends Exception {
	/**
	 * 版本
	 */
	private static final long serialVersionUID = 4318232818001821873L;
	public DataInvalidException(){
		
	}
	public DataInvalidException(String msg){
		super(msg);
	}
}
