package cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.UDDIManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *   功能描述：一条令牌选择规则(业务规则或数据量规则),以XML的rule节点保存
 */
public class TokenSelectRuleDomain implements Serializable{
	private static final long serialVersionUID = 1L;
	private String value;//规则值
	private int priority;//优先级
	private int minTokenNum;//最小保留令牌比例
	private int tokenNum;//令牌比例
	private ArrayList containerList=new ArrayList();//可用的容器列表
	private boolean stoped;//是否停用
	private int runningTokenCount=0;//当前正在运行的令牌数量

	public TokenSelectRuleDomain() {
	}

	/**
	 * 功能描述：构造函数，用XML报文构造本对象
	 */
	public TokenSelectRuleDomain(String xml) throws Exception {
		XmlNode node=XmlUtil.getFirstElementNode(xml,"rule");
		if(node!=null){
			value=node.getAttribute("value");
			setTokenNum(Integer.parseInt(node.getAttribute("tokenNum")));
			containerList=SysUtil.translateStringToArrayList(node.getAttribute("containerList"),",");
			stoped=SysUtil.getBoolean(node.getAttribute("stoped"));
			priority=Integer.parseInt(node.getAttribute("priority"));
			minTokenNum=Integer.parseInt(node.getAttribute("minTokenNum"));
		}
	}

	/**
	 * 功能描述：设置令牌比例,比例不合理时不允许设置成功(同ClientDomain)
	 */
	public void setTokenNum(int tokenNum) throws Exception {
		int totalTokenNum=UDDIManager.getInstance().getTokenRequestParamDomain().getTotalTokenNum();
		if(totalTokenNum*tokenNum<100||tokenNum>100){
			LogMgr.debug(this.getClass(),"严重警告::规则"+this.value+"的令牌比例设置无效:"+tokenNum);
			throw new Exception("规则"+this.value+"的令牌比例设置无效:"+tokenNum);
		}
		this.tokenNum = tokenNum;
	}

	public void setValue(String value) { this.value = value; }
	public void setPriority(int priority) { this.priority = priority; }
	public void setMinTokenNum(int minTokenNum) { this.minTokenNum = minTokenNum; }
	public void setContainerList(ArrayList containerList) { this.containerList = containerList; }
	public void setStoped(boolean stoped) { this.stoped = stoped; }
	public String getValue() { return value; }
	public int getPriority() { return priority; }
	public int getMinTokenNum() { return minTokenNum; }
	public int getTokenNum() { return tokenNum; }
	public ArrayList getContainerList() { return containerList; }
	public boolean isStoped() { return stoped; }
	public int getRunningTokenCount() { return runningTokenCount; }

	public synchronized void incRunningTokenCount(){
		runningTokenCount++;
	}

	public synchronized void decRunningTokenCount(){
		if(runningTokenCount>0)runningTokenCount--;
	}

	/**
	 * 功能描述：将可用容器列表转换为以逗号分隔的字符串
	 */
	public String containerListToStr(){
		return SysUtil.translateArrayListToString(containerList,",");
	}

	/**
	 * 功能描述：将本对象以XML格式封装
	 */
	public String toString(){
		return toXml("");
	}

	/**
	 * 功能描述：返回本对象的监控数据
	 */
	public String getMonitorData(){
		return toXml("runningTokenCount=\""+runningTokenCount+"\" ");
	}

	/**
	 * 功能描述：rule节点,extraAttributes为追加在stoped之后的属性
	 */
	private String toXml(String extraAttributes){
		return "\t\t<rule "+
				"value=\""+StringUtil.toEncodedXml(value)+"\" "+
				"priority=\""+priority+"\" "+
				"minTokenNum=\""+minTokenNum+"\" "+
				"tokenNum=\""+tokenNum+"\" "+
				"containerList=\""+StringUtil.toEncodedXml(containerListToStr())+"\" "+
				"stoped=\""+stoped+"\" "+
				extraAttributes+"/>";
	}
}
