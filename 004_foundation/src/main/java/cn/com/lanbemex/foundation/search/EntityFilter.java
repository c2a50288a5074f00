package cn.com.lanbemex.foundation.search;

import java.util.Collection;

/**
 * 实体过滤器:逐个接收实体,只保留符合条件的(如PageController只留当前页)
 */
public interface EntityFilter {
	/**
	 * Callers should stop calling add once next() returns false.
	 */
	public void add(Object o);

	public Collection elements();

	/** 还需要继续送入实体时返回true */
	public boolean next();
}
