package cn.com.lanbemex.foundation.dao;

import java.util.ArrayList;

/**
 * 数据库选择器:按任务配置的featureParam和执行参数选出任务运行的数据库
 * (在DAO配置文件中以DATABASE_SELECTOR name/class注册,任务的DATABASE_NAME用selector属性引用)
 */
public interface IDatabaseSelector {

	/**
	 * @param databaseName 任务配置的数据库名称
	 * @param featureParam DATABASE_NAME上的featureParam属性
	 * @param param        任务执行的参数
	 * @return 任务运行的数据库名称
	 */
	public String selectDatabase(String databaseName, String featureParam, ArrayList param);
}
