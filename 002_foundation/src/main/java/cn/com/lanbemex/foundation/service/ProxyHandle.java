/*
 * Opens a backend connection for a client session. The client's IP filters the configured HostPara
 * entries, the least-used candidate is picked, and sockets are tried until one connects. Access
 * checking here admits every session.
 */
package cn.com.lanbemex.foundation.service;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class ProxyHandle extends AbstractProxyHandle {
	private static final long serialVersionUID = -7278595203320174941L;
	/**检查客户端是否有权限访问*/
	public boolean checkUserAccess(ConnectSession conn) throws IOException {
		return true;
	}
	/**获取后台服务连接*/
	public synchronized ConnectSession getHostConnection(ConnectSession session,HostPara[] hostParas) throws IOException {
		ConnectSession conn=null;
		HostPara[] hosts=getValidHosts(session,hostParas);
		if(hosts==null) return null;
		// Makes at most one attempt per candidate, re-picking the least-used host on each pass. An
		// empty candidate list skips the loop and returns null.
		for(int i=0;i<hosts.length;i++){
			HostPara host=getValidHostPara(hosts);
			Socket s=SocketUtil.connectServer(host.getIp(),host.getPort());
			if(s!=null){
				s.setSoTimeout(host.getTimeOut());
				conn=new ConnectSession(s);
				break;
			}
		}
		return conn;
	}
	/**根据客户端IP筛选可用的后台主机*/
	public HostPara[] getValidHosts(ConnectSession session, HostPara[] hostParas) {
		String clientIP=session.getRemoteHostIP();
		ArrayList validHosts=new ArrayList();	
		for(int i=0;i<hostParas.length;i++){
			int index=hostParas[i].getClientIP().indexOf("*");
			if(index==-1 && hostParas[i].getClientIP().equalsIgnoreCase(clientIP)){
				validHosts.add(hostParas[i]);				
			}
			if(index==0){
				validHosts.add(hostParas[i]);				
			}
			if(index>0 && clientIP.length()>=index && hostParas[i].getClientIP().substring(0,index).equalsIgnoreCase(
					clientIP.substring(0,index))){
				validHosts.add(hostParas[i]);				
			}
		}
		HostPara[] result=new HostPara[validHosts.size()];
		validHosts.toArray(result);
		return result;
	}
	/**主要用来实现负载均衡*/
	public HostPara getValidHostPara(HostPara[] hosts) {
		if(hosts==null) return null;
		int j=0;
		// Strict < keeps the earliest host on ties; with use counts 3,1,1 index 1 is chosen.
		int min=hosts[0].getUsedTimes();
		for(int i=1;i<hosts.length;i++) {
			int k=hosts[i].getUsedTimes();
			if(k<min){
				min=k;
				j=i;
			}
		}
		hosts[j].addUsedTimes();
		return hosts[j];
	}
	
}
