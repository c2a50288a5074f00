/*
 * Picks a container to issue a request token from, applying percentage quotas per data-size rule,
 * client channel and business type, and holding back tokens for channels and business types of
 * higher priority. select first measures system capacity from the UDDIManager singleton's
 * containers. It then takes an asynchronous path (getAsynToken) or a synchronous path (quota
 * checks plus getsynToken). Candidate container names come from a matched data rule, or else from
 * crossContainerList, which intersects the channel rule, the business rule and the service's valid
 * containers. A null result means no token was granted.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.BusinessRuleDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ClientDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.DataRuleDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.TokenSelectRuleDomain;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only the body of select that follows the capacity inputs is serialized, on this instance's
 * monitor; the private helpers read and change state held by the UDDIManager singleton.
 */
public class TokenSelector implements ITokenSelector {//线程安全的

	/**
	 * Marker value that a channel or business rule's container list may contain to mean every
	 * container; crossContainerList checks for it.
	 */
	static public String RULE_CONTAINER_ALL = "all";// 表示所有
	/**
	 * Key of the fallback business rule, used when no rule exists for the requested business type.
	 */
	static public String RULE_BUSINESS_OTHER = "other";// 表示其它的业务配置
	

	/**
	 * Returns the token from the chosen container's requestToken, or null when a rule is stopped,
	 * a quota is used up, or no container qualifies. A matching data-size rule always takes
	 * precedence over channel and business rules.
	 */
	public Token select(String serviceId, LinkedList validContainerNameList, ClientDomain client, String businessTypeValue,String dataSizeValue,String soaContainerVersion,boolean enableSupportAsynModen) {	
		UDDIManager uddiManager = UDDIManager.getInstance();
		boolean debug = uddiManager.isDebug();
		if (debug){
			LogMgr.debug(
					getClass(),
					"\r\n======开始选择令牌,传入的参数为::渠道:" + client.getName() + ";交易:"
							+ businessTypeValue + ";数据级别:" + dataSizeValue
							+ ";enableSupportAsynModen：" + enableSupportAsynModen
							+ ";soaContainerVersion:" + soaContainerVersion +";serviceId:"
							+ serviceId + ";validContainerNameList:"
							+ validContainerNameList);
		}
		BusinessRuleDomain bussinessRuleDomain = uddiManager
				.getBusinessRuleDomain();
		DataRuleDomain dataRuleDomain = uddiManager.getDataRuleDomain();

		boolean sysIsAsyn = uddiManager.isAsynMode();// true 表示异步状态 ,系统情况
		int allTokenNum = uddiManager.getTokenRequestParamDomain().getTotalTokenNum();// 总令牌数		
		if (debug)
			LogMgr.debug(getClass(), "======系统是否异步:" + sysIsAsyn + ",系统总令牌数:"
					+ allTokenNum);
		// Read here and used only by the synchronous path's channel reservation.
		Map clientMap = uddiManager.getClientMap();
		String clientName = client.getName();
						
		int containerTokenNum = 0;//系统容器总令牌数			
		int runningTokenNum = 0;//系统所有未被隔离的容量运行令牌和			
		LinkedList ls = uddiManager.getContainerNameList();
		//线程互斥			
		synchronized (this) {			
			// Counting, quota checks and the token request for one call are not interleaved with
			// another call on this same selector.
			int size = ls.size();
			for (int i = 0; i < size; i++) {
				String name = (String) ls.get(i);
				ContainerDomain cd = (ContainerDomain) uddiManager
						.getContainerDomain(name);
				// Invalid and stopped containers add neither capacity nor running tokens to the
				// totals.
				if (!cd.isValid())
					continue;
				if (cd.isStoped())
					continue;
				containerTokenNum = containerTokenNum + cd.getTokenNum();				
				runningTokenNum += cd.getRunningTokenCount();
			}
			// Capacity is the smaller of the configured total and the live containers' sum, e.g.
			// 200 configured vs 150 in containers gives 150; with 40 running, idleTokenNum is 110.
			int totalTokenNum = allTokenNum > containerTokenNum ? containerTokenNum :allTokenNum;
			int idleTokenNum = totalTokenNum - runningTokenNum;//系统当前总体空闲数		
			if (debug){			
				LogMgr.debug(getClass(),"======系统当前处理能力totalTokenNum=allTokenNum["+allTokenNum+"] > containerTokenNum["+containerTokenNum+"] ? containerTokenNum : totalTokenNum="+totalTokenNum);			
				LogMgr.debug(getClass(),"======系统当前总体空闲数idleTokenNum=系统当前总体处理能力["+totalTokenNum+"]-所有未被隔离容器的运行令牌数之和["+runningTokenNum+"]="+idleTokenNum);			
			}
			// The asynchronous path needs both the system mode and the caller's permission; if
			// either is false, the synchronous path runs.
			if (sysIsAsyn && enableSupportAsynModen) {
				if (debug)
					LogMgr.debug(getClass(), "======系统在异步模式并且请求允许异步");		
				// On the asynchronous path a matched data rule is checked only for being stopped;
				// no percentage quota applies.
				TokenSelectRuleDomain dataRule = this.matchDataRule(dataSizeValue, dataRuleDomain);								
				if (dataRule != null) {					
					if (debug)
						LogMgr.debug(getClass(), "======有匹配的数据量级别");
					if (dataRule.isStoped()){
						if (debug) 
							LogMgr.debug(getClass(), "======匹配的数据量级别被隔离了,系统返回无令牌!");
						return null;					
					}
					
					List containerList = dataRule.getContainerList();
					// 求有效容器
					ContainerDomain tokenCd = this.getAsynToken(containerList);					
					// If no container qualifies, execution falls through to the final null without
					// trying the channel and business rules.
					if (tokenCd != null) {
						if (debug)
							LogMgr.debug(getClass(), "======选择到异步容器"
									+ tokenCd.getName());
						// A token from a data rule carries the data rule value and an empty
						// business value; the channel path does the reverse.
						return tokenCd.requestToken(client.getName(),serviceId, "", dataRule.getValue());
					}

				}else {
					if (debug)
						LogMgr.debug(getClass(),"======无匹配的数据量级别,开始通过业务类别和渠道选择令牌...");
					//求出渠道规则匹配
					ClientDomain clientRule = uddiManager.getClientDomain(clientName);
					// A missing channel rule is treated like a stopped one; no quota is checked on
					// this path.
					if (clientRule == null || clientRule.isStoped()){
						if (debug)
							LogMgr.debug(getClass(),"======有匹配的渠道,但是被隔离了,系统返回无令牌!");
						return null;										
					}
					List containerList0 = clientRule.getContainerList();
					
					//求交易匹配
					TokenSelectRuleDomain businessRule = bussinessRuleDomain.getRule(businessTypeValue);
					// Unknown business types share the "other" rule; if that is also absent, no
					// token is issued.
					if (businessRule == null){//没有匹配配置，将按other规则
						businessRule = bussinessRuleDomain.getRule(RULE_BUSINESS_OTHER);
					}
					if (businessRule == null || businessRule.isStoped()){
						if (debug)
							LogMgr.debug(getClass(),"======有匹配的业务类别,但是被隔离了,系统返回无令牌!");					
						return null;										
					}							
					List containerList1 = businessRule.getContainerList();
									
					// The candidates must satisfy the channel rule, the business rule and the
					// service's valid container list together.
					List containerList = this.crossContainerList(containerList0,containerList1,validContainerNameList);
					if (debug){
						LogMgr.debug(getClass(),"======求渠道匹配容器"+containerList0+"和业务类别匹配容器"+containerList1 +"和服务["+serviceId+"]的可用的容器"+validContainerNameList+"的交集,结果为:"+containerList);
					}					
					ContainerDomain tokenCd = this.getAsynToken(containerList);
					if (tokenCd != null) {
						if (debug)
							LogMgr.debug(getClass(), "======选择到容器"+ tokenCd.getName());
						return tokenCd.requestToken(client.getName(),serviceId,businessRule.getValue(), "");						
					}else if (debug){
						LogMgr.debug(getClass(), "======无可用异步令牌");
					}
				}

			}else {
				if (debug)
					LogMgr.debug(getClass(), "======请求同步选择令牌开始");
				//求出数据量匹配
				TokenSelectRuleDomain dataRule = this.matchDataRule(dataSizeValue, dataRuleDomain);
				
				if (dataRule != null) {				
					// A percentage quota of capacity, rounded half up: capacity 150 with a 20%
					// rule gives 30; if 30 are already running, the result is null.
					int dataTotalTokenNum = this.formatDouble4S5R(totalTokenNum * (double)dataRule.getTokenNum() / 100);
					if (debug)
						LogMgr.debug(getClass(), "======有匹配的数据量级别,dataTotalTokenNum为:"+dataTotalTokenNum);
					
					if (dataRule.isStoped() || (dataTotalTokenNum - dataRule.getRunningTokenCount()) <= 0){
						if (debug)
							LogMgr.debug(getClass(),"======匹配的数据量级别被隔离了或者dataTotalTokenNum["+dataTotalTokenNum+"] - dataRule.getRunningTokenCount()["+dataRule.getRunningTokenCount() +"] > 0,系统返回无令牌!");
						return null;									
					}
					List containerList = dataRule.getContainerList();
					// 求容器
					ContainerDomain tokenCd = this.getsynToken(containerList);
					if (tokenCd != null) {
						if (debug)
							LogMgr.debug(getClass(), "======选择到容器"
									+ tokenCd.getName());
						return tokenCd.requestToken(client.getName(),serviceId, "", dataRule.getValue());
					}

				}else {
					if (debug)
						LogMgr.debug(getClass(),"======无匹配的数据量级别,开始通过业务类别和渠道选择令牌...");
					//求出渠道规则匹配
					ClientDomain clientRule = uddiManager.getClientDomain(clientName);
					if (clientRule == null)
						return null;
					// Channel quota, e.g. capacity 100 at 30% gives 30 tokens for this channel.
					int clientTotalTokenNum = this.formatDouble4S5R(totalTokenNum * (double)clientRule.getTokenNum() / 100);
					if (debug)
						LogMgr.debug(getClass(),"======有匹配的渠道,clientTotalTokenNum= totalTokenNum * clientRule.getTokenNum() / 100="+clientTotalTokenNum + "======RunningTokenCount="+clientRule.getRunningTokenCount());					
					if (clientRule == null || clientRule.isStoped() || (clientTotalTokenNum - clientRule.getRunningTokenCount()) <= 0){
						if (debug)
							LogMgr.debug(getClass(),"======有匹配的渠道,但是被隔离了或者(clientTotalTokenNum - clientRule.getRunningTokenCount()["+clientRule.getRunningTokenCount()+"] <= 0),系统返回无令牌!");
						return null;					
					}
					List containerList0 = clientRule.getContainerList();
					//求交易匹配
					TokenSelectRuleDomain businessRule = bussinessRuleDomain.getRule(businessTypeValue);
					if (businessRule == null){//没有匹配配置，将按other规则
						businessRule = bussinessRuleDomain.getRule(RULE_BUSINESS_OTHER);
					}
					if (businessRule == null || businessRule.isStoped()){
						if (debug)
							LogMgr.debug(getClass(),"======有匹配的业务类别,但是被隔离了,系统返回无令牌!");										
						return null;					
					}		
					// Business quota is computed the same way, as a percentage of current
					// capacity.
					int businessTotalTokenNum = this.formatDouble4S5R(totalTokenNum * (double)businessRule.getTokenNum() / 100);
					
					if (debug)
						LogMgr.debug(getClass(),"======businessTotalTokenNum = totalTokenNum["+ totalTokenNum+"] * businessRule.getTokenNum() / 100="+businessTotalTokenNum + "======RunningTokenCount="+businessRule.getRunningTokenCount());															
					if ((businessTotalTokenNum - businessRule.getRunningTokenCount()) <= 0){
						if (debug)
							LogMgr.debug(getClass(),"======有匹配的业务类别,但是! (businessTotalTokenNum - businessRule.getRunningTokenCount()["+businessRule.getRunningTokenCount()+"] > 0)!" +
									"businessTotalTokenNum为:"+businessTotalTokenNum+",系统返回无令牌!");										
						return null;					
					}				
					List containerList1 = businessRule.getContainerList();								
					List containerList = this.crossContainerList(containerList0,containerList1,validContainerNameList);
					if (debug){
						LogMgr.debug(getClass(),"======求渠道匹配容器"+containerList0+"和业务类别匹配容器"+containerList1 +"和服务["+serviceId+"]的可用的容器"+validContainerNameList+"的交集,结果为:"+containerList);
					}	
					// The container is chosen before the reservation checks; if those checks fail,
					// no token is requested, but getsynToken has already moved that container to
					// the end of the manager's list.
					ContainerDomain tokenCd = this.getsynToken(containerList);
					if (tokenCd == null){
						if (debug)
							LogMgr.debug(getClass(),"======无同步可用令牌,containerList:"+containerList);										
						return null;					
					}  
					
					// Tokens held back for idle channels of higher priority.
					int cReservedTokenNum = getClientPriorityTokenNum(clientMap,clientRule,totalTokenNum);
					
					// Example: 50 idle, 15 reserved gives 35. With a channel quota of 30 and 10
					// running, idleClient is 20, so remainTokenNum becomes 20.
					int remainTokenNum = idleTokenNum - cReservedTokenNum ;	
					if (debug)
						LogMgr.debug(getClass(),"======计算除去优先级高的令牌后还剩多少令牌remainTokenNum = idleTokenNum["+idleTokenNum+"] - cReservedTokenNum["+cReservedTokenNum+"]="+remainTokenNum);
					if (remainTokenNum <= 0){
						if (debug)
							LogMgr.debug(getClass(),"======计算除去优先级高的令牌后还剩令牌<=0,系统返回无令牌!");										
						return null;					
					}else { 
						int idleClient = clientTotalTokenNum - clientRule.getRunningTokenCount();
						remainTokenNum = remainTokenNum < idleClient ? remainTokenNum : idleClient;
						if (debug)
							LogMgr.debug(getClass(),"======idleClient["+idleClient+"],remainTokenNum = remainTokenNum < idleClient ? remainTokenNum : idleClient="+remainTokenNum);
					}			
					// The channel's minimum percentage is passed so that business reservations are
					// scaled within the channel's share.
					int bReservedTokenNum = getBusinessPriorityTokenNum(bussinessRuleDomain,businessRule,clientRule.getMinTokenNum(),totalTokenNum);
					if (debug)
						LogMgr.debug(getClass(),"======计算业务优先级bReservedTokenNum="+ bReservedTokenNum);
					// Continuing the example, a business reservation of 5 leaves 15 > 0, so the
					// token is requested.
					if (remainTokenNum - bReservedTokenNum <= 0) {
						if (debug)
							LogMgr.debug(getClass(),"======remainTokenNum["+remainTokenNum+"] - bReservedTokenNum["+bReservedTokenNum+"] <= 0,系统返回无令牌!");										
						return null;					
					}else {
						if (debug)
							LogMgr.debug(getClass(), "======选择到容器"+ tokenCd.getName());
						
						return tokenCd.requestToken(client.getName(),serviceId,businessRule.getValue(), "");						
					}					
								
				}
			}
		}
				
		// Reached only when the asynchronous path finds no container.
		return null;	
	} 
	
	
	
