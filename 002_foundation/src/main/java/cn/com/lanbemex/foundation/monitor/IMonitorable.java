package cn.com.lanbemex.foundation.monitor;

import java.util.Map;

/**
 * 监控类的接口
 */
public interface IMonitorable {
	
	
	/**
	 * 监控项对象得到对应的监控数据
	 * 
	 * @return 所有的监控数据
	 */
	public Map getMonitorDatas(Map context) ;
	
	
	/**
	 * 返回别名
	 * 
	 * @return 别名
	 */
	public String getAlias() ;
	
	
	/**
	 * 设置别名
	 * 
	 * @param alias
	 *            别名
	 */
	public void setAlias(String alias) ;
	
	/**
	 * 设置描述信息
	 * 
	 * @param information
	 *            用于显示的描述信息
	 */
	public void setDescription(String information) ;
	
	
	/**
	 * 返回描述信息
	 * 
	 * @return 描述信息
	 */
	public String getDescription() ;
	
	/**
	 * 得到监考器的Url
	 * 
	 * @return Url
	 */
	public String geturl();
	
	
	/**
	 * 设置Url
	 * 
	 * @param url
	 *            URL
	 */
	public void seturl(String url);
	
	
	/**
	 * 设置模版
	 * 
	 * @param filePath
	 *            模版文件地址
	 */
	public void setFtl(String filePath) ;
	
	/**
	 * 得到模版地址
	 */
	public String getFtl();

}
