/*
 * Opens a TCP connection to the ip and port given as request parameters, writes the body through
 * SocketUtil, reads back one reply and stores it as the "response" response object. A failed
 * connection or any exception is reported through setError on the same BaseServiceVO. Once a
 * socket has been opened, it is closed in the finally block on every path.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.service.SocketUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.net.Socket;

public class SocketService extends BaseService {

    public SocketService() {
    }

    public void send(BaseServiceVO serviceVO){
        String ip = (String)serviceVO.getRequestParameter("ip");
        String port = (String)serviceVO.getRequestParameter("port");
        String body = (String)serviceVO.getRequestParameter("body");
        String timeout =(String)serviceVO.getRequestParameter("timeout");
        Socket socket = null;

        try {
            debug("正在连接服务器[ip:" + ip + ",port:" + port + "]..");
            // Port is parsed as a Double and truncated, so "6518" and "6518.0" both give 6518. A
            // non-numeric port throws, so it is reported by the catch block and no connection is
            // attempted.
            socket = SocketUtil.connectServer(ip, new Double(port).intValue(), 3);
            if(socket != null && !StringUtil.isNullString(timeout))
                socket.setSoTimeout((new Double(timeout)).intValue()*1000);
            if(socket ==null){
                serviceVO.setError("连接服务器[ip:" + ip + ",port:" + port + "]失败!");
                return;
            }
            debug("连接成功,正在发送请求包...");
            SocketUtil.send(socket,body);

            debug("发送完毕,正在等待服务器处理,并接收服务器的返回包...");

            byte[] response = SocketUtil.receive(socket);
            if(response!=null)
                serviceVO.setResponseObject("response",new String(response));
        } catch (Exception ex) {
            serviceVO.setError(ex.getMessage());
            log.error(ex);
            ex.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }

    }



    public static void main(String args[]){

        SocketService obj = new SocketService();

        BaseServiceVO vo = new BaseServiceVO();
        vo.setRequestObject("ip","192.168.2.55");
        vo.setRequestObject("port","6518");
        vo.setRequestObject("body","lhy");
        vo.setRequestObject("timeout","5");
        obj.send(vo);
        System.out.println(vo.getResponseDataMap());
    }
}
