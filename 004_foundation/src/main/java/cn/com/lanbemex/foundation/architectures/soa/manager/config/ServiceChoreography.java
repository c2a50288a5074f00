/*
 * Models a service choreography as a directed graph, with ChoreographyNode objects as vertices and
 * ChoreographyTransition objects as edges, plus global parameters and an error node. The string
 * constructor parses the serviceNodes, globalParam and serviceTransitions sections, then does
 * three steps in order: it links each transition to its node objects, builds nodeOutEdgesMap from
 * node id to outgoing transitions, and resolves onErrorNode. Each step needs the lists built
 * before it. The traversal methods read only that map, so list changes made through setters are
 * not seen until a new map is given to setNodeOutEdgesMap. The ids start and end are pseudo-nodes
 * with no ChoreographyNode object.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.config;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Title: 服务编排</p>
 *
 * <p>Description: 服务编排</p>
 */

public class ServiceChoreography implements java.io.Serializable
{
	/**
	 * 服务的ID
	 */
	private String serviceId;

	/**
	 * 服务的名称
	 */
	private String serviceName;

	/**
	 * 过程的全局参数列表
	 */
	private ArrayList globalParamList;

	/**
	 * 服务节点列表
	 */
	private ArrayList serviceNodesList;

	/**
	 * 发生错误时需要转向的节点
	 */
	private String onErrorNode;

	/*
	 * 服务跳转列表
	 */
	private ArrayList serviceTransitionList;

	/**
	 * 结点以此为开始节点的边（转移Transition）的映射。
	 * 以结点ID为关键字，以以此结点为开始节点的ArrayList<ChoreographyTransition>为内容的MAP
	 */
	private HashMap nodeOutEdgesMap;

	/**
	 * onErrorNode对应的ChoreographyNode
	 */
	private ChoreographyNode onErrorChoreographyNode;

	/**
	 * 是否为系统级任务
	 */
	private boolean systemLevel;

	public ServiceChoreography()
	{

	}

	public ServiceChoreography(String servieChoreographyStr)
	{
		// serviceId, serviceName, onErrorNode and the three section elements are read without null
		// checks, so each must be present in the string.
		this.setServiceId(XmlUtil.getFirstElementNode(servieChoreographyStr,"serviceId").getValueStr());
		this.setServiceName(XmlUtil.getFirstElementNode(servieChoreographyStr,"serviceName").getValueStr());
		this.setOnErrorNode(XmlUtil.getFirstElementNode(servieChoreographyStr,"onErrorNode").getValueStr());

		String nodeListStr = XmlUtil.getFirstElementNode(servieChoreographyStr,"serviceNodes").getValueStr();

		// node elements are searched only in the inner text of serviceNodes.
		XmlNode[] nodeNodes = XmlUtil.getElementNodeList(nodeListStr,"node");

		ArrayList nList = new ArrayList();

		if(nodeNodes!=null)
		{
			for(int i=0;i<nodeNodes.length;i++)
			{
				nList.add(new ChoreographyNode(nodeNodes[i].getNodeStr()));
			}
		}

		this.setServiceNodesList(nList);

		String globalParamListStr = XmlUtil.getFirstElementNode(servieChoreographyStr,"globalParam").getValueStr();

		// param elements are searched only inside globalParam, which keeps the param mappings
		// nested in transitions out of the global list.
		XmlNode[] globalParamNodes = XmlUtil.getElementNodeList(globalParamListStr,"param");

		ArrayList gList = new ArrayList();

		if(globalParamNodes!=null)
		{
			for(int i=0;i<globalParamNodes.length;i++)
			{
				gList.add(new ChoreographyParam(globalParamNodes[i].getNodeStr()));
			}
		}

		this.setGlobalParamList(gList);

		String transitionListStr = XmlUtil.getFirstElementNode(servieChoreographyStr,"serviceTransitions").getValueStr();

		// transition elements are likewise searched only inside serviceTransitions.
		XmlNode[] transitionNodes = XmlUtil.getElementNodeList(transitionListStr,"transition");

		ArrayList tList = new ArrayList();

		if(transitionNodes!=null)
		{
			for(int i=0;i<transitionNodes.length;i++)
			{
				tList.add(new ChoreographyTransition(transitionNodes[i].getNodeStr()));
			}
		}

		this.setServiceTransitionList(tList);
		// 连接图结点和图边
		this.setChoreographyNodeToTransition();
		// 生成图的邻接表
		this.nodeOutEdgesMap = buildOutEdgesMap();
		// 设置onErrorNode对应的ChoreographyNode
		this.setOnErrorChoreographyNode(this.getChoreographyNodeById(onErrorNode));
	}


