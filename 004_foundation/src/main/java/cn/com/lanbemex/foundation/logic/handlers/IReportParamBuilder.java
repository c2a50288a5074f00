/*
 * Declares one method that builds a new map from a request map and a report name.
 */
package cn.com.lanbemex.foundation.logic.handlers;

import java.util.HashMap;

/** 创建Reporting系统参数辅助工具   */
public interface IReportParamBuilder {
	public HashMap build(HashMap reqMap,String repName);
}
