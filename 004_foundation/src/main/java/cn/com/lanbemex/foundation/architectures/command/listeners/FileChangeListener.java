/*
 * Polls a directory on a fixed period, turning each file in it into a BaseVO and running it
 * through the NetGateAction command. main loads the command config, builds the listener from its
 * arguments and calls run on the current thread. run loops forever, calling work and then sleeping
 * out the rest of the period. work hands each file path to doBusiness and tallies the results, and
 * doBusiness deletes a file only once its command has executed. The settings live in static
 * fields, so each new instance overwrites them for every instance.
 */
package cn.com.lanbemex.foundation.architectures.command.listeners;

import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 文件变动监听处理对象.
 * 
 * 执行入口为main方法，接收执行参数如下：
 * <p>
 * <li>args[0] 系统启动时COMMAND配置文件</li><br>
 * <li>args[1] 监听处理间隔，单位：毫秒</li><br>
 * <li>args[2] 客户端response数据文件存放目录</li><br>
 * 
 *
 */
public class FileChangeListener extends Thread{
	/**
	 * Period between the starts of two scans, in milliseconds; it is static, so it is shared by
	 * every instance and replaced by the constructor.
	 */
	public static long waittime = 2000;//处理间隔等待时间，单位：毫秒
	
	/**
	 * Directory that work scans; each file in it is treated as one serialized request.
	 */
	public static String tempResultPath = "";//客户端response数据文件存放目录
	
	public static String responsePath = "";
	
	public FileChangeListener(long waitTime, String tempResultDir){
		waittime = waitTime;
		tempResultPath = tempResultDir;
		responsePath = responsePath;
	}
	
	/**
	 * 客户端业务数据处理方法.
	 * 
	 * @return boolean true:处理成功, false:处理失败
	 * @throws Exception 
	 */
	public boolean doBusiness(String dataFilePath) throws Exception{
		byte[] inData = null;
		// A read failure propagates out of doBusiness, and work counts it as a failure together
		// with the exception text.
		inData = FileUtil.readFileToBytes(dataFilePath);
		
		System.out.println(new StringBuffer("正在处理文件[").append(dataFilePath).append("]...").toString());
		
		System.out.println("读取数据成功!正在将传来的数据字节转换到对象BaseVO...");
		
		Object theObject=null;
		BaseVO baseVO;
		try{
			// If the bytes don't deserialize or aren't a BaseVO, the method returns false and
			// leaves the file in place, so the next scan picks it up again.
			baseVO = (BaseVO)SysUtil.remoteByteToObject(inData);
		} catch(Exception e){
			System.out.println(new StringBuffer("NetGateServlet在将传来的字节转换到对象时失败[").append(e.getMessage()).append("]!").toString());
			e.printStackTrace();
			return false;
		}
		
		System.out.println("字节转换到对象BaseEtaxVO成功!正在准备提交后台EjbServer进行处理,执行NetGateAction...");
		
		HashMap map = new HashMap();
		// The command gets the vo under the key "vo", which is the key NetGateReceiver.handle
		// reads it back with.
		map.put("vo", baseVO);
		
		Object clientCommand=null;
		try{
			System.out.println("正在创建COMMAND对象...");
			BaseCommand command = CommandFactory.getInstance().getCommand("NetGateAction", map);
			
			System.out.println("创建成功,正在将COMMAND提交后台RECEIVER执行...");
			CommandExecutor.getInstance().executeCom(command);
			
			System.out.println("COMMAND执行结束,成功收到后台RECEIVER执行结果!");
			//删除当前处理过的文件
			FileUtil.deleteFile(dataFilePath);
			// Deleting only after execution succeeds keeps a failed file for a retry; if the
			// deletion itself throws, the catch below returns false even though the command has
			// already run.
			return true;
		}catch(Exception e){
			e.printStackTrace();
			System.out.println(new StringBuffer("执行Action[NetGateAction]出错！").append(e.getMessage()).toString());
			return false;
		}
	}
	