	/**
	 * 根据节点ID返回相对的节点，如果该节点不存在，返回null
	 */
	public ChoreographyNode getChoreographyNodeById(String nodeId)
	{
		// start and end never map to a ChoreographyNode, and returning early skips the debug
		// message for them. Transitions from start or to end therefore keep a null node reference.
		if ( "start".equals(nodeId) )
		{
			return null;
		}
		if ( "end".equals(nodeId) )
		{
			return null;
		}

		// The search is linear by id and the first match wins, so a duplicate id hides later
		// nodes. A null nodeId matches nothing and falls through to the log and null.
		for ( int i = 0; i < this.serviceNodesList.size(); i++ )
		{
			ChoreographyNode choreographyNode = (ChoreographyNode)this.serviceNodesList.get(i);
			if ( choreographyNode.getId().equals(nodeId))
			{
				return choreographyNode;
			}
		}

		// An unknown id is only logged at debug level, and callers receive null.
		LogMgr.debug(this.getClass(), "找不到ChoreographyNode["+nodeId+"]!");

		return null;
	}

	/**
	 * 设置转移（Transition）引用的图节点
	 */
	private void setChoreographyNodeToTransition()
	{
		// This must run after both lists are set. Each transition gets references to the same
		// objects held in serviceNodesList.
		for ( int i = 0; i < this.serviceTransitionList.size(); i++ )
		{
			ChoreographyTransition choreographyTransition = (ChoreographyTransition)this.serviceTransitionList.get(i);
			choreographyTransition.setFromChoreographyNode(this.getChoreographyNodeById(choreographyTransition.getFromNode()));
			choreographyTransition.setToChoreographyNode(this.getChoreographyNodeById(choreographyTransition.getToNode()));
		}
	}

	/**
	 * 构造结点到以此结点为起点的转移（Transition）集合的映射表
	 */
	private HashMap buildOutEdgesMap()
	{
		// 结点以此为开始节点的边（转移Transition）的映射
		// 以结点ID为关键字，以以此结点为开始节点的ArrayList<ChoreographyTransition>为内容的MAP
		HashMap map = new HashMap();

		// 加入以[开始]结点为起点的转移（Transition）集合
		map.put("start", getNodeOutEdges("start"));

		// 再逐个加入以以此为其他结点起点的转移（Transition）集合
		for ( int i = 0; i < serviceNodesList.size(); i++ )
		{
			// Keys are only start and the ids of real nodes, so end gets no entry and
			// getNextTransitions returns null for it. A duplicate node id overwrites its entry
			// with an equal list.
			ChoreographyNode choreographyNode = (ChoreographyNode)serviceNodesList.get(i);
			String nodeId = choreographyNode.getId();

			map.put(nodeId, getNodeOutEdges(nodeId));
		}

		return map;
	}

	/**
	 * 返回此结点为起点的转移（Transition）集合
	 */
	private ArrayList getNodeOutEdges(String nodeId)
	{
		// A fresh list is built for each node by scanning every transition. For example, 10 nodes
		// and 20 transitions mean 11 scans of 20, counting start.
		ArrayList al = new ArrayList();

		for (int i = 0; i < serviceTransitionList.size(); i++)
		{
			// Every transition's fromNode must be non-null because equals is called on it. Each
			// list keeps the order of serviceTransitionList.
			ChoreographyTransition choreographyTransition = (ChoreographyTransition)serviceTransitionList.get(i);
			// 只将以此结点为起点的转移（Transition）加入集合
			if ( choreographyTransition.getFromNode().equals(nodeId))
			{
				al.add(choreographyTransition);
			}
		}

		return al;
	}

