/*
 * Forwards a service request to an EJB through reflection, so the bean itself needs no changes.
 * invoke looks up the home object locally or remotely through NamingLocator, calls its no-argument
 * create, chooses a business method by name and argument count, invokes it with the supplied args,
 * and then calls remove. The return value goes under "result". Each kind of failure is turned into
 * a VO error whose text includes the stack trace.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * EJB调用适配器,用于将ejb的调用转发成服务调用,这样可以在不改造ejb的
 * 情况下实现soa
 * 注意,由于不知道业务ejb的细节,所以调用方必须写自己的命令
 *
 */
public class EJBAdapterService extends BaseService{
	/**
	 * 根据调用参数调用指定的ejb方法
	 */
	public void invoke(BaseServiceVO serviceVO) {
		// type is required, but only "local" in any case takes the local path; every other value,
		// such as "remote", does a remote lookup.
		String type=serviceVO.getRequestParameter("type");
		if(StringUtil.isNullString(type)){
			serviceVO.setError("type不能为空,应该为local或remote");
			return;
		}
		// contextFactory and providerURL are read for every call but used only on the remote path.
		String contextFactory=serviceVO.getRequestParameter("contextFactory"); 
		String providerURL=serviceVO.getRequestParameter("providerURL");
		String jndiName=serviceVO.getRequestParameter("jndiName");
		String methodName=serviceVO.getRequestParameter("methodName");
		if(StringUtil.isNullString(methodName)){
			serviceVO.setError("methodName不能为空");
			return;
		}
		// args must be null or an Object[]; this cast runs before the try block.
		Object []args=(Object[])(Object[])serviceVO.getRequestObject("args");
		Object result=null;
		try{
			// 获取 home 对象
			Object homestub=null;
			if("local".equalsIgnoreCase(type)){
				debug("开始本地调用EJB[jndiName:"+jndiName+",methodName:"+methodName+"],正在查找获取home对象...");
				homestub=NamingLocator.getInstance().lookupLocal(jndiName);
			}
			else{
				debug("开始远程调用EJB[providerURL:"+providerURL+",jndiName:"+jndiName+",methodName:"+methodName+"],正在查找获取home对象...");
				homestub =NamingLocator.getInstance().lookupRemote(contextFactory,providerURL,jndiName,EJBHome.class);
			}
			debug("home对象获取成功,正在调用home对象上的create方法,得到remote对象...");
			// The home must expose a public no-argument create; its return value is the object
			// whose business methods are searched.
			Object remotestub=homestub.getClass().getMethod("create",(Class[])null).invoke(homestub,(Object[])null);
			
			//获取远程接口的业务方法
			debug("获取remote对象业务方法["+methodName+"]的实例...");	
			Method method=null;
			Method []methods=remotestub.getClass().getMethods();
			// The first method whose name matches ignoring case and whose parameter count equals
			// the argument count wins; null or empty args match only zero-parameter methods.
			// Parameter types are not compared, and getMethods returns methods in no specified
			// order, so overloads with the same count are chosen unpredictably.
			for(int i=0;i<methods.length;i++){
				Method tempMethod=methods[i];
				if(tempMethod.getName().equalsIgnoreCase(methodName)){
					if(args==null||args.length==0){
						if(tempMethod.getParameterTypes()==null||tempMethod.getParameterTypes().length==0){
							method=tempMethod;
							break;
						}
					}
					else{
						if(tempMethod.getParameterTypes()!=null&&tempMethod.getParameterTypes().length==args.length){
							method=tempMethod;
							break;
						}
					}
				}
			}
			if(method==null){
				throw new NoSuchMethodException("无法找到方法["+methodName+"]");
			}
			
			//调用指定的业务方法
			debug("开始调用业务方法["+methodName+"]...");	
			result=method.invoke(remotestub,args);
			//调用remotestub上的remove方法
			remotestub.getClass().getMethod("remove",(Class[])null).invoke(remotestub,(Object[])null);				
		
			serviceVO.setResponseObject("result",result);
		}
		catch(NamingException e){
			log.error(e);
			e.printStackTrace();
			serviceVO.setError("查询jndi出现异常,详细错误为:\r\n"+SysUtil.getStackTraceAsString(e));
		}
		catch(java.lang.NoSuchMethodException e){
			log.error(e);
			e.printStackTrace();
			serviceVO.setError("ejb没有"+methodName+"方法,详细错误为:\r\n"+SysUtil.getStackTraceAsString(e));
		}
		catch(java.lang.reflect.InvocationTargetException e){
			log.error(e);
			e.printStackTrace();
			Throwable cause=e.getTargetException();
			if(cause instanceof CreateException){
				serviceVO.setError("ejb抛出CreateException,详细错误为:\r\n"+SysUtil.getStackTraceAsString(e));
			}
			else if(cause instanceof RemoveException){
				serviceVO.setError("ejb抛出RemoveException,详细错误为:\r\n"+SysUtil.getStackTraceAsString(e));
			}
			else if(cause instanceof RemoteException){
				serviceVO.setError("ejb抛出RemoteException,详细错误为:\r\n"+SysUtil.getStackTraceAsString(e));
			}
			else{
				serviceVO.setError("ejb抛出未知类型的异常,详细错误为:\r\n"+SysUtil.getStackTraceAsString(e));
			}
		}
		catch(Exception e){
			log.error(e);
			e.printStackTrace();
			serviceVO.setError(e.getMessage());
		}
	}
	/**
	 * Manual driver: initializes the application from a configuration directory, builds a remote
	 * request whose single argument is a command from CommandFactory, calls invoke and prints the
	 * result.
	 */
	public static void main(String args[]){
		AppMgr.initialization("E:\\MyJavaProject\\JdlsFoundation\\deploy\\JdlsSoaContainer\\JdlsSoaApp\\WEB-INF\\config");
		BaseServiceVO serviceVO=new BaseServiceVO();
		serviceVO.setRequestObject("type","remote");
		serviceVO.setRequestObject("contextFactory","weblogic.jndi.WLInitialContextFactory");
		serviceVO.setRequestObject("providerURL","t3://192.168.2.194:6517");
		serviceVO.setRequestObject("jndiName","TaxCommand");
		serviceVO.setRequestObject("methodName","executeCommand");
		Object []objs=new Object[1];
		objs[0]=CommandFactory.getInstance().getCommand("CommonAction",new HashMap());
		serviceVO.setRequestObject("args",objs);
		new EJBAdapterService().invoke(serviceVO);
		System.out.println("\r\nsucc");
		System.out.println(serviceVO.getResponseObject("result"));
	}

}