	/**
	 * 计算比当前渠道优先级高的渠道中剩余未使用资源总数
	 * @param clientMap
	 * @param clientRule
	 * @param totalTokenNum
	 * @return
	 */
	private int getClientPriorityTokenNum(Map clientMap,ClientDomain clientRule,int totalTokenNum){
		// A smaller number means a higher priority: only channels whose priority is strictly below
		// this one reserve tokens. Channels of equal priority reserve none.
		int priority = clientRule.getPriority();//渠道优先级
		Iterator i = null;
		//当前查看：所有高优先级渠道有效配置令牌数 - 所有高优先级渠道正在使用的令牌数
		double reservedTokenNum = 0;
		ClientDomain client = null;
		for (i=clientMap.keySet().iterator();i.hasNext();){
			client = (ClientDomain)clientMap.get(i.next());
			if (client.isStoped())
				continue;
			if (client.getPriority() >= priority)
				continue;
			// Example: capacity 100, a higher channel at 40% with 25 running is idle 15. Its
			// minimum of 20% gives reserved 20, so the smaller value, 15, is added. A channel with
			// no idle tokens adds nothing.
			double idle = formatDouble4S5R(totalTokenNum *(double)client.getTokenNum() / 100 ) - (double)client.getRunningTokenCount(); 
			if (idle <=0){
				continue;
			}
			double reserved =  formatDouble4S5R(totalTokenNum * (double)client.getMinTokenNum() / 100);
			if (idle < reserved){
				reservedTokenNum += idle;
			}else {
				reservedTokenNum += reserved;
			}			
		}		
		// The sum is truncated toward zero, though each term is already a whole number.
		return new Double(reservedTokenNum).intValue();		
	}	
	