	/**
	 * 判断该ID为的服务是否存在
	 */
	public boolean existsService(String serviceId)
	{
		// This checks the service each node invokes, not the node ids, and returns true when at
		// least one node uses the given service.
		if(serviceNodesList!=null)
		{
			for(int i=0;i<serviceNodesList.size();i++)
			{
				ChoreographyNode choreographyNode = (ChoreographyNode)serviceNodesList.get(i);

				if(choreographyNode.getServiceId().equals(serviceId))
				{
					return true;
				}
			}

			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 设置服务的ID
	 */
	public void setServiceId(String serviceId)
	{
		this.serviceId = serviceId;
	}

	/**
	 * 设置服务的名称
	 */
	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	/**
	 * 设置过程的全局参数列表
	 */
	public void setGlobalParamList(ArrayList globalParamList)
	{
		this.globalParamList = globalParamList;
	}

	/**
	 * 设置服务节点列表
	 */
	public void setServiceNodesList(ArrayList serviceNodesList)
	{
		this.serviceNodesList = serviceNodesList;
	}

	/**
	 * 设置发生错误时需要转向的节点
	 */
	public void setOnErrorNode(String onErrorNode)
	{
		this.onErrorNode = onErrorNode;
	}

	/*
	 * 设置服务跳转列表
	 */
	public void setServiceTransitionList(ArrayList serviceTransitionList)
	{
		this.serviceTransitionList = serviceTransitionList;
	}

	/**
	 * 设置结点以此为开始节点的边（转移Transition）的映射表
	 */
	public void setNodeOutEdgesMap(HashMap nodeOutEdgesMap)
	{
		this.nodeOutEdgesMap = nodeOutEdgesMap;
	}

	/**
	 * 设置onErrorNode对应的ChoreographyNode
	 */
	public void setOnErrorChoreographyNode(ChoreographyNode onErrorChoreographyNode)
	{
		this.onErrorChoreographyNode = onErrorChoreographyNode;
	}

	/**
	 * 设置是否为系统级任务
	 */
	public void setSystemLevel(boolean systemLevel)
	{
		this.systemLevel = systemLevel;
	}

	/**
	 * 获取服务的ID
	 */
	public String getServiceId()
	{
		return serviceId;
	}

	/**
	 * 获取服务的名称
	 */
	public String getServiceName()
	{
		return serviceName;
	}

	/**
	 * 获取过程的全局参数列表
	 */
	public ArrayList getGlobalParamList()
	{
		return globalParamList;
	}

	/**
	 * 获取服务节点列表
	 */
	public ArrayList getServiceNodesList()
	{
		return serviceNodesList;
	}

	/**
	 * 获取发生错误时需要转向的节点
	 */
	public String getOnErrorNode()
	{
		return onErrorNode;
	}

	/**
	 * 获取服务跳转列表
	 */
	public ArrayList getServiceTransitionList()
	{
		return serviceTransitionList;
	}

	/**
	 * 获取结点以此为开始节点的边（转移Transition）的映射表
	 */
	public HashMap getNodeOutEdgesMap()
	{
		return nodeOutEdgesMap;
	}

	/**
	 * 获取onErrorNode对应的ChoreographyNode
	 */
	public ChoreographyNode getOnErrorChoreographyNode()
	{
		return onErrorChoreographyNode;
	}

	/**
	 * 获取是否为系统级任务
	 */
	public boolean isSystemLevel()
	{
		return systemLevel;
	}

	/**
	 * 返回从此节点开始的下一组转移（Transition）
	 */
	public ArrayList getNextTransitions(String nodeId)
	{
		// Returns the list held in the map itself, so a caller's changes alter the graph. An
		// unknown id or end gives null.
		return (ArrayList)nodeOutEdgesMap.get(nodeId);
	}

	/**
	 * 返回从此节点开始的onError转移（Transition）
	 */
	public ChoreographyTransition getOnErrorChoreographyTransition(String nodeId)
	{
		// The first onError transition in list order is returned. The result is null when the node
		// has none or is not a key.
		ArrayList transitionList = (ArrayList)nodeOutEdgesMap.get(nodeId);

		if(transitionList!=null)
		{
			for(int i=0;i<transitionList.size();i++)
			{
				ChoreographyTransition choreographyTransition = (ChoreographyTransition)transitionList.get(i);

				if(choreographyTransition.isOnErrorTransition())
				{
					return choreographyTransition;
				}
			}
		}

		return null;
	}

	/**
	 * 是否存在下一组转移。
	 */
	public boolean hasNextTransitions(String nodeId)
	{
		// A missing entry and an empty list are treated alike: end and a node with no outgoing
		// edges both give false.
		ArrayList nextTransitions = getNextTransitions(nodeId);
		if ( nextTransitions!=null && nextTransitions.size()>0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * systemLevel, the map and the resolved node references are not written. Parsing the output
	 * rebuilds the map and references, and systemLevel stays false.
	 */
	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("  <choreography>\r\n");

		strBuf.append("    <serviceId>").append(serviceId).append("</serviceId>\r\n");
		strBuf.append("    <serviceName>").append(serviceName).append("</serviceName>\r\n");

		strBuf.append("    <globalParam>\r\n");

		// All three lists must be non-null here. Each element's own toString supplies its indented
		// XML.
		for(int i=0;i<this.getGlobalParamList().size();i++)
		{
			strBuf.append(this.getGlobalParamList().get(i));
		}
		strBuf.append("    </globalParam>\r\n");

		strBuf.append("    <serviceNodes>\r\n");

		for(int i=0;i<this.getServiceNodesList().size();i++)
		{
			strBuf.append(this.getServiceNodesList().get(i));
		}
		strBuf.append("    </serviceNodes>\r\n");

		strBuf.append("    <serviceTransitions>\r\n");

		for(int i=0;i<this.getServiceTransitionList().size();i++)
		{
			strBuf.append(this.getServiceTransitionList().get(i));
		}
		strBuf.append("    </serviceTransitions>\r\n");

		strBuf.append("    <onErrorNode>").append(onErrorNode).append("</onErrorNode>\r\n");

		strBuf.append("  </choreography>\r\n");

		return strBuf.toString();
	}
}
