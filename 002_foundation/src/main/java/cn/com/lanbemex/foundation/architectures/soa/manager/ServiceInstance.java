/*
 * Holds the record of one service call: its id, input and output maps, run context, description,
 * running flag and timing taken when it is built. The constructor records the current thread and
 * start time, so an instance must be created on the thread that runs the service; the timeout
 * monitor later interrupts and stops that thread through getThread. getWasteTime reports live
 * elapsed time while running and a stored value afterwards. isSuccess and getError read the
 * "error" entry of the output map, and toString renders the whole call, including the context's
 * process track, as an XML fragment.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  服务实例,在这个类里面包含服务名，服务描述信息，输入和输出参数，和服务的上下文信息
 */
public class ServiceInstance{

	/**
	 *  服务ID
	 */
	private String serviceId;
	
	/**
	 *  输入参数
	 */
	private HashMap input;

	/**
	 *  输出参数
	 */
	private HashMap output;

	/**
	 *  服务运行上下文
	 */
	private ServiceContext serviceContext;
	
	/**
	 *  服务是否正在运行
	 */
	private boolean running;
	
	/**
	 *  服务描述信息
	 */
	private ServiceDescription serviceDescription;
	
	/**
	 *  服务运行时间
	 */
	private String runTime;
	
	/**
	 *  开始时间,毫秒
	 */
	private long start;
	
	/**
	 *  运行时间，毫秒
	 */
	private long wasteTime=0;

	/**
	 *  线程名称 
	 */
	private String threadName;
	
	/**
	 *   运行该服务的线程
	 */
	private Thread thread;
	
	
	

	private String jssj;
	
    /**
     * Captures the date string, the creating thread, its name and the start time in milliseconds
     * all at once, so elapsed time counts from construction, not from setRunning(true).
     */
    public ServiceInstance(){
    	runTime=SysUtil.getSysDate24();
		thread=Thread.currentThread();
		threadName=thread.getName();
		start=System.currentTimeMillis();
    }
    
    public Thread getThread() {
    	return thread;
    }

    
    public String getRunTime() {
    	return runTime;
    }
    public void setServiceContext(ServiceContext paramServiceContext){
        this.serviceContext=paramServiceContext;
    }	
    public void setServiceId(String paramServiceId){
    	this.serviceId=paramServiceId;
    }
    public void setInput(HashMap paramInput){
    	this.input=paramInput;
    }
    public void setOutput(HashMap paramOutput){
    	this.output=paramOutput;
    }
    public void setRunning(boolean paramRunning){
        this.running=paramRunning;
    }
    
    public void setServiceDescription(ServiceDescription paramServiceDescription){
        this.serviceDescription=paramServiceDescription;
    }
    
    public void setWasteTime(long paramWasteTime){
    	this.wasteTime=paramWasteTime;
    }
    
    public void setJssj(String jssj) {
    	this.jssj = jssj;
    }
    
    public ServiceContext getServiceContext(){
    	return this.serviceContext;
    }
    public String getServiceId(){
    	return this.serviceId;
    }
    public HashMap getInput(){
    	return this.input;
    }
    public HashMap getOutput(){
    	return this.output;
    }
    
    public boolean isRunning(){
        return this.running;
    }

    public ServiceDescription getServiceDescription(){
        return this.serviceDescription;
    }
    
    /**
     * While running, this is measured live, e.g. started at 1000 ms and now 4500 ms gives 3500;
     * once running is false it returns only what setWasteTime stored, which defaults to 0.
     */
    public long getWasteTime(){
    	if(isRunning())
    		return System.currentTimeMillis()-start;
    	return wasteTime;
    }

    public String getThreadName(){
    	return this.threadName;
    }

    public String getJssj(){
    	return this.jssj;
    }