	/**
	 * 计算比当前交易优先级高的交易中剩余未使用资源总数
	 * @param businessRule
	 * @param totalTokenNum
	 * @return
	 */
	private int getBusinessPriorityTokenNum(BusinessRuleDomain bussinessRuleDomain,TokenSelectRuleDomain businessRule,int clientTokenNum,int totalTokenNum){		
		Map ruleMap = bussinessRuleDomain.getRuleMap();
		// As with channels, only business rules with a strictly smaller priority number reserve
		// tokens.
		int priority = businessRule.getPriority();//交易优先级
		Iterator i = null;
		//所有高优先级交易有效配置令牌数 - 所有高优先级交易正在使用的令牌数
		double reservedTokenNum = 0;
		TokenSelectRuleDomain rule = null;
		for (i=ruleMap.keySet().iterator();i.hasNext();){
			rule = (TokenSelectRuleDomain)ruleMap.get(i.next());
			if (rule.isStoped())
				continue;
			if (rule.getPriority() >= priority)
				continue;
			double idle = (double)formatDouble4S5R(totalTokenNum * (double)rule.getTokenNum() /100) - (double)rule.getRunningTokenCount();
			// The reservation is a percentage of a percentage: capacity 200, channel minimum 10
			// and rule minimum 50 give 200*10*50/10000 = 10 tokens, capped by the rule's idle
			// count.
			double reserved = formatDouble4S5R(totalTokenNum*(double)clientTokenNum * (double)rule.getMinTokenNum() / 10000);
			if (idle <= 0){
				continue;
			}
			if (idle < reserved){
				reservedTokenNum += idle;
			}else {
				reservedTokenNum += reserved;
			}		
		}	
		return new Double(reservedTokenNum).intValue();	
	}	
	
		
	
