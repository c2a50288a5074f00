package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ClientDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;

import java.util.LinkedList;

// this token selector selects token according to inturn arithmetic<br>
// that is using the container that is use rate is least,however the rate may be same 
public class TokenSelectorOfInTurnArithmetic implements ITokenSelector {
	/**
	 * Picks the valid, running container with the lowest ratio of running to total tokens, and
	 * borrows a token from it with empty rule values.
	 */
	@Override
	public Token select(String serviceId, LinkedList validContainerNameList, ClientDomain client,
			String businessTypeValue, String dataSizeValue,String soaContainerVersion,boolean enableSupportAsynMode) {
		LinkedList ls = validContainerNameList;
		// Starting at 1 skips full containers, e.g. 4 of 4 running gives 1.0, which is not below
		// 1. On ties the earliest container in the list wins.
		double min = 1;
		ContainerDomain find = null;
		// 加锁
		synchronized(this) {
			for (int i = 0; i < ls.size(); i++) {
				String name = (String) ls.get(i);
				//取得此容器
				ContainerDomain cd = UDDIManager.getInstance()
						.getContainerDomain(name);
				//如果此容器无效
				if (!cd.isValid()) {
					continue;
				}else if(cd.isStoped()){//已经停机
					continue;
				}else if(!cd.hasToken()){//此容器没有令牌
					continue;
				}
				//取得当前目标容器正在运行的令牌数量
				double runningTokenCount = (double) cd.getRunningTokenCount();
				//取得当前目标容器最大可以分发的令牌数量
				double tokenNum = (double) cd.getTokenNum();
				//取得当前目标容器的使用率
				double temp = runningTokenCount / tokenNum;
				//如果当前目标容器的使用率比所记录的最小使用率小
				if (temp < min) {
					// 记录最小使用率
					min = temp;
					// 记录当前容器
					find = cd;
					// A ratio of 0 cannot be beaten, so the scan stops early.
					if(min==0){
						break;
					}
				}
			}
			if (find != null) {
				//从最小使用率的容器中申请令牌
				return find.requestToken(client.getName(), serviceId,"","");
			} else {
				return null;
			}
		}
	}
}
