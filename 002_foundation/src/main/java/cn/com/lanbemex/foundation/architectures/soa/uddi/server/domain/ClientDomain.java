/*
 * Describes one client calling channel: its credentials, the share of tokens it may use, the
 * containers it may call, and live counters of running tokens, waiting requests and total
 * requests. It is loaded from a client XML element and written back by toString; getMonitorData
 * adds the live counters plus the failure count and cache size from the ClientMonitor registered
 * under the same name. The increment and decrement methods are synchronized so concurrent callers
 * update the counters under this object's lock; the plain setters are not.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientMonitor;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientMonitorManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.SecurityUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *   功 能 描述：本对象负责描述一个客户端调用渠道信息
 */
public class ClientDomain implements Serializable{
	private static final long serialVersionUID = 1L;
	private String name;//客户名
	private String description;//客户端描述
	private String password;//客户密码
	/**
	 * Treated as a percentage of the proxy's total token count; setTokenNum checks it against that
	 * total.
	 */
	private int tokenNum;//有权使用的令牌数量
	private ArrayList containerList=new ArrayList();//允许调用的容器列表
	private boolean stoped;//当前客户端调用通道是否被停止使用	
	private int priority;//调用优先级
	private int minTokenNum;//最小有权使用的令牌数
	private int runningTokenCount=0;//当前正在运行的令牌数量
	private int currentWaitQueueLength=0;//当前等待队列长度
	/**
	 * Stays 10 when the XML gives no maxWaitQueueLength.
	 */
	private int maxWaitQueueLength=10;//最大等待队列长度
	/**
	 * Grows only through incRunningTokenCount and wraps back to 0 at 999999999.
	 */
	private int totalRequestCount=0;//总请求次数   
	/**
	 * 功能描述：构造函数
	 */
	public ClientDomain() {
		
	}
    /**
     * 功能描述：构造函数，用XML报文构造本对象
     */
	public ClientDomain(String xml) throws Exception {		
		XmlNode node=XmlUtil.getFirstElementNode(xml,"client");
		if(node!=null){
			// name is read first so that a rejection in setTokenNum below can report which channel
			// failed.
			name=node.getAttribute("name");
			// The attribute is decrypted before it is stored in the field.
			password=SecurityUtil.decryptPassword(node.getAttribute("password"));
			description=node.getAttribute("description");
			// Goes through setTokenNum rather than assigning directly, so an invalid share makes
			// the whole constructor throw; Integer.parseInt also throws if tokenNum, priority or
			// minTokenNum is missing or not numeric.
			setTokenNum(Integer.parseInt(node.getAttribute("tokenNum")));
			containerList=SysUtil.translateStringToArrayList(node.getAttribute("containerList"),",");
			stoped=SysUtil.getBoolean(node.getAttribute("stoped"));
			priority=Integer.parseInt(node.getAttribute("priority"));
			minTokenNum=Integer.parseInt(node.getAttribute("minTokenNum"));
			if(!StringUtil.isNullString(node.getAttribute("maxWaitQueueLength")))
				maxWaitQueueLength=Integer.parseInt(node.getAttribute("maxWaitQueueLength"));
		}
	}
	/**
	 * 功能描述：设置客户端联络名
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 功能描述：设置客户端描述
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * 功能描述：设置客户端密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * 功能描述：设置有权使用的令牌数量
	 * 参数            ：Exception:如果有权使用的令牌占据系统管理的代理总令牌数量的比例不合理，则不允许设置成功
	 */
	public void setTokenNum(int tokenNum) throws Exception {
		// Valid only when the share yields at least one whole token and is at most 100: with a
		// total of 20 tokens, 4 gives 80 and is rejected, while 5 gives 100 and is accepted. The
		// total is read from the UDDIManager singleton at call time.
		int totalTokenNum=UDDIManager.getInstance().getTokenRequestParamDomain().getTotalTokenNum();
		if(totalTokenNum*tokenNum<100||tokenNum>100){
			LogMgr.debug(this.getClass(),"严重警告::渠道"+this.name+"的令牌比例设置无效:"+tokenNum);
			throw new Exception("渠道"+this.name+"的令牌比例设置无效:"+tokenNum);
		}
		this.tokenNum = tokenNum;
	}
	/**
	 * 功能描述：设置有权调用的容器列表
	 */
	public void setContainerList(ArrayList containerList) {
		this.containerList = containerList;
	}
	/**
	 * 功能描述：设置停用标记
	 */
	public void setStoped(boolean stoped) {
		this.stoped = stoped;
	}
	/**
	 * 功能描述：设置优先级别
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * 功能描述：设置最小占有令牌数量
	 */
	public void setMinTokenNum(int minTokenNum) {
		this.minTokenNum = minTokenNum;
	}
	
