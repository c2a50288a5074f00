/*
 * Chooses a backend host for a proxied client and opens a connection to it. getHostConnection
 * first narrows the host list to hosts whose client IP pattern matches the caller. It then
 * repeatedly takes the least used of them and tries to connect, stopping at the first success.
 */
package cn.com.lanbemex.foundation.service;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class ProxyHandle extends AbstractProxyHandle{

  public ProxyHandle() { }
  
  public boolean checkUserAccess(ConnectSession conn) throws IOException {
  	return true;
  }
  // 建立访问Host的连接
  synchronized public ConnectSession getHostConnection(ConnectSession clientConn, HostPara[] hostParas) throws IOException  {
	Socket s;
	ConnectSession conn = null;
	
	// When no host matches, the loop does not run and null is returned.
	HostPara[] hosts = getValidHosts(clientConn, hostParas);
	if(hosts == null) {
		return null;
	}
	for (int i = 0; i < hosts.length; i++) {
		// Each pick bumps that host's usedTimes before connecting, so after a failed connect the
		// next pass may pick a different host.
		HostPara host = getValidHostPara(hosts);
		s = SocketUtil.connectServer(host.getIp(),host.getPort());
		if (s != null) {
			s.setSoTimeout(host.getTimeOut());
			conn = new ConnectSession(s);
			break;
		}
	}
	return conn;
  }
  // 从Host列表中得到可用的Host列表
  public HostPara[] getValidHosts(ConnectSession clientConn, HostPara[] hostParas) {
    String clientIP = clientConn.getRemoteHostIP();
    ArrayList al = new ArrayList();
    for (int i = 0; i < hostParas.length; i++) {
      int index = hostParas[i].getClientIP().indexOf("*");
      if(index == -1 && hostParas[i].getClientIP().equalsIgnoreCase(clientIP)) {
        // if clientIP section is not "*"
        al.add(hostParas[i]);
      }
      // A pattern starting with "*" matches every client; with "192.168.*" the star is at index 8,
      // so the first 8 characters of both IPs are compared.
      if(index == 0){
          al.add(hostParas[i]);
      }
      else if(index > 0 && clientIP.length() >= index && hostParas[i].getClientIP().substring(0,index).equalsIgnoreCase(clientIP.substring(0,index))){
      	al.add(hostParas[i]);
      }        
    }
    HostPara[] result = new HostPara[al.size()];
    al.toArray(result);
    return result;
  }
  // 从validHosts中获得使用次数最少的hostPara
  public HostPara getValidHostPara(HostPara[] hosts) {
    if(hosts == null)
      return null;
    else {
      int j = 0;
      int min = hosts[0].getUsedTimes();	  
      for (int i = 1; i < hosts.length; i++) {
        int k = hosts[i].getUsedTimes();
        // Strict less-than keeps the earliest host on ties; with counts 2,1,1 index 1 is picked.
        if (k < min) {
          min = k;
          j = i;
        }
      }
      hosts[j].addUsedTimes();
      return hosts[j];
    }
  }
}
