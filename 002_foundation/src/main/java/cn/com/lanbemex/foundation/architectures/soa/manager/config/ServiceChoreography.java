/*
 * Turns a service-choreography XML document into a serializable in-memory flow model made of the
 * service nodes, the global parameters and the transitions between nodes. The XML constructor
 * fills the node and transition lists first, then links each transition to its endpoint node
 * objects, then builds a map from node id to its outgoing transitions. Last, it asks
 * SoaServiceManager for service descriptions to record a type for each parameter. Runtime callers
 * walk the flow through getNextTransitions and getOnErrorChoreographyTransition, treating "start"
 * and "end" as virtual node ids, and toString writes the model back as XML text.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.ServiceChoreographyException;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: ServiceChoreography 与serviceChoreography 配置文件对应</p>
 */
public class ServiceChoreography  implements Serializable{

	/**
	 * 说明：<br>
	 * 1  配置文件中的起始开始节点id、终止开始节点id，在此类中分别用"start"、"end"代替。
	 * 
	 */
	private static final long serialVersionUID = 6871127440186877110L;
	private String serviceId; //服务id
	private String serviceName;// 服务名称
	private ArrayList globalParamList;//全局参数列表
	private ArrayList serviceNodesList;//服务节点列表
	private String onErrorNode; //全局异常处理子流程(节点id值)
	private ArrayList serviceTransitionList;//节点转接列表
	//构造服务编排流程Map:Key:NodeId;Value:指定节点出边集合（出边即过渡节点的外转接）
	private HashMap nodeOutEdgesMap;
	private Map parameterTypeMap;//存储参数Map：key:参数编号 ；Value：参数类型
	private String configVersion;//编排配置文件版本号

	//onErrorNode : 全局异常处理子流程
	private ChoreographyNode onErrorChoreographyNode;
	private boolean systemLevel;//系统级编排设置

	/**
	 * Leaves every field null, so callers must set at least the node and transition lists before
	 * calling lookup methods such as getChoreographyNodeById or existsService.
	 */
	public ServiceChoreography(){
	}

	public ServiceChoreography(String xml){
		super();
		//服务id
		this.setServiceId(XmlUtil.getFirstElementNode(xml, "serviceId").getValueStr());
		//服务名称 
		this.setServiceName(XmlUtil.getFirstElementNode(xml, "serviceName").getValueStr());
		//配置文件版本号
		XmlNode node =XmlUtil.getFirstElementNode(xml, "configVersion");
		// configVersion is the only element checked for absence here; serviceId, serviceName,
		// onErrorNode, serviceNodes, globalParam and serviceTransitions are dereferenced directly,
		// so the XML must contain them.
		if(node!=null){
			this.setConfigVersion(XmlUtil.getFirstElementNode(xml, "configVersion").getValueStr());
		}
		//全局异常处理子服务(服务节点id值) 
		this.setOnErrorNode(XmlUtil.getFirstElementNode(xml, "onErrorNode").getValueStr());
		//服务节点列表
		String serviceNodesStr = XmlUtil.getFirstElementNode(xml, "serviceNodes").getValueStr();
		XmlNode[] nodeNodes = XmlUtil.getElementNodeList(serviceNodesStr, "node");
		ArrayList nodeList =new ArrayList();
		// A null result from getElementNodeList is treated as no child elements, leaving an empty
		// list rather than null.
		if(nodeNodes!=null){
			for(int i=0; i<nodeNodes.length; i++){
				nodeList.add(new ChoreographyNode(nodeNodes[i].getNodeStr()));
			}
		}
		this.setServiceNodesList(nodeList);
		//全局参数列表
		String globalNodeStr = XmlUtil.getFirstElementNode(xml, "globalParam").getValueStr();
		XmlNode[] globalNodes = XmlUtil.getElementNodeList(globalNodeStr, "param");
		ArrayList globalList =new ArrayList();
		if(globalNodes!=null){
			for(int i=0; i<globalNodes.length; i++){
				globalList.add(new ChoreographyParam(globalNodes[i].getNodeStr()));
			}
		}
		this.setGlobalParamList(globalList);
		//初始化服务节点转接列表 :从serviceTransitionsNode节点中获取 transition数据
		String transitionStr = XmlUtil.getFirstElementNode(xml, "serviceTransitions").getValueStr();
		XmlNode[] transitionNodes = XmlUtil.getElementNodeList(transitionStr, "transition");
		ArrayList transitionList = new ArrayList();
		if(transitionNodes!=null){
			for(int i=0; i<transitionNodes.length; i++){
				transitionList.add(new ChoreographyTransition(transitionNodes[i].getNodeStr()));
			}
		}
		// Both lists must be stored before the next two steps, because transition linking and
		// out-edge building read serviceNodesList and serviceTransitionList.
		this.setServiceTransitionList(transitionList);
		//初始化 ChoreographyTransition加载节点--把其对应的节点设置到属性
		this.setChoreographyNodeToTransition();
		//初始化服务编排流程Map
		this.nodeOutEdgesMap = this.buildOutEdgesMap();
		//初始化全局异常处理服务
		this.setOnErrorChoreographyNode(this.getChoreographyNodeById(onErrorNode));
		// A ServiceChoreographyException is only logged, so construction still succeeds and
		// parameterTypeMap keeps whatever entries were added before the failure (possibly none).
		// Other runtime exceptions are not caught.
		try {
			this.initParameterTypeMap();
		} catch (ServiceChoreographyException e) {
			LogMgr.debug(this.getClass(), "初始化参数类型出错" );
		}
	}
	