	/**
	 * 功能描述：设置正在运行的令牌数量
	 * 参数            ：int runningTokenCount 要设置的当前正在运行的令牌数量
	 */
	public void setRunningTokenCount(int runningTokenCount) {
		this.runningTokenCount = runningTokenCount;
	}
	
	/**
	 * 功能描述：设置当前等待队列长度
	 */
	public void setCurrentWaitQueueLength(int currentWaitQueueLength) {
		this.currentWaitQueueLength = currentWaitQueueLength;
	}
	
	/**
	 * 功能描述：最大等待队列长度 要设置的最大等待队列长度
	 */
	public void setMaxWaitQueueLength(int maxWaitQueueLength) {
		// Negative lengths are ignored and the old value kept; 0 is accepted and makes
		// isFullWaitQueue always true.
		if(maxWaitQueueLength<0) return;
		this.maxWaitQueueLength = maxWaitQueueLength;
	}
	
	
	/**
	 * 功能描述：取得客户端名称
	 */
	public String getName() {
		return name;
	}
	/**
	 * 功能描述：取得客户端描述
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * 功能描述：取得客户端密码
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * 功能描述：取得客户端有权使用的令牌数量
	 */
	public int getTokenNum() {
		return tokenNum;
	}
	/**
	 * 功能描述：取得当前客户端有权调用的容器列表
	 */
	public ArrayList getContainerList() {
		return containerList;
	}
	/**
	 * 功能描述：取得是否停用标记
	 */
	public boolean isStoped() {
		return stoped;
	}
	/**
	 * 功能描述：取得优先级别
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * 功能描述：取得最小占有令牌数量
	 */
	public int getMinTokenNum() {
		return minTokenNum;
	}
	
	/**
	 * 功能描述：获取当前正在运行的令牌数量
	 * 返回类型：int:当前正在运行的令牌数量
	 */
	public int getRunningTokenCount() {
		return runningTokenCount;
	}
	
	/**
	 * 功能描述：获取当前等待队列长度
	 * 返回类型：int:当前等待队列长度
	 */
	public int getCurrentWaitQueueLength() {
		return currentWaitQueueLength;
	}
	
	/**
	 * 功能描述：取得最大等待队列长度
	 * 返回类型：int:最大等待队列长度
	 */
	public int getMaxWaitQueueLength() {
		return maxWaitQueueLength;
	}
	/**
	 * 功能描述：将当前正在运行的令牌数量自增
	 * 返回类型：void
	 */
	public synchronized void incRunningTokenCount(){
		runningTokenCount++;

		// Each token taken also counts as one request, so total requests and running tokens rise
		// together.
		this.incTotalRequestCount();
	}
	/**
	 * 功能描述：将当前正在运行的令牌数量自减
	 * 返回类型：void
	 */
	public synchronized void decRunningTokenCount(){
		// Never goes below 0, so an extra decrement is absorbed instead of producing a negative
		// count.
		if(runningTokenCount>0)runningTokenCount--;
	}
	
	/**
	 * 功能描述：将当前当前等待队列长度自增
	 * 返回类型：void
	 */
	public synchronized void incCurrentWaitQueueLength(){
		currentWaitQueueLength++;
	}
	/**
	 * 功能描述：将当前等待队列长度自减
	 * 返回类型：void
	 */
	public synchronized void decCurrentWaitQueueLength(){
		if(currentWaitQueueLength>0)currentWaitQueueLength--;
	}
	
