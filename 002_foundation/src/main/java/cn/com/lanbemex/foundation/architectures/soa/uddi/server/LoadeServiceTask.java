/*
 * Loads the list of service IDs that a SOA container exposes, and records the container's state
 * from the reply. run takes a ContainerDomain, builds a HashMap request, serializes it with
 * SysUtil and sends it to the container as the SoaServiceUDDILoad command through SctpClient. The
 * reply is decoded back into a HashMap, and its version, service ID list and optional monitor port
 * are passed to the container, UDDIManager and MonitorServerPersist, in that order. A failed call,
 * or any exception while handling the reply, marks the container invalid.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.server.MonitorServerPersist;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 加载服务线程,即通过和SOA容器通信获得服务ID列表<br>
 * 并设置SOA容器的版本,同时根据返回的数据校验服务的准确性
 * 
 */
public class LoadeServiceTask extends AbstractTask {
	private static final long serialVersionUID = -5822743059813400735L;

	/**
	 * Nothing to clear: the task keeps no fields, and all its input comes through run's argument.
	 */
	@Override
	public void reset() {
	}

	@Override
	public void run(Object obj) {
		// 检查参数
		if (!(obj instanceof ContainerDomain)) {
			// Any other argument, including null, ends the task without touching any state.
			return;
		}
		// 取得当前参数对应容器
		ContainerDomain cd = (ContainerDomain) obj;
		// 如果已经停机,则返回,表示该容器可能已经停机,不需要继续加载服务
		if (cd.isStoped()) {
			return;
		}
		// 准备请求参数
		HashMap map = new HashMap();
		map.put("uddiRegistedContainerName", cd.getName());
		// when uddi is main arch,report to container the information of main site and backup site uddi
		if(UDDIManager.getInstance().isMainUDDIServer()){
			map.put("mainUddiServerIP", UDDIManager.getInstance().getUddiServerIp());
			map.put("mainUddiServerPort", UDDIManager.getInstance().getUddiServerPort() + "");
			map.put("mainUddiServerPassword", UDDIManager.getInstance().getUddiServerPassword() + "");
			// token num
			map.put("tokenNum", cd.getTokenNum() + "");
			map.put("currentTokenNum", cd.getRunningTokenCount() + "");
			map.put("asynMode",UDDIManager.getInstance().isAsynMode()+"");
			map.put("uddiServerIpBackup", UDDIManager.getInstance().getUddiServerIpBackup());
			map.put("uddiServerPortBackup", UDDIManager.getInstance().getUddiServerPortBackup() + "");
			map.put("uddiServerPasswordBackup", UDDIManager.getInstance().getUddiServerPasswordBackup());
			map.put("backupUDDIServerIsValid", UDDIManager.getInstance().isBackupUDDIServerIsValid()+ "");
		}
		byte[] requestData = null;
		try {
			// If serialization throws, the stack trace is printed and the send still goes ahead
			// with requestData left null.
			requestData = SysUtil.objectToByte(map);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// 向SOA容器发送请求加载服务ID列表
		CommandHandleResult chr = SctpClient.execute(cd.getIp(), cd.getPort(),
				cd.getPassword(), "SoaServiceUDDILoad", requestData);
		if (chr.isSuccess()) {// 成功从SOA容器中加载服务ID
			LogMgr.debug(this.getClass(), "从SOA容器[name:" + cd.getName()
					+ ",ip:" + cd.getIp() + ",port:" + cd.getPort()
					+ "]加载公开的服务ID列表成功!");
			try {
				HashMap response = (HashMap) SysUtil
						.byteToObject(chr.getResult());
				// 设置SOA容器的版本
				String version = (String) response.get("soaContainerVersion");
				// The version is set before the later steps, so it stays set even if one of those
				// steps then throws.
				cd.setVersion(version);
				// 注册列表中的服务ID
				ArrayList serviceIdList = (ArrayList) response
						.get("serviceIdList");
				// The container's service list is read only after this registration, so the list
				// handed to delValidateService already includes the IDs just reported.
				UDDIManager.getInstance().registerServiceIdList(cd.getName(),
						serviceIdList);
				// 校验服务的准确性
				List serviceList = UDDIManager.getInstance()
						.getAllServiceOfContainer(cd.getName());
				UDDIManager.getInstance().delValidateService(cd.getName(),
						serviceIdList, serviceList);
				// 设置该容器的状态为有效状态
				cd.setValid(true);
				// 设置监控服务器的地址
				if(response.get("_system_monitor_port_")!=null){
					// The monitor address is the container's IP, a colon and the reported port;
					// nothing is updated when the reply has no such key.
					MonitorServerPersist.updateMonitorServer(cd.getName(), "", cd.getIp()+":"+response.get("_system_monitor_port_").toString());
				}
			} catch (Exception ex) {
				// 设置该容器的状态为无效状态
				cd.setValid(false);
				ex.printStackTrace();
				// Any exception in decoding, registration or the monitor update lands here, so a
				// wrongly typed reply also leaves the container invalid.
				LogMgr.error(this.getClass(), "返回的数据格式不正确,错误为:"
						+ ex.getMessage(), ex);
			}
		} else { // 失败从SOA容器中加载服务ID
			// 设置该容器的状态为无效状态
			cd.setValid(false);
			LogMgr.error(this.getClass(), "从SOA容器[name:" + cd.getName()
					+ ",ip:" + cd.getIp() + ",port:" + cd.getPort()
					+ "]加载公开的服务ID列表失败!错误为:" + chr.getError());
		}
	}
}