	/**
	 * 依据节点id,查找节点
	 * @param nodeId，节点ID
	 * @return pcn，节点
	 */
	public ChoreographyNode getChoreographyNodeById(String nodeId){
		// "start" and "end" are virtual ids that never appear in the node list, so they return
		// null without a scan. For duplicate ids, the first node in list order wins.
		ChoreographyNode pcn = null;
		if("start".equals(nodeId)||"end".equals(nodeId))
			return null;
		//遍历节点，找到需要编排的节点
		for(int i=0;i<serviceNodesList.size();i++){
			pcn = (ChoreographyNode) serviceNodesList.get(i);
			//由节点id 与 输入的id比较
			if(pcn.getId().equals(nodeId))
				return pcn;
		}
		LogMgr.debug(this.getClass(), "找不到ChoreographyNode["+nodeId+"]!");
		return null;//找不到
	}
	/**
	 * 初始化参数类型
	 * @throws ServiceChoreographyException
	 */
	private void initParameterTypeMap() 
		throws ServiceChoreographyException {
		//初始化
		this.parameterTypeMap = new HashMap();
		//当前编排流程中的服务节点中参数信息：需要从服务定义获取,初始化输入，输出参数
		ServiceDescription serviceDescription = SoaServiceManager.getInstance()
			.getServiceDescription(this.serviceId);
		// Error code "0404" is raised when SoaServiceManager has no description for this
		// choreography's own service id.
		if(serviceDescription ==null)
			throw new ServiceChoreographyException("0404",this.serviceId+"的服务为空");
		
		//全局参数
		parameterTypeMap.putAll(this.getParameterTypeMapFromServiceDescription(serviceDescription,true));
 //非全局参数					
		List nodeList = this.getServiceNodesList();
		for(int i=0;i<nodeList.size();i++){
			ChoreographyNode node = (ChoreographyNode)nodeList.get(i);
			//组装参数对象
			if(!node.getServiceId().equals("start")
					&&!node.getServiceId().equals("end")){
				serviceDescription = SoaServiceManager.getInstance()
				.getServiceDescription(node.getServiceId());
				if(serviceDescription ==null)
					throw new ServiceChoreographyException("0404",this.serviceId+"的服务为空");
				parameterTypeMap.putAll(this.getParameterTypeMapFromServiceDescription(serviceDescription,false));
			}
		}
		LogMgr.debug(this.getClass() , 
				"参数Map内容" + this.parameterTypeMap.toString()); 
	}
/**
 * 由服务描述对象获取参数信息，并存入MAP
 * @param serviceDescription
 * @return
 */
	private Map getParameterTypeMapFromServiceDescription(
			ServiceDescription serviceDescription,boolean self)
		throws ServiceChoreographyException {
		
		Map map = new HashMap();
		//加入输入、输出参数
		if(self){
			// An empty suffix yields bare keys, so an input and an output with the same id
			// collide, and the output's type wins because it is added second.
			map.putAll(this.getParameterTypeMap(serviceDescription.getInputParamList(),"",serviceDescription.getId()));
			map.putAll(this.getParameterTypeMap(serviceDescription.getOutputParamList(),"",serviceDescription.getId()));
		}
		else{
			// Example: a description with id "calc" and an input "a" of type "int" produces the
			// entry "calc.in.a" -> "Integer".
			map.putAll(this.getParameterTypeMap(serviceDescription.getInputParamList(),"in",serviceDescription.getId()));
			map.putAll(this.getParameterTypeMap(serviceDescription.getOutputParamList(),"out",serviceDescription.getId()));
		}
	
		return map;
	}
	private Map getParameterTypeMap(List list ,String suffix, String NodeId){
		Map map = new HashMap();
		for(int i=0;i<list.size(); i++){
			ServiceParam item = (ServiceParam) list.get(i);	
			
			String key ="";
			// Any suffix other than "in" or "out" falls through to the bare-id key.
			if(("in".equals(suffix))||("out".equals(suffix))){//非全局参数
				key = NodeId+"."+suffix+"."+item.getId();
			}
			else{
				key = item.getId();//全局参数
			}
			map.put(key, this.converType(item.getType()));
		}
		return map;
	}
	/**
	 * Maps the primitive names int, float and double to their wrapper class names; any other type
	 * string, such as "String", is returned unchanged.
	 */
	private String converType(String type){
		if(type.equals("int")){
			return "Integer";
		}
		else if(type.equals("float")){
			return "Float";
		}
		else if(type.equals("double")){
			return "Double";
		}
		return type;
	}
	/**
	 * 构造ChoreographyTransition的FromChoreographyNode 与 ToChoreographyNode对象
	 */
	private void setChoreographyNodeToTransition(){
		// Stores the resolved node objects on each transition. An endpoint of "start", "end" or an
		// unknown id is stored as null.
		for(int i=0;i<serviceTransitionList.size();i++){
			ChoreographyTransition pct = (ChoreographyTransition) serviceTransitionList.get(i);
			//由节点id获取节点对象
			pct.setFromChoreographyNode(this.getChoreographyNodeById(pct.getFromNode()));
			pct.setToChoreographyNode(this.getChoreographyNodeById(pct.getToNode()));
		}
	}
/**
 * 构造服务编排流程Map
 * Key:NodeId;Value:指定节点出边的集合
 * @return
 */
	private HashMap buildOutEdgesMap(){
		// The virtual "start" node gets an entry explicitly, but "end" gets none, so looking up
		// "end" later returns null. A real node with no outgoing transitions maps to an empty
		// list.
		HashMap map = new HashMap();
 //虚拟开始节点
		map.put("start", this.getNodeOutEdges("start"));
//服务节点
		ChoreographyNode pcn = null;
		for(int i=0;i<serviceNodesList.size();i++){
			pcn = (ChoreographyNode)serviceNodesList.get(i);
			String nodeId = pcn.getId();
			map.put(nodeId,this.getNodeOutEdges(nodeId));
		}
		
		return map;
	}
/**
 * 获取结点的所有的出边转接
 * @param nodeId
 * @return
 */
	private ArrayList getNodeOutEdges(String nodeId){
		// Scans every transition for each call, so building the map costs nodes × transitions;
		// matches keep their configuration order.
		ArrayList al = new ArrayList();
		ChoreographyTransition transition ;
		for(int i=0;i<this.serviceTransitionList.size();i++){
			transition = (ChoreographyTransition) serviceTransitionList.get(i);
			if(transition.getFromNode().equals(nodeId)){
				al.add(transition);
			}
		}
		return al;
	}
	/**
	 * 判断serviceChoreography 是否含指定的Service
	 * @param id,指定的服务serviceId
	 * @return  true 含 ; false 不含
	 */
	public boolean existsService( String id){
		// Matches against each node's serviceId, not its node id. A null node list yields false.
		ChoreographyNode pcn ;
		if(this.serviceNodesList!=null){
			for(int i=0;i<serviceNodesList.size();i++){
				pcn = (ChoreographyNode)serviceNodesList.get(i);
				if(pcn.getServiceId().equals(id)){
					return true;
				}
			}
		}
		return false;
	}
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public void setGlobalParamList(ArrayList globalParamList) {
		this.globalParamList = globalParamList;
	}
	public void setServiceNodesList(ArrayList serviceNodesList) {
		this.serviceNodesList = serviceNodesList;
	}
	public void setOnErrorNode(String onErrorNode) {
		this.onErrorNode = onErrorNode;
	}
	public void setServiceTransitionList(ArrayList serviceTransitionList) {
		this.serviceTransitionList = serviceTransitionList;
	}
	