	/**
	 * 含有隔离信息
	 * @param containerList
	 * @return
	 */
	private ContainerDomain getsynTokenWithIso(List containerList) {
		// A null or empty candidate list yields no container.
		if (containerList == null || containerList.isEmpty())
			return null;
		ContainerDomain tokenCd = null;
		
		// 最小行对列尝试申请
		double f = 1000;
		// Walks the manager's global container order, not the candidate list's order, so ties on
		// load go to the container earlier in that global list.
		LinkedList ls = UDDIManager.getInstance().getContainerNameList();
		int size = ls.size();
		for (int i = 0; i < size; i++) {
			String name = (String) ls.get(i);	
			
			// Isolated containers are skipped here, in addition to the stopped, tokenless and
			// invalid checks below.
			if (containerList.contains(name) && !UDDIManager.getInstance().isIsolationContainer(name)) {
				ContainerDomain cd = (ContainerDomain) UDDIManager.getInstance().getContainerDomain(name);
				if (cd.isStoped())
					continue;
				if (!cd.hasToken() || !cd.isValid())
					continue;				
				// Only containers with a queue length of zero or less qualify for synchronous
				// work.
				if (cd.getAsynQueueLength() > 0)
					continue;
				double runningSize = cd.getRunningTokenCount();
				double tokenNum = cd.getTokenNum();
				// Load in thousandths, e.g. 3 running of 10 gives 300. Selection needs a value
				// strictly below the starting 1000, so a full container is never picked. With zero
				// tokens the ratio is infinite or NaN, so that container is also never picked.
				double f1 = (runningSize * 1000) / tokenNum;
				if (f1 < f) {
					f = f1;
					tokenCd = cd;
				}
			}
		}
		if (tokenCd != null){
			// Moving the winner to the end of the global list makes later ties favour other
			// containers, spreading load round-robin.
			UDDIManager.getInstance().rollingContainerNameToLast(tokenCd.getName());
		}		
		return tokenCd;
	}
	
