/*
 * Plugin that brings up the SOA manager and its SCTP listener. load sets up the service manager
 * from paramMap, optionally prepares the monitor table and sequence, starts the agent monitor
 * thread, then starts an SCTP server whose four commands share one handler. After the server runs
 * it loads timer tasks, starts the timeout monitor, imports XML found in two directories and
 * registers two monitors; any exception or failed check returns false. changeConfigFile rescans
 * one directory, and unload stops the server and all timer tasks.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.agent.service.SoaConfigService;
import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.IMonitorable;
import cn.com.lanbemex.foundation.service.sctp.SctpServer;
import cn.com.lanbemex.foundation.startup.AbstractAppPlugIn;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.IUnloadPlugin;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SecurityUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.io.File;
import java.util.HashMap;

/**
 *  容器启动之后,将从这个类开始,启动SOA服务的容器.
 *  Soa容器的网络协议是SCTP协议, Soa容器实际上是一个SCTP的服务端.
 *  这个SoaManagerLoader会在SoaContainer/config/SoaConfig中寻找一些配置的文件.
 */
public class SoaManagerLoader extends AbstractAppPlugIn implements IUnloadPlugin{
	
	private SctpServer soaManagerServer;
	
	public boolean load(HashMap paramMap){
		LogMgr.debug(getClass(),"\r\n===系统正在初始化SOA容器管理器...");
		try{
			SoaServiceManager.getInstance().loadServiceDatabase();
			
			SoaServiceManager.getInstance().setUser((String)paramMap.get("user"));
			SoaServiceManager.getInstance().setPassword(SecurityUtil.decryptPassword((String)paramMap.get("password")));
			SoaServiceManager.getInstance().setDebug(SysUtil.getBoolean((String)paramMap.get("debug")));
			
			// cacheSize defaults to 100; parsing through Double accepts decimals and truncates,
			// e.g. "50.7" gives 50.
			if(StringUtil.isNullString((String)paramMap.get("cacheSize")))
				SoaServiceManager.getInstance().setCacheSize(100);
			else{
				SoaServiceManager.getInstance().setCacheSize(new Double((String)paramMap.get("cacheSize")).intValue());
			}
			super.setConfigFilePath("SoaConfig");
			// Both monitor settings change only when saveMonitorDataToDatabase is given; otherwise
			// the values the manager already holds decide the branch below.
			if(!StringUtil.isNullString((String)paramMap.get("saveMonitorDataToDatabase"))){
				SoaServiceManager.getInstance().setSaveMonitorDataToDatabase(SysUtil.getBoolean((String)paramMap.get("saveMonitorDataToDatabase")));
				SoaServiceManager.getInstance().setMonitorDatabaseName((String)paramMap.get("monitorDatabaseName"));
			}
			String monitorDatabase=SoaServiceManager.getInstance().getMonitorDatabaseName();
			if(SoaServiceManager.getInstance().isSaveMonitorDataToDatabase()){ 
				if(StringUtil.isNullString(monitorDatabase)){
					LogMgr.debug(getClass(),"监控数据库名称monitorDatabaseName参数不能为空！");
					return false;
				}
				
				IDAO dao=DAOFactory.getInstance().getDao();
				// A failed read of the sequence triggers creating the monitor objects; the table is
				// dropped and recreated only when it cannot be read.
				DAOResult drs=dao.executeSelectSqlClauseByDatabase(monitorDatabase, "", "select seq_soa_monitor_id.nextval from dual");
				// Only if the sequence read fails: the sequence is created, and the table is
				// dropped and created only when a zero-row select on it also failed; a failed
				// table create ends load with false.
				if(!drs.isSuccess()){
					LogMgr.debug(getClass(),"开始创建SOA监控表XT_SOA...");
					boolean tableExists=dao.executeSelectSqlClauseByDatabase(monitorDatabase, "", "select count(*) from XT_SOA where 1=0").isSuccess();
					if(!tableExists)
						drs=dao.executeUpdateSqlClauseByDatabase(monitorDatabase,"","drop table XT_SOA");   //先删除表，再重新新建。
					drs=dao.executeUpdateSqlClauseByDatabase(monitorDatabase,"","create sequence seq_soa_monitor_id");
					if(!tableExists)
						drs=dao.executeUpdateSqlClauseByDatabase(monitorDatabase,"","create table XT_SOA(ID NUMBER(16),THREAD_NAME VARCHAR2(200),SERVICE_ID VARCHAR2(100),CLIENT_IP VARCHAR2(20),INVOKE_USER VARCHAR2(20),KSSJ DATE,JSSJ DATE,WASTE_TIME NUMBER,CONCURRENCY_COUNT NUMBER,CACHE_ERROR_COUNT NUMBER,SFCG CHAR(1),EXCEPTION VARCHAR2(2000),SERVER_IP VARCHAR2(20),AGENT_NAME VARCHAR2(20),constraint PK_XT_SOA_ID primary key (ID))");
					if(!tableExists && !drs.isSuccess()){
						LogMgr.debug(getClass(),drs.getError());
						return false;
					}
				}
			}
			
			LogMgr.debug(getClass(),"开始启动监听SOA代理状态...");
			
			new AgentMonitorThread().start();
			
            // 启动SCTP服务端
            int port=Integer.parseInt((String)paramMap.get("port"));
            String ip=(String)paramMap.get("ip");
            soaManagerServer=new SctpServer("星河Soa服务监听器",SoaServiceManager.getInstance().getPassword(),ip,port,-1,-1)
                ;
            SoaManagerServerHandler handler=new SoaManagerServerHandler();
            soaManagerServer.registerCommand("SoaService",handler);
            soaManagerServer.registerCommand("SoaServiceReload",handler);
            soaManagerServer.registerCommand("SoaServiceUDDILoad",handler);
            soaManagerServer.registerCommand("SoaServiceUDDIHeart",handler);
			
			// 超时
			int timeout=0;
			// Given in seconds and stored in milliseconds, e.g. "30" gives 30000; without it the
			// server timeout stays 0.
			if(!StringUtil.isNullString((String)paramMap.get("timeout")))
				timeout=Integer.parseInt((String)paramMap.get("timeout"))*1000;
			
			soaManagerServer.setTimeOut(timeout);
			int maxConnCount=9999;
			if(!StringUtil.isNullString((String)paramMap.get("maxConnCount")))
				maxConnCount=Integer.parseInt((String)paramMap.get("maxConnCount"));
            soaManagerServer.setMaxConnCount(maxConnCount);
            soaManagerServer.setDebug(SoaServiceManager.getInstance().isDebug());
            soaManagerServer.start();

			// Checked straight after start; if the server has already stopped, none of the later
			// steps run.
			if(soaManagerServer.hasStoped())
				return false;
			
			SoaServiceManager.getInstance().setSoaManagerServer(soaManagerServer);
			// The database path is joined directly to file names, so it must already end with a
			// separator.
			String timerTaskFile=SoaServiceManager.getInstance().getDatabasePath()+"soaTimerTask.xml";
			TimerTaskManager.getInstance().setTimerTaskFile(timerTaskFile);
			TimerTaskManager.getInstance().loadTask();  //加载定时任务的配置文件并开始启动调度
			
			LogMgr.debug(getClass(),"正在启动服务运行后台超时监控线程...");
			new SeviceTimeoutMonitorThread().start();

			// 动态加载新的soa服务的xml
			String importPath=SoaServiceManager.getInstance().getDatabasePath()+"import//";
			String soaConfigPath=AppEnv.getAppFilePath()+"SoaContainer/config/SoaConfig/";
			
			// The import directory is handled before SoaConfig; each call imports the files it
			// finds and deletes them.
			this.handleDynamicConfigPath(importPath);
			this.handleDynamicConfigPath(soaConfigPath);
			
			
			// Removes the SoaConfig directory under the config path once the imports are done.
			FileUtil.deleteFile(AppEnv.getConfigFilePath()+"/SoaConfig");        // 删除原有的目录
						
			// 注册soa监控
			IMonitorable soaMonitor=new SoaServiceMonitor();
			soaMonitor.setAlias("soaservice");
			soaMonitor.setDescription("监控服务端正在运行的SOA服务");
			soaMonitor.setFtl("ftl/soaservice.ftl");
			soaMonitor.seturl("soaservice"+soaMonitor.getClass());
			AppEnv.registerIMonitor(soaMonitor);
			
			IMonitorable longtimeService=new LongTimeSoaServiceMonitor();
			longtimeService.setAlias("longtimeservice");
			longtimeService.setDescription("监控运行时间比较长的SOA服务");
			longtimeService.setFtl("ftl/soaservice.ftl");
			longtimeService.seturl("/longtimesoaservice");
			AppEnv.registerIMonitor(longtimeService); 
			
			return true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * A missing path is a no-op; otherwise every file below it is read into two buffers, and each
	 * non-empty buffer goes through a single import call.
	 */
	private void handleDynamicConfigPath(String path) {
		File f=new File(path);
		if(!f.exists())
			return ;
		
		StringBuffer timerSb=new StringBuffer();
		StringBuffer serviceSb=new StringBuffer();
		
		this.loadImportFile(f,timerSb,serviceSb);
		
		String timerSbStr=timerSb.toString();
		String serviceSbStr=serviceSb.toString();

		if(!StringUtil.isNullString(timerSbStr)){
			
			BaseServiceVO vo=new BaseServiceVO();
			vo.setRequestObject("action","import");
			vo.setRequestObject("xml",timerSbStr);
			new SoaConfigService().configTimerTask(vo);		
		}
		
		if(!StringUtil.isNullString(serviceSbStr)){
			
			BaseServiceVO vo=new BaseServiceVO();
			vo.setRequestObject("serviceXml",serviceSbStr);
			new SoaConfigService().importService(vo);
		}
	}
	
	/**
	 * Walks directories recursively. soaVersion.txt sets the version, a file with a cronExpression
	 * element goes to the timer buffer and any other file to the service buffer, with contents
	 * joined as-is; each file is deleted after reading, so it is imported only once.
	 */
	private void loadImportFile(File f,StringBuffer timerSb,StringBuffer serviceSb) {
	
		if( f.exists() ){
			if( f.isFile() ){
				String xml=FileUtil.readFile2(f.getPath());
				if(f.getName().equalsIgnoreCase("soaVersion.txt")) {
					SoaServiceManager.getInstance().setVersion(xml);
				}
				else if(XmlUtil.getFirstElementNode(xml,"cronExpression")!=null){
					timerSb.append(xml);
				}
				else
					serviceSb.append(xml);
				f.delete();		// 删除文件
				
			} else {
				File[] fs=f.listFiles();
				for(int i=0;i<fs.length;i++)
					loadImportFile(fs[i],timerSb,serviceSb);
			}
		}
	}
	
	/**
	 * Locked on this loader so two change notices don't scan the directory at once; only SoaConfig
	 * is rescanned, and configFileName is not used.
	 */
	public void changeConfigFile(String configFileName){		
		
		synchronized(this){
			
			String soaConfigPath=AppEnv.getAppFilePath()+"SoaContainer/config/SoaConfig/";

			this.handleDynamicConfigPath(soaConfigPath);
		}
		
	}	
			
	/**
	 * If load never created the server, nothing is stopped, timer tasks included.
	 */
	public void unload(){
		if(soaManagerServer !=null){
			soaManagerServer.pleaseStop();
			
			TimerTaskManager.getInstance().stopAllTask();
		}
	}

}
