/*
 * Search receivers read paging settings from the command's input and publish result lists or
 * DataSets into the command's output map, under keys built from a signal string. Each result is
 * stored under "result_"+signal, and its row count is stored as a string under
 * "result_"+signal+"_rowCount". If the command has no output map yet, one is created and attached
 * first.
 */
package cn.com.lanbemex.foundation.architectures.command.receivers;

import cn.com.lanbemex.foundation.dao.DataSet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 执行COMMAND接口时，主要进行数据检索的COMMAND对象RECEIVER基类.
 * 
 *
 */
public class BaseSearchReceiver extends BaseReceiver
{
  /**
   * 设置每页显示行数及当前页数.
   * 
   * @return ArrayList 当前页数设置
   */
  public ArrayList getDivPagesParams()
  {
    // Element 0 is the page size and element 1 is the page number. A missing parameter makes
    // getParam return "", which fails parsing, so no pageLines with pageId "3" yields [20, 3].
    ArrayList paras = new ArrayList();
    try {
      paras.add(new Integer(getParam("pageLines")));
    } catch (NumberFormatException e) {
      paras.add(new Integer(20));
    }
    try {
      paras.add(new Integer(getParam("pageId")));
    } catch (NumberFormatException e) {
      paras.add(new Integer(1));
    }
    return paras;
  }

  /**
   * 设置检索结果返回方法.
   * 
   * @param result 检索ArrayList型结构结果
   * @param signal 页面参数
   * @param rowCount 检索数据行数
   */
  public void setOut(ArrayList result, String signal,int rowCount)
  {
    HashMap map = getClientCommand().getOutPutDataMap();
    // Attaching the new map before the puts keeps the later getOutPutDataMap calls from returning
    // null.
    if(map==null){
    	map = new HashMap();
        getClientCommand().setOutPutDataMap(map);
    }
    getClientCommand().getOutPutDataMap().put(new StringBuffer("result_").append(signal)
    		.toString(),result);
    getClientCommand().getOutPutDataMap()
    	.put(new StringBuffer("result_").append(signal).append("_rowCount").toString(),rowCount+"");
  }

  /**
   * 设置检索结果返回方法.
   * 
   * @param result 检索ArrayList型结构结果
   * @param signal 页面参数
   */
  public void setOut(ArrayList result, String signal)
  {
	// Without a supplied count, the row count entry is stored as the string "-1".
	this.setOut(result, signal, -1);
  }

  /**
   * 设置检索结果返回方法.
   * 
   * @param result 检索结果组成的DataSet
   * @param signal 页面参数
   */
  public void setOutDataSet(DataSet result, String signal)
  {
	HashMap map = getClientCommand().getOutPutDataMap();
	if(map==null){
    	map = new HashMap();
        getClientCommand().setOutPutDataMap(map);
    }
	getClientCommand().getOutPutDataMap()
		.put(new StringBuffer("result_").append(signal).toString(),result);
	// Here the count comes from the DataSet's total row number. For example, signal "list" writes
	// the keys "result_list" and "result_list_rowCount".
	getClientCommand().getOutPutDataMap()
		.put(new StringBuffer("result_").append(signal).append("_rowCount").toString(),result.getTotalRowNum()+"");
  }
}
