/*
 * Builds a nested list with one inner parameter list per SQL statement index, so that getDAOParam
 * returns every statement's parameters in index order.
 */
package cn.com.lanbemex.foundation.dao;

import java.util.ArrayList;

/**
 * <p>内容摘要：组装dao参数的类，SQL构造完毕后,调用该类的getDAOParam()函数,就可以获得是IDAO查询用的参数。</p>
 */
public class DAOParamGenerator
{
	/**
	 * <p>内容摘要：用来装入SQL语句中需要的各类参数。</p>
	 * 
	 */
	private ArrayList                  params       = new ArrayList();
	/**
	 * <p>内容摘要：添加第一条SQL语句的参数。</p>
	 * 
	 */		
	public void addFirstSqlParam(Object param)
	{
		this.addSqlParam(0,param);
	}
	/**
	 * <p>内容摘要：添加指定序号SQL语句的参数。</p>
	 * 
	 */		
	public void addSqlParam(int sqlIndex, Object param)
	{
		// The bound is recomputed after each add. On an empty list with sqlIndex 0 it adds one
		// list, and a second call with sqlIndex 0 adds one more.
		for(int i=0; i<(sqlIndex + 1 - params.size() + 1); ++i)
		{
			params.add(new ArrayList());
		}
		// 确保sqlIndex位置上已有参数列表
		while(params.size() <= sqlIndex)
		{
			// This guarantees that index sqlIndex exists before the cast and add that follow.
			params.add(new ArrayList());
		}
		((ArrayList)params.get(sqlIndex)).add(param);
	}
	/**
	 * <p>内容摘要：返回参数列表。</p>
	 * 
	 */	
	public ArrayList getDAOParam()
	{
		// The field itself is returned, so later addSqlParam calls also change the list the caller
		// holds.
		return params;
	}
}