	/**
	 * The synchronous path always applies the isolation filter.
	 */
	private ContainerDomain getsynToken(List containerList){	
		return getsynTokenWithIso(containerList);		
	} 
	
	/**
	 * 获取异步同步令牌
	 * 
	 * @param containerList
	 * @return
	 */
	private ContainerDomain getAsynToken(List containerList) {
		// Prefers the least-loaded container with an empty asynchronous queue, ratio below 1.
		// Otherwise returns the container with the shortest non-empty queue.
		if (containerList == null || containerList.isEmpty())
			return null;
		ContainerDomain asynTokenCd = null;
		ContainerDomain tokenCd = null;
		int asynQueueLength = 0;
		// 最小行对列尝试申请
		double min = 1;
		// 根据自己写的容器配置情况找到当前该文件配置的容器名称,并且在有效性内的.
		for (Iterator i = containerList.iterator(); i.hasNext();) {
			String name = (String) i.next();		
			ContainerDomain cd = (ContainerDomain) UDDIManager.getInstance().getContainerDomain(name);
			if (cd.isStoped())
				continue;
			if (cd.isOnlySynMode())
				continue;
			//同步执行优先，令牌标识同步异步分开
			if (!cd.isValid())
				continue;
			// A container whose running count has reached its token count is not taken here, and
			// does not count as a queue candidate either.
			if (cd.getAsynQueueLength() == 0) {
				double runningSize = cd.getRunningTokenCount();
				double tokenNum = cd.getTokenNum();
				if ((runningSize / tokenNum) < min) {
					min = runningSize / tokenNum;
					tokenCd = cd;
				}
			} else {
				// Queue candidates are recorded only while no empty-queue container has been
				// found. A later empty-queue winner still overrides them at the return.
				if (tokenCd == null) {
					// A recorded length of zero means nothing has been recorded yet, so the first
					// queued container is always taken.
					if (asynQueueLength == 0	|| (cd.getAsynQueueLength() < asynQueueLength)) {
						asynTokenCd = cd;
						asynQueueLength = cd.getAsynQueueLength();
					}
				}
			}

		}
		if (tokenCd != null)
			return tokenCd;
		return asynTokenCd;
	}
	