	/**
	 * 功能描述：本用户的等待队列是否已满?
	 * 返回类型：boolean:是否已满?
	 */
	public boolean isFullWaitQueue() {
		// With the default maximum of 10, the queue counts as full once 10 requests are waiting.
		return currentWaitQueueLength>=maxWaitQueueLength;
	}
	/**
	 * 功能描述：将可用容器列表转换为字符串
	 * 返回类型：String:以逗号分隔的容器列表
	 */
	public String containerListToStr(){
		// Joins the list with commas, e.g. ["c1","c2"] gives "c1,c2"; an empty list gives an empty
		// string.
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<containerList.size();i++){
			if(i>0)sb.append(",").append(containerList.get(i));
			else sb.append(containerList.get(i));
		}
		return sb.toString();
	}
	/**
	 * 功能描述：将本对象以XML格式封装
	 * 返回类型：String:XML格式字符串
	 */
	public String toString(){
		return  "    <client "+
				 "name=\""+name+"\" "+
				 "description=\""+StringUtil.toEncodedXml(description)+"\" "+
				 "password=\""+StringUtil.toEncodedXml(password)+"\"  "+
				 "priority=\""+priority+"\" "+
				 "minTokenNum=\""+minTokenNum+"\" "+
				 "tokenNum=\""+tokenNum+"\" "+
				 "containerList=\""+StringUtil.toEncodedXml(containerListToStr())+"\" "+
				 "maxWaitQueueLength=\""+maxWaitQueueLength+"\" "+
				 "stoped=\""+stoped+"\" />";
	}
	
	
	/**
	 * 方法功能：返回本对象的监控数据
	 * @return :  String  :XML格式的监控数据
	 */
	public String getMonitorData(){		
		// Without a monitor for this name, failCount and cacheSize are reported as 0.
		ClientMonitor cm=ClientMonitorManager.getInstance().getClientMonitor(this.getName());
		int failCount=0;
		int cacheSize=0;
		if(cm!=null){
			failCount=cm.getFailCount();
			cacheSize=cm.getInstanceList().size();
		}
		return  "    <client "+
		 "name=\""+name+"\" "+
		 "description=\""+StringUtil.toEncodedXml(description)+"\" "+
		 "password=\""+StringUtil.toEncodedXml(password)+"\"  "+
		 "priority=\""+priority+"\" "+
		 "minTokenNum=\""+minTokenNum+"\" "+
		 "tokenNum=\""+tokenNum+"\" "+
		 "containerList=\""+StringUtil.toEncodedXml(containerListToStr())+"\" "+
		 "stoped=\""+stoped+"\"  "+
		 "maxWaitQueueLength=\""+maxWaitQueueLength+"\" "+
		 "runningTokenCount=\""+runningTokenCount+"\" "+
		 "totalRequestCount=\""+totalRequestCount+"\" "+
		 "currentWaitQueueLength=\""+currentWaitQueueLength+"\" "+
		 "failCount=\""+failCount+"\" "+
		 "cacheSize=\""+cacheSize+"\" />";
	}
	
	/**
	 * 功能描述：获取累计总请求次数
	 */
	public int getTotalRequestCount() {
		return totalRequestCount;
	}
	
	/**
	 * 功能描述：累计总请求次数加1
	 */	
	private void incTotalRequestCount(){
		totalRequestCount++;
		// Wrapping to 0 keeps the counter well inside int range.
		if(totalRequestCount>=999999999)totalRequestCount=0;
	}
	
	/**
	 *   功能描述：当注销一个容器时，从本对象里移除此容器
	 *   参数            ：String containerName:  要移除的容器名称
	 *   返回类型：void
	 */
	public void removeContainer(String containerName){
		// When the last allowed container is removed the channel is marked stopped, e.g. removing
		// "c1" from ["c1"].
		if(this.containerList!=null&&containerList.contains(containerName)){
			containerList.remove(containerName);
			if(containerList.size()==0) stoped=true;
		}
	}
	
}
