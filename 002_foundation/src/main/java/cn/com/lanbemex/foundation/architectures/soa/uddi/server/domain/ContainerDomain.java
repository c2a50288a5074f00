/*
 * Tracks one container's address, credentials and token pool, where tokens are identified by
 * numbers held in an idle queue and a running queue and resolved to Token objects through
 * TokenFactory. requestToken moves the oldest idle number to the running queue and starts that
 * token; returnToken moves it back, or discards it when the pool holds more tokens than tokenNum
 * allows. setTokenNum grows the pool through TokenFactory or shrinks it by discarding idle tokens,
 * leaving running ones to be trimmed as they come back. The methods that change the queues lock
 * this object.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.Token;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.TokenFactory;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.Serializable;
import java.util.LinkedList;

/**
 *   功能描述 ：容器信息类
 */
public class ContainerDomain implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String ip;//容器IP地址
	private int port;//容器端口号
	private String password;//获取令牌密码
	
	private boolean valid=false;//容器是否可用
	private String name;//容器编号
	private String description;//容器描述
	/**
	 * The target pool size; the two queues together can exceed it for a while after setTokenNum
	 * lowers it.
	 */
	private int tokenNum=0;//容器分配的代理的数量，即令牌数
	private LinkedList idleTokenList=new LinkedList();//当前容器中闲置的令牌队列
	private LinkedList runningTokenList=new LinkedList();//当前容器中正在运行的令牌队列
	private boolean stoped=false;//本容器是否被停止使用？
	private int runningTokenCount=0;//本容器中正在运行的令牌数量
	private int asynQueueLength=0;//本容器中异步队列的长度
	private boolean onlySynMode=false;//是否仅仅支持同步模式调用
	private String version="1.0";//版本
	private int totalRequestCount=0;//累计请求总次数

	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * 功能描述：  设置本容器是否可用
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * 功能描述： 停用或恢复取用本容器中的令牌
	 * @param stoped:是否停用
	 */
	public void setStoped(boolean stoped){
		this.stoped=stoped;
	}
    /**
     * 功能描述：设置容器中注册代理的数量，即拥有的令牌数量
     */
	public void setTokenNum(int tokenNum) {
		// Negative targets are treated as 0, which drains the pool.
		if(tokenNum<=0)tokenNum=0;
		//计算本容器要创建多少个代理
		int willBeCreateNum=tokenNum-this.tokenNum;
		if(willBeCreateNum==0)return;
		// Growth is handed to TokenFactory.createToken, and this branch does not assign tokenNum
		// itself.
		if(willBeCreateNum>0)TokenFactory.getInstance().createToken(this,willBeCreateNum);
		else{
			synchronized (this) {
				int willBeRemoveNum=-willBeCreateNum;
				// Removes at most the surplus, oldest idle first, stopping early when the idle
				// queue runs out; running tokens are trimmed later by returnToken. E.g. lowering 5
				// to 2 with 1 idle and 4 running removes the idle one; the next two returns are
				// discarded (pool 4, then 3, both above 2) and the third goes back to idle.
				if(idleTokenList.isEmpty()==false)for(int i=0;i<willBeRemoveNum;i++){
					String no=(String)idleTokenList.removeFirst();
					TokenFactory.getInstance().removeToken(no);
					if(idleTokenList.isEmpty())break;
				}
				this.tokenNum = tokenNum;
			}
		}
	}
	
	/**
	 * 功能描述：设置正在运行的令牌的数量
	 * @param runningTokenCount
	 */
	public void setRunningTokenCount(int runningTokenCount) {
		this.runningTokenCount = runningTokenCount;
	}
    /**
     * 功能描述：设置容器中异步队列的大小
     * @param asynQueueLength
     */
	public void setAsynQueueLength(int asynQueueLength) {
		this.asynQueueLength = asynQueueLength;
	}
    /**
     * 功能描述：设置容器是否支持仅仅支持同步模式调用
     * @param onlySynMode
     */
	public void setOnlySynMode(boolean onlySynMode) {
		this.onlySynMode = onlySynMode;
	}
    /**
     * 功能描述：版本
     * @param version
     */
	public void setVersion(String version) {
		this.version = version;
	}
	public String getIp() {
		return ip;
	}
	public int getPort() {
		return port;
	}
	public String getPassword() {
		return password;
	}
	/**
	 * 功能描述： 本容器是否可用
	 * @return :boolean
	 */
	public boolean isValid(){
		return valid;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	/**
	 * 功能描述：本容器中是否还有剩余令牌？
	 */
	public boolean hasToken() {
		return idleTokenList.isEmpty()==false;
	}
	/**
	 * 功能描述：为容器添加一个令牌
	 * @param no：令牌编号
	 */
	public void addToken(String no) {
		synchronized (this) {
			// A number already idle is not queued twice, but tokenNum is incremented on every
			// call.
			if(!idleTokenList.contains(no))idleTokenList.addLast(no);
			tokenNum++;
		}
	}
	/**
	 * 功能描述：获取本容器的令牌数量
	 */
	public int getTokenNum() {
		return tokenNum;
	}
	/**
	 * 功能描述：本容器是否停用
	 */
	public boolean isStoped() {
		return stoped;
	}
    /*
     * 功能描述：  向本容器申请一个令牌资源
     */
	public synchronized Token requestToken(String clientName,String serviceId,String businessRuleValue,String dataRuleValue){
		// Returns null instead of waiting when no token is idle.
		if(hasToken()==false){
			LogMgr.debug(this.getClass(), "当前容器["+name+"]没有可用令牌!");
			return null;
		}
		String no=(String)idleTokenList.removeFirst();
		Token token = TokenFactory.getInstance().getToken(no);
		// The token is started before its number joins the running queue, all under this object's
		// lock.
		token.doRequest(clientName,serviceId,businessRuleValue,dataRuleValue);//用令牌请求服务
		runningTokenList.addLast(no);
		this.runningTokenCount++;
		incTotalRequestCount();
		return token;
	}
	 /**
     * 功能描述：归还一个令牌
     */
	public synchronized void returnToken(String no) {
		Token token = TokenFactory.getInstance().getToken(no);
		if(token == null){
			LogMgr.debug(this.getClass(), "令牌["+no+"]不存在,属于非法令牌,拒绝归还!");
			return;
		}		
			
		if(token.isRunning()==false){
			LogMgr.debug(this.getClass(),"令牌["+no+"]已经被归还了,不需要重复归还!");
			return;
		}
		// num includes the returning token, since it is still in the running queue at this point.
		int num=runningTokenList.size()+idleTokenList.size();
		if(num>tokenNum){//判断是否超额，即：大于容器定义的tokenNum
			// Discarding here is how the pool shrinks to tokenNum when tokens were running during
			// setTokenNum.
			runningTokenList.remove(no);
			TokenFactory.getInstance().removeToken(no);//移除此代理令牌，不能再提供服务
		}else{//否则移到闲置的令牌列表去
			runningTokenList.remove(no);
			idleTokenList.addLast(no);
		}
		// doReturn is called on both paths, including for a token just removed from TokenFactory.
		token.doReturn();//用令牌释放服务,以便刷新令牌的内部运行状态
		if(runningTokenCount>0)this.runningTokenCount--;
	}
	public String toString(){
		return  "    <container "+
		        "name=\""+name+"\" "+
		        "description=\""+StringUtil.toEncodedXml(description)+"\" "+
		        "ip=\""+ip+"\" "+
		        "port=\""+port+"\" "+
		        "password=\""+StringUtil.toEncodedXml(password)+"\" "+
		        "tokenNum=\""+tokenNum+"\" "+
		        "onlySynMode=\""+this.onlySynMode+"\" "+
		        "stoped=\""+stoped+"\" "+
		        "version=\""+version+"\" />";
	}
	
	
	/**
	 * 功能描述： 	获取监控数据，以XML格式存储
	 * @return :String
	 */
	public String getMonitorData(){
		return  "    <container "+
		        "name=\""+name+"\" "+
		        "description=\""+StringUtil.toEncodedXml(description)+"\" "+
		        "ip=\""+ip+"\" "+
		        "port=\""+port+"\" "+
		        "password=\""+StringUtil.toEncodedXml(password)+"\" "+
		        "tokenNum=\""+tokenNum+"\" "+
		        "onlySynMode=\""+this.onlySynMode+"\" "+
		        "stoped=\""+stoped+"\" "+
		        "runningTokenCount=\""+this.runningTokenCount+"\" "+
		        "totalRequestCount=\""+totalRequestCount+"\" "+
		        "asynQueueLength=\""+this.asynQueueLength+"\" "+
		        "version=\""+version+"\" "+
		        "valid=\""+this.valid+"\" />";
	}
	
	/**
	 * 功能描述：	获取本容器的简单状态信息
	 * @return :String:本容器的简单状态信息
	 */
	public String status(){		
		// A plain text summary, unlike the XML produced by toString and getMonitorData.
		return "name:"+name+",ip:"+ip+",port:"+port+",password:"+password+",stoped:"+stoped+",isValid:"+this.isValid()+",stoped:"+stoped+",tokenNum:"+tokenNum+",idleTokenList:"+idleTokenList.size()+"个,runningTokenCount:"+runningTokenCount+"个,totalRequestCount:"+totalRequestCount+"个,version:"+version+" valid:"+valid;
	}
	
	
	public LinkedList getRunningTokenList() {
		return runningTokenList;
	}
	public LinkedList getIdleTokenList() {		
		return idleTokenList;
	}
	public int getRunningTokenCount() {
		return runningTokenCount;
	}
	public int getAsynQueueLength() {
		return asynQueueLength;
	}
	public boolean isOnlySynMode() {
		return onlySynMode;
	}
	public String getVersion() {
		return version;
	}
	public int getTotalRequestCount() {
		return totalRequestCount;
	}
	/**
	 * 功能描述：累计总请求次数加1
	 */	
	private void incTotalRequestCount(){
		totalRequestCount++;
		// Wraps to 0 at 999999999 to stay inside int range.
		if(totalRequestCount>=999999999)totalRequestCount=0;
	}
}
