/*
 * Holds the server's business execution rules as TokenSelectRuleDomain objects keyed by rule
 * value, built from a soa-business-rules XML fragment or edited one rule at a time through setRule
 * and deleteRule. toString and getMonitorData write the map back as a soa-business-rules element,
 * one rule per line, in HashMap iteration order, so the order of rules in the output is not fixed.
 * removeContainer is called when a container is deregistered and updates every rule that lists it.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain;

import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  功能：服务器业务执行规则
 */
public class BusinessRuleDomain implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by each rule's value, so two rules with the same value cannot coexist; getRuleMap
	 * hands out this live map, so changes made through it change this object.
	 */
	private HashMap ruleMap=new HashMap();//key=规则值,value=TokenSelectRuleDomain
	
	/**
	 *   功能描述：构造函数
	 */
	public BusinessRuleDomain() {
	
	}
	
	/**
	 *   功能描述：构造函数，用XML格式构造
	 */
	public BusinessRuleDomain(String xml) throws Exception {
		ruleMap=new HashMap();
		XmlNode rootNode=XmlUtil.getFirstElementNode(xml,"soa-business-rules");
		// A fragment without the root element leaves the map empty rather than failing.
		if(rootNode==null)return;
		// Rule nodes are looked up across the whole xml string, not only inside the root; a later
		// rule with the same value replaces an earlier one.
		XmlNode[] nodes=XmlUtil.getElementNodeList(xml,"rule");
		if(nodes!=null){
			for(int i=0;i<nodes.length;i++){
				TokenSelectRuleDomain rule=new TokenSelectRuleDomain(nodes[i].getNodeStr());
				ruleMap.put(rule.getValue(),rule);
			}			
		}
	}
	
	/**
	 *   功能描述：添加或修改一个服务器业务执行规则
	 *   参数 ：  Exception 如果规则设置的有问题，不应该被添加
	 */
	public void setRule(String value,int priority,int minTokenNum,int tokenNum,String containerList,String stoped) throws Exception {
		TokenSelectRuleDomain rule=(TokenSelectRuleDomain)ruleMap.get(value);
		// A new rule is put into the map only after all its setters return, so if one throws the
		// map stays without it; on the update path below, setters that ran before a throw have
		// already changed the stored rule.
		if(rule==null){
			rule=new TokenSelectRuleDomain();
			rule.setValue(value);
			rule.setTokenNum(tokenNum);
			// containerList arrives as a comma-separated string, e.g. "c1,c2", and is split into a
			// two-element list.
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
	 *   功能描述：取得一个服务器业务执行规则
	 */
	public TokenSelectRuleDomain getRule(String value){
		return (TokenSelectRuleDomain)ruleMap.get(value);
	}
	/**
	 *   功能描述：删除一个服务器业务执行规则
	 */
	public void deleteRule(String value){
		ruleMap.remove(value);
	}

	/**
	 *   功能描述：设置ruleMap 	
	 */
	public void setRuleMap(HashMap ruleMap) {
		this.ruleMap = ruleMap;
	}

	/**
	 *   功能描述：得到ruleMap 	
	 */
	public HashMap getRuleMap() {	
		return ruleMap;
	}

	/**
	 *   功能描述：以XML格式封装本对象
	 */
	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append("\t<soa-business-rules>\r\n");
		Iterator i=ruleMap.keySet().iterator();
		while(i.hasNext()) sb.append(ruleMap.get(i.next())).append("\r\n");
		sb.append("\t</soa-business-rules>");
        return sb.toString();
	}

	/**
	 *   功能描述： 返回本对象的监控数据
	 */
	public String getMonitorData() {
		StringBuffer sb=new StringBuffer();
		sb.append("\t<soa-business-rules>\r\n");
		Iterator i=ruleMap.keySet().iterator();
		while(i.hasNext()){
			TokenSelectRuleDomain tsrd=(TokenSelectRuleDomain)ruleMap.get(i.next());
			sb.append(tsrd.getMonitorData()).append("\r\n");
		}
		sb.append("\t</soa-business-rules>");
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
			// Emptying the list, e.g. removing "c1" from ["c1"], marks the rule stopped; a rule
			// that still has "c2" only loses "c1".
			if(rule.getContainerList().size()==0) rule.setStoped(true);
		}
	}
}