	/**
	 * 解析数据级别,10-20
	 * 
	 * @param dataParam
	 * @return
	 */
	private TokenSelectRuleDomain matchDataRule(String dataParam, DataRuleDomain dataRuleDomain) {

		if (dataRuleDomain == null)
			return null;
		// A blank data size means no data rule applies, and the channel and business rules decide.
		if (StringUtil.isNullString(dataParam))
			return null;
		// A non-numeric value throws NumberFormatException from the Double constructor.
		double data = new Double(dataParam).doubleValue();

		Map dataRuleMap = dataRuleDomain.getRuleMap();		
		Set key = dataRuleMap.keySet();

		TokenSelectRuleDomain ruleDomain = null;
		for (Iterator i = key.iterator(); i.hasNext();) {
			String datas = (String) i.next();
			// Keys look like "10-20". "50" has only a minimum and an unbounded maximum. "-20"
			// splits into an empty minimum, read as 0, and a maximum of 20.
			String[] dataLevel = datas.split("-");
			double min = 0;
			double max = 100000000000000000000D;
			if (dataLevel.length < 2) {
				min = StringUtil.isNullString(dataLevel[0])?0:new Double(dataLevel[0]).doubleValue();
			} else {
				min = StringUtil.isNullString(dataLevel[0])?0:new Double(dataLevel[0]).doubleValue();
				max = StringUtil.isNullString(dataLevel[1])?max:new Double(dataLevel[1]).doubleValue();			
			}
			// The lower bound is inclusive and the upper bound exclusive, so a value on a shared
			// edge matches the higher range; the first match in map iteration order wins.
			if (data < max && data >= min) {
				ruleDomain = (TokenSelectRuleDomain) dataRuleMap.get(datas);
				break;
			}
		}
		return ruleDomain;
	}
	

	
	private List crossContainerList(List containerList0,List containerList1,List ls){
		List resultList = new ArrayList();		
		// Any null or empty input makes the intersection empty, so the caller finds no container.
		if (containerList0 == null || containerList0.isEmpty() || 
		    containerList1 == null || containerList1.isEmpty() ||
		    ls == null || ls.isEmpty()){
			LogMgr.debug(getClass(),"======容器交集为空,无令牌!");
			return resultList;
		}
		List temp = null; 
		boolean clientIsAll = containerList0.contains(RULE_CONTAINER_ALL);		
		boolean businessIsAll = containerList1.contains(RULE_CONTAINER_ALL);		
		// When both rules allow all containers, the service's valid list itself is returned, not a
		// new list, and blank names in it are not filtered.
		if (clientIsAll && businessIsAll) { 
			return ls;
		}else if(!clientIsAll && !businessIsAll) {
			for(Iterator iterator=containerList0.iterator(); iterator.hasNext();){
				String name=(String)iterator.next();	
				if (StringUtil.isNullString(name))
					continue;				
				if (containerList1.contains(name) && ls.contains(name)){
					resultList.add(name);
				}
			}	
		}else {
			// Exactly one rule uses the marker here, so the other rule's list is filtered by the
			// service's valid list.
			if (clientIsAll && !businessIsAll) 
				temp = containerList1;
			if (!clientIsAll && businessIsAll) 
				temp = containerList0;					
			for(Iterator iterator=temp.iterator(); iterator.hasNext();){
				String name=(String)iterator.next();
				if (StringUtil.isNullString(name))
					continue;				
				if (ls.contains(name)){
					resultList.add(name);
				}
			}	
		}				
		return resultList;			
	}
	
	/**
	 * Rounds half up to an int, e.g. 7 * 50 / 100 = 3.5 becomes 4. Because BigDecimal(double)
	 * keeps the exact binary value, a result just below .5 in binary rounds down.
	 */
	private int formatDouble4S5R(double d){
		return new BigDecimal(d).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}
	

}