	public static void main(String[] args) throws Exception{
		// All three arguments are required; with fewer, nothing is initialised and the program
		// exits at once.
		if ( args.length < 3 ){
			System.out.println("传入参数不足!参数格式[CommandConfigFile,listenerTimer,listenerPath]!");
			return;
		}
		//初始化config对象
		ConfigReader.initConfig(args[0]);
		
		//启动时，给监听对象传入的参数说明：
		//第1个参数：监听间隔
		//第2个参数：临时返回路径
		FileChangeListener fileChangeListener = new FileChangeListener(new Double(args[1]).intValue(), args[2]);
		// run is called directly rather than through start, so the endless loop takes over the
		// main thread and main never returns; args[1] is parsed as a double and truncated, so
		// "2500.9" gives a 2500 ms period.
		fileChangeListener.run();
	}
	
	public synchronized void run(){
		System.out.println("**********************************************");
		System.out.println(new StringBuffer("监听程序系统初始化参数[处理周期：").append(waittime)
			   .append("毫秒，临时返回目录:").append(tempResultPath)
			   .append(",结果文件保存目录:").append(responsePath)
			   .append("]").toString());
		System.out.println("**********************************************");
		long starttime=0;
		long finaltime=0;
		while (true) {
			//开始进行文件处理
			starttime = System.currentTimeMillis();//开始处理时间
			work();
	        // Any exception from the sleep, such as an interrupt, is swallowed and polling carries
	        // on.
	        try{
	        	finaltime = System.currentTimeMillis();//处理结束时间
	        	// Sleeps only for what is left of the period: with waittime 2000 and a scan taking
	        	// 500 ms it sleeps 1500; a scan taking 2500 ms starts the next one at once.
	        	if ( (finaltime-starttime) < waittime ){
	        		Thread.sleep(waittime - (finaltime-starttime));
	        	}
	        }
	        catch (Exception ex) {
	        }
		}
	}
	
	/**
	 * 客户端数据处理.
	 * <p>
	 * 扫描临时存放目录中的请求文件，然后提交COMMAND执行业务处理<br>
	 * 最后删除处理过的请求文件<br>
	 */
	public void work() {
		//如果目录不存在就退出
		File dir = new File(this.tempResultPath);
		// A missing directory only logs and returns, so the loop keeps polling until the directory
		// appears.
		if (!dir.exists()){
			System.out.println(new StringBuffer("返回数据临时目录[").append(this.tempResultPath).append("]不存在！").toString());
			return;
		}
		
		//获得文件列表
		File[] file = dir.listFiles();
		StringBuffer resultString = new StringBuffer();
		long fileNumber = file.length;
		
		if (fileNumber > 0L) {
			System.out.println("\r\n===========================================================");
			System.out.println(new StringBuffer("正在处理").append(fileNumber).append("个请求文件...").toString());
			
			boolean ifSuccess = false;
			int successNum = 0;
			int errorNum = 0;
			// Files are processed in listing order; a false return and a thrown exception each
			// count as one failure, so successNum plus errorNum equals fileNumber.
			for (int i=0;i<fileNumber;i++){
				try {
					ifSuccess = doBusiness(file[i].getPath());
					if(ifSuccess == true) {
						resultString.append(new StringBuffer().append(file[i].getAbsoluteFile()).append("处理成功！\r\n").toString());
						successNum++;
					} else {
						resultString.append(new StringBuffer().append(file[i].getAbsoluteFile()).append("处理失败，请查看jdlsetax.log").append("\r\n").toString());
						errorNum++;
					}
				} catch (Exception e) {
					e.printStackTrace();
					resultString.append(new StringBuffer().append(file[i].getAbsoluteFile()).append("处理失败:").append(e.toString()).append("\r\n").toString());
					errorNum++;
				}
			}
			
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuffer().append(SysUtil.getSysDate("yyyy-MM-dd HH:mm:ss")).append(" 本次共处理").append(fileNumber).append("个请求文件，成功").append(successNum).append("个").toString());
			// The failure count is added only when it is non-zero, giving "成功3个。" for a clean run
			// and "成功2个失败1个。" otherwise.
			if (errorNum > 0) {
				sb.append(new StringBuffer().append("失败").append(errorNum).append("个").toString());
			}
			sb.append("。");
			System.out.println(sb.toString());
			System.out.println("===========================================================\r\n");
			
		}
	}
}