	/**
	 *  判断某个参数名是否是系统保留字
	 */
    private boolean isReservedWord(String paramName){
        // All names are exact matches except the weblogic.servlet test, which uses indexOf and so
        // matches that text anywhere in the name.
        if(paramName.equals("requestURL")|| paramName.equals("_targetName")||
            paramName.equals("logic-name")||
            paramName.equals("mapping-action-name")||
            paramName.equals("global_user_id")||
            paramName.indexOf("weblogic.servlet")!=-1||
             paramName.equals("_jdlsSoaServiceId") )
            return true;
        else
            return false;
    }
	/**
	 * A null map gives an empty string. Each key not reserved becomes one param line in HashMap
	 * iteration order; keys are cast to String, a null value becomes an empty value attribute, and
	 * both name and value are XML-encoded.
	 */
	private String hashMapToXml(HashMap paramMap){
        if( paramMap==null )
            return "";
        StringBuffer sb=new StringBuffer();
        Iterator i=paramMap.keySet().iterator();
        while( i.hasNext() ){
			String name=(String)i.next();
            if(isReservedWord(name)) continue;
			Object obj=paramMap.get(name);
			String value="";
            if(obj!=null) value=String.valueOf(obj);
			name=StringUtil.toEncodedXml(name);

			sb.append("          <param name=\""+name+"\" value=\""+StringUtil.toEncodedXml(value)+"\" />\r\n");
        }

        return sb.toString();

    }
    
   
    /**
	 *  方法描述：判断调用服务是否返回成功
     */              
    public boolean isSuccess(){
    	// A missing output map counts as success; otherwise the "error" entry, with nvl applied,
    	// is judged by BaseServiceVO.isSuccess, and a non-String error value would fail the cast.
    	if(getOutput()==null)
    		return true;
    	
    	String error = StringUtil.nvl((String)getOutput().get("error"));
    	return BaseServiceVO.isSuccess(error);
    }
    
    /**
     * An unset output map gives an empty error, as isSuccess counts it a success.
     */
    public String getError(){
    	if(getOutput()==null)
    		return "";
    	return StringUtil.nvl((String)getOutput().get("error"));
    }
    
	/**
	 *  输出的xml
	 */
    public String toString(){
        // These defaults stay when no description is set; agentName is nvl'd but name and type are
        // used as returned.
        String serviceName="未知";
        String type="未知";        
        String agentName="";
        String error="";
        
        if(serviceDescription!=null){
        	serviceName=serviceDescription.getName();
        	type=serviceDescription.getType();
        	agentName=StringUtil.nvl(serviceDescription.getAgentName());
        }
        
        // The error attribute stays empty when output has no "error" key or it equals "0" or
        // "00000000"; any other value is cast to String and shown.
        if(output!=null && output.containsKey("error") && !"0".equals(output.get("error")) && !"00000000".equals(output.get("error"))){
        	error=(String)output.get("error");
        }

        StringBuffer sb=new StringBuffer();
		
        // serviceContext is read without a null check, so setServiceContext must be called before
        // toString; of the attributes only error is XML-encoded.
        sb.append("    <instance uniqueHandleID=\""+serviceContext.getUniqueHandleID()+"\" user=\""+serviceContext.getUserId()+"\" serviceId=\"" +serviceId+"\" serviceName=\""+serviceName +"\" threadName=\""+threadName+"\" type=\""+type+"\" error=\""+StringUtil.toEncodedXml(error)+"\" runTime=\""+runTime+"\" agentName=\""+agentName+"\" wasteTime=\""+getWasteTime()+"\" timeout=\""+(serviceDescription!=null?String.valueOf(serviceDescription.getTimeout()):"")+"\" >\r\n");

        sb.append("      <input>\r\n");
        if(input!=null)
            sb.append(hashMapToXml(input));
        sb.append("      </input>\r\n");

        sb.append("      <processTrack>\r\n");
        // One element per track key, named by the key itself, wrapping that key's global params
        // and its transitions; each transition is appended through its toString, and values are
        // cast to ArrayList.
        Iterator i=serviceContext.getTransitionTrackMap().keySet().iterator();
        while(i.hasNext()){
           String key=(String)i.next();
           sb.append("          <"+key+">\r\n");
           sb.append("        <globalParam>\r\n");
           if( serviceContext.getGlobalParamMap(key)!=null )
             sb.append(hashMapToXml(serviceContext.getGlobalParamMap(key)));
           sb.append("        </globalParam>\r\n");
           sb.append("        <transitions>\r\n");
		   ArrayList al=(ArrayList)serviceContext.getTransitionTrackMap().get(key);
		   for(int j=0;j<al.size();j++){
				sb.append(al.get(j));
		   }
           sb.append("        </transitions>\r\n");
           sb.append("          </"+key+">\r\n");
        }
        sb.append("      </processTrack>\r\n");

        sb.append("      <output>\r\n");
        if( output!=null )
          sb.append(hashMapToXml(output));
        sb.append("      </output>\r\n");

        sb.append("    </instance>\r\n");
        return sb.toString();
	}

}
