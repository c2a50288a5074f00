/*
 * Contract that turns a parameter map into a query-condition string.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import java.util.HashMap;

/**
 * Title: IQueryConditionMaker
 * Description: 查询级联接口
 */
public interface IQueryConditionMaker
{
	public abstract String make(HashMap map);
}
