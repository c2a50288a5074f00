/*
 * Interface for classes that build a query's select SQL from a Query and request map.
 */
package cn.com.lanbemex.foundation.tool.query.model;

import java.util.HashMap;

/**
 * <p>功能描述：该接口主要为用来扩展每条查询产生SQL的加载点,对某些
 *            复杂的SQL,不能通过通用性方式直接配置拼装出来,通过该接口
 *            实现,可以达到通用的功能之外的特殊功能!</p>
 * <p>说明：查询语句生成器接口</p>
 */
public interface ISqlGenerator{
  public String makeSelectSqlClause(Query query,HashMap request);
}
