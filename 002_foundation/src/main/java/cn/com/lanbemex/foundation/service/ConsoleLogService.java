/*
 * Streams the server's log to a remote socket client once its first line passes a password check.
 * The session's writer is stored in AppEnv as the remote console appender writer at debug level,
 * and any writer an earlier session left there is closed first. The handler then reads client
 * lines until end of stream or "exit", answering each other line with a notice.
 */
package cn.com.lanbemex.foundation.service;

import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

public class ConsoleLogService extends AbstractSocketHandle {

    private static final long serialVersionUID = 6614942919337751429L;

    @Override
    public boolean checkUserAccess(ConnectSession conn) throws IOException {
        // 首行须为"password 密码",密码与后台管理服务(ControlHandle)相同
        String line = conn.getReader().readLine();
        // A null line means the client closed before sending anything; trim lets surrounding
        // whitespace pass.
        return line != null && line.trim().equals("password " + ControlHandle.getPassword());
    }

    @Override
    public void startBusinessCtrlManager(ConnectSession conn) throws IOException {
        PrintWriter to_console = new PrintWriter(System.out, true);
        to_console.println("后台开始输出日志到远程窗口...\r\n");
        
        PrintWriter to_client = conn.getWriter();
        
        //判断是否别的连接已经设置了远程控制台,而没有将其关闭
        try{
            // The previous session's writer is fetched before the new one is stored, so the close
            // only ends the old client's output.
            PrintWriter writer = (PrintWriter)AppEnv.getObject("RemoteConsoleAppenderWriter");
            if(writer!=null)
                writer.close();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        AppEnv.setObject("RemoteConsoleAppenderWriter",to_client);
        AppEnv.setObject("RemoteConsoleAppenderWriterLevel","debug");
        
        to_client.println("开始监听后台系统日志信息...");
        
        BufferedReader from_client = conn.getReader();
        
        String line;
        while ((line = from_client.readLine()) != null) {
            // The match ignores case but not whitespace, so " exit" gets the notice instead of
            // closing the session.
            if("exit".equalsIgnoreCase(line))
            {
                conn.release();//释放底层socket关闭客户端
                break;//必须退出操作
            }
            
            to_client.println("对不起!当前窗口只输出后台日志信息,不接收其他任何指令!");
            to_client.flush();
        }
    }

    @Override
    public void reset() {
    }
    
    
}
