/*
 * Holds the server's data retrieval rules as TokenSelectRuleDomain objects keyed by rule value,
 * parsed from a soa-data-rules XML fragment and edited through setRule and deleteRule. toString
 * and getMonitorData emit a soa-data-rules element with one rule per line in HashMap iteration
 * order. removeContainer drops a deregistered container from every rule and stops any rule left
 * with no containers.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain;

import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  功能：服务器数据获取规则
 */
public class DataRuleDomain implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * One rule per value; getRuleMap returns this map itself, so callers that change it change
	 * this object.
	 */
	private HashMap ruleMap=new HashMap();//key=规则值,value=TokenSelectRuleDomain
	
	public DataRuleDomain() {
	}

	public DataRuleDomain(String xml) throws Exception {
		ruleMap=new HashMap();
		XmlNode rootNode=XmlUtil.getFirstElementNode(xml,"soa-data-rules");
		// A fragment without soa-data-rules yields an empty rule set.
		if(rootNode==null)return;
		// rule elements are searched in the whole string; for a repeated value the last one parsed
		// is kept.
		XmlNode[] nodes=XmlUtil.getElementNodeList(xml,"rule");
		if(nodes!=null){
			for(int i=0;i<nodes.length;i++){
				TokenSelectRuleDomain rule=new TokenSelectRuleDomain(nodes[i].getNodeStr());
				ruleMap.put(rule.getValue(),rule);
			}			
		}
	}
	
	/**
	 *   功能描述：添加或更新一个数据获取规则
	 */
	public void setRule(String value,int priority,int minTokenNum,int tokenNum,String containerList,String stoped) throws Exception{
		TokenSelectRuleDomain rule=(TokenSelectRuleDomain)ruleMap.get(value);
		// For a new value the rule enters the map only after every setter has returned; an update
		// changes the stored rule in place, field by field.
		if(rule==null){
			rule=new TokenSelectRuleDomain();
			rule.setValue(value);
			rule.setTokenNum(tokenNum);
			// A string such as "c1,c2" becomes a two-element list.
			rule.setContainerList(SysUtil.translateStringToArrayList(containerList,","));
			rule.setStoped(SysUtil.getBoolean(stoped));
			rule.setPriority(priority);
			rule.setMinTokenNum(minTokenNum);
			ruleMap.put(value,rule);
		}else{
			rule.setTokenNum(tokenNum);
			rule.setContainerList(SysUtil.translateStringToArrayList(containerList,","));
			rule.setStoped(SysUtil.getBoolean(stoped));
			rule.setPriority(priority);
			rule.setMinTokenNum(minTokenNum);			
		}
	}
	/**
	 *   功能描述：删除一个数据获取规则
	 */
	public void deleteRule(String value){
		ruleMap.remove(value);
	}
	/**
	 *   功能描述：取得一个数据获取规则
	 */
	public TokenSelectRuleDomain getRule(String value){
		return (TokenSelectRuleDomain)ruleMap.get(value);
	}

	/**
	 * 功能描述：设置规则映射表
	 */
	public void setRuleMap(HashMap ruleMap) {
		this.ruleMap = ruleMap;
	}
   /**
    * 功能描述：  返回规则映射表对象
    */
	public HashMap getRuleMap() {	
		return ruleMap;
	}

   /**
    *   功能描述：以XML格式封装本对象
    */
	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append("\t<soa-data-rules>\r\n");
		Iterator i=ruleMap.keySet().iterator();
		while(i.hasNext()) sb.append(ruleMap.get(i.next())).append("\r\n");
		sb.append("\t</soa-data-rules>");
        return sb.toString();
	}

	/**
	 *   功能描述： 返回本对象的监控数据
	 */
	public String getMonitorData() {
		StringBuffer sb=new StringBuffer();
		sb.append("\t<soa-data-rules>\r\n");
		Iterator i=ruleMap.keySet().iterator();
		while(i.hasNext()){
			TokenSelectRuleDomain tsrd=(TokenSelectRuleDomain)ruleMap.get(i.next());
			sb.append(tsrd.getMonitorData()).append("\r\n");
		}
		sb.append("\t</soa-data-rules>");
		return sb.toString();
	}
	
	/**
	 *   功能描述：当注销一个容器时，从本对象里移除此容器
	 *   参数            ：String containerName:  要移除的容器名称
	 *   返回类型：void
	 */
	public void removeContainer(String containerName){
		if(this.ruleMap==null)return;
		Iterator  iterator=ruleMap.keySet().iterator();
		while(iterator.hasNext()){
			String key=(String)iterator.next();
			TokenSelectRuleDomain rule=(TokenSelectRuleDomain)this.ruleMap.get(key);
			// Rules with no container list are skipped.
			if(rule==null||rule.getContainerList()==null)continue;
			if(rule.getContainerList().contains(containerName)==false)continue;
			rule.getContainerList().remove(containerName);
			// E.g. removing "c1" from a rule listing only c1 stops that rule; one that also lists
			// c2 keeps running.
			if(rule.getContainerList().size()==0) rule.setStoped(true);
		}
	}
}