	public void setNodeOutEdgesMap(HashMap nodeOutEdgesMap) {
		this.nodeOutEdgesMap = nodeOutEdgesMap;
	}
	public void setOnErrorChoreographyNode(ChoreographyNode onErrorChoreographyNode) {
		this.onErrorChoreographyNode = onErrorChoreographyNode;
	}
	
	public void setSystemLevel(boolean systemLevel) {
		this.systemLevel = systemLevel;
	}
	
	public String getServiceId() {
		return serviceId;
	}
	public String getServiceName() {
		return serviceName;
	}
	public ArrayList getGlobalParamList() {
		return globalParamList;
	}
	public ArrayList getServiceNodesList() {
		return serviceNodesList;
	}
	public String getOnErrorNode() {
		return onErrorNode;
	}
	public ArrayList getServiceTransitionList() {
		return serviceTransitionList;
	}
	public HashMap getNodeOutEdgesMap() {
		return nodeOutEdgesMap;
	}
	public ChoreographyNode getOnErrorChoreographyNode() {
		return onErrorChoreographyNode;
	}
	
	public boolean isSystemLevel() {
		return systemLevel;
	}
	/**
	 * 得到某节点的所有出边
	 * @param nodeId
	 * @return
	 */
	public ArrayList getNextTransitions(String nodeId){
		// Returns the list stored in the map itself, so changes made by the caller alter the flow.
		// An id with no entry, such as "end", returns null.
		return (ArrayList)this.nodeOutEdgesMap.get(nodeId);
	}
	/**
	 * 获取编排配置中的参数类型
	 * @return key：参数名称，value，参数类型
	 */
	public Map getParameterTypeMap(){
		return parameterTypeMap;
	}
	public void setParameterTypeMap(Map map){
		this.parameterTypeMap = map;
	}
	/**
	 * 配置文件版本号
	 * @return　版本号
	 */
	public String getConfigVersion() {
		return configVersion;
	}
	/**
	 * 设置版本号
	 * @param configVersion
	 */
	public void setConfigVersion(String configVersion) {
		this.configVersion = configVersion;
	}
	/**
	 * Returns the first outgoing transition flagged as on-error, in configuration order, or null
	 * when the node has no entry or no such transition.
	 */
	public ChoreographyTransition getOnErrorChoreographyTransition(String nodeId){
		ArrayList al = (ArrayList)this.nodeOutEdgesMap.get(nodeId);
		if(al!=null){
			for(int i=0;i<al.size();i++){
				ChoreographyTransition flow = (ChoreographyTransition)al.get(i);
				if(flow.isOnErrorTransition()){
					return flow;
				}			
			}
		}
		return null;
	}
	
	/**
	 * Treats both a missing entry and an empty out-edge list as having no successor, so "end" and
	 * dead-end nodes both return false.
	 */
	public boolean hasNextTransitions(String nodeId){
		ArrayList al =  this.getNextTransitions(nodeId);
		if((al!=null)&&(al.size()>0))
			return true;
		else
			return false;
	}
	
	/**
	 * Rebuilds the configuration as indented XML text, appending each parameter, node and
	 * transition through its own toString.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer() ;
		try{
			sb.append("  <choreography>\r\n");
				sb.append("    <serviceId>").append(serviceId).append("</serviceId>\r\n");
				sb.append("    <serviceName>").append(serviceName).append("</serviceName>\r\n");
				// configVersion is written only when it is non-empty and is not the literal text
				// "null".
				if(!StringUtil.isNullString(configVersion)&&!"null".equals(configVersion))
					sb.append("    <configVersion>").append(configVersion).append("</configVersion>\r\n");
				sb.append("    <globalParam>\r\n");
				for(int i=0;i<this.getGlobalParamList().size();i++){
					sb.append(this.getGlobalParamList().get(i));			
				}
				sb.append("    </globalParam>\r\n");	
				sb.append("    <serviceNodes>\r\n");
				for(int i=0;i<this.getServiceNodesList().size();i++){
					sb.append(this.getServiceNodesList().get(i));					
				}
				sb.append("    </serviceNodes>\r\n");
				sb.append("    <serviceTransitions>\r\n");
				for(int i=0;i<this.getServiceTransitionList().size();i++){
					sb.append(this.getServiceTransitionList().get(i));	
				}
				sb.append("    </serviceTransitions>\r\n");
				sb.append("    <onErrorNode>"+onErrorNode+"</onErrorNode>\r\n");
			sb.append("  </choreography>\r\n");
		}catch(Exception ex){
			System.out.println(this.getServiceId());
			System.out.println(this.getServiceName());
			ex.printStackTrace();
			return "";
		}
		
		return sb.toString();
	}
}
