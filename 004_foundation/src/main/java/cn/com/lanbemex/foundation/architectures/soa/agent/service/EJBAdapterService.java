/*
 * Invokes a business method on an EJB by reflection, driven entirely by request parameters held in
 * a BaseServiceVO. invoke looks up the home object locally or remotely through NamingLocator and
 * calls its no-argument create to get the bean. It then picks a public method by name and argument
 * count, calls it, calls remove, and stores the return value under "result". Failures are reported
 * through setError on the same VO rather than thrown, so callers must check the VO after invoke
 * returns.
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
 * Used to resolve the EJB called.
*/
public class EJBAdapterService extends BaseService {

    public EJBAdapterService() {
    }

    /**
     * Only type and methodName are checked here; contextFactory, providerURL and jndiName are
     * passed on to the lookup unchecked.
     */
    public void invoke(BaseServiceVO serviceVO) {
    	// 调用类型，local/remote
        String type = (String) serviceVO.getRequestParameter("type");
        if(StringUtil.isNullString(type))
        {
        	serviceVO.setError("type不能为空,应该为local或remote");
        	return;
        }
        // 远程访问的InitialContextFactory
    	String contextFactory = (String) serviceVO.getRequestParameter("contextFactory");
    	// 远程访问的地址
    	String providerURL = (String) serviceVO.getRequestParameter("providerURL");
    	// 访问的jndiName
        String jndiName = (String) serviceVO.getRequestParameter("jndiName");
        // 访问的方法
        String methodName = (String) serviceVO.getRequestParameter("methodName");
        if(StringUtil.isNullString(methodName))
        {
        	serviceVO.setError("methodName不能为空");
        	return;
        }
        // 调用业务方法需要的参数
        Object[] args = (Object[]) serviceVO.getRequestObject("args");
        try {
            // 获取EJB的Home对象
            Object homestub = null;
            // Any type other than "local", in any letter case, takes the remote branch; for
            // example "REMOTE" or "abc" both go remote.
            if("local".equalsIgnoreCase(type))
            {
            	debug("开始本地调用EJB[jndiName:" + jndiName +
	            		",methodName:" + methodName + "],正在查找获取home对象...");
		                homestub =  NamingLocator.getInstance().
		                			lookupLocal(jndiName);
            }
            else
            {
                debug("开始远程调用EJB[providerURL:" + providerURL + ",jndiName:" + jndiName + 
	            		",methodName:" + methodName + "],正在查找获取home对象...");
        			homestub = NamingLocator.getInstance().
        					lookupRemote(contextFactory, providerURL, jndiName, EJBHome.class);
            }
            debug("home对象获取成功,正在调用home对象上的create方法,得到remote对象...");
            // 调用EJB的home方法，获得远程对象
            Object remotestub = homestub.getClass().getMethod("create", null).invoke(homestub, null);
            
            debug("获取remote对象业务方法[" + methodName + "]的实例...");
            // java反射访问指定的业务方法
            Method method = null;
            Method[] methods = remotestub.getClass().getMethods();
            Method temp = null;
            for (int i = 0; i < methods.length; i++) {
                temp = methods[i];
                // Matching ignores case and compares only the parameter count, not the types. With
                // two args, the first method of that name with two parameters wins, and among
                // same-count overloads the choice follows the getMethods order, which Java does
                // not specify.
                if (temp.getName().equalsIgnoreCase(methodName)) {
                    // 确定最终的方法
                    if (args == null || args.length == 0) {
                        if (temp.getParameterTypes() == null || temp.getParameterTypes().length == 0) {
                            method = temp;
                            break;
                        }
                    } else {
                        if (temp.getParameterTypes() != null && temp.getParameterTypes().length == args.length) {
                            method = temp;
                            break;
                        }
                    }
                }
            }

            if (method != null) {
                // 执行业务方法
                debug("开始调用业务方法[" + methodName + "]...");
                // If the business method throws, remove is not reached and no result is stored.
                Object resultObject = method.invoke(remotestub, args);
                
                // 调用remove方法
                remotestub.getClass().getMethod("remove", null).invoke(remotestub, null);

                serviceVO.setResponseObject("result", resultObject);
            } else {
                throw new NoSuchMethodException("无法找到方法[" + methodName + "]");
            }
        }catch (NamingException ne) {
        	log.error(ne);
            ne.printStackTrace();
            serviceVO.setError("查询jndi出现异常,详细错误为:\r\n" + SysUtil.getStackTraceAsString(ne));
        } catch (NoSuchMethodException nsme) {
        	log.error(nsme);
            nsme.printStackTrace();
            serviceVO.setError("ejb没有" + methodName + "方法,详细错误为:\r\n" + SysUtil.getStackTraceAsString(nsme));
        } catch (InvocationTargetException ite) {
        	log.error(ite);
            ite.printStackTrace();
            // The exception thrown by create, the business method or remove selects the message,
            // and every branch appends the wrapper's stack trace.
            Throwable throwable = ite.getTargetException();
            if (throwable instanceof CreateException) {
                serviceVO.setError("ejb抛出CreateException,详细错误为:\r\n" + SysUtil.getStackTraceAsString(ite));
            } else if (throwable instanceof RemoveException) {
                serviceVO.setError("ejb抛出RemoveException,详细错误为:\r\n" + SysUtil.getStackTraceAsString(ite));
            } else if (throwable instanceof RemoteException) {
                serviceVO.setError("ejb抛出RemoteException,详细错误为:\r\n" + SysUtil.getStackTraceAsString(ite));
            } else {
                serviceVO.setError("ejb抛出未知类型的异常,详细错误为:\r\n" + SysUtil.getStackTraceAsString(ite));
            }
        } catch (Exception e) {
        	log.error(e);
            e.printStackTrace();
            serviceVO.setError(e.getMessage());
        }
    }
    
    /**
     * Manual run: loads the application configuration, builds a remote request whose single
     * argument is a command from CommandFactory, then calls invoke and prints the stored result.
     */
    public static void main(String[] args) {
    	AppMgr.initialization("E:\\MyJavaProject\\JdlsFoundation\\deploy\\JdlsSoaContainer\\JdlsSoaApp\\WEB-INF\\config");
    	BaseServiceVO vo = new BaseServiceVO();
    	vo.setRequestObject("type", "remote");
    	vo.setRequestObject("contextFactory", "weblogic.jndi.WLInitialContextFactory");
    	vo.setRequestObject("providerURL", "t3://192.168.2.194:6517");
    	vo.setRequestObject("jndiName", "TaxCommand");
    	vo.setRequestObject("methodName", "executeCommand");
    	Object [] objs = new Object[1];
    	objs[0] = CommandFactory.getInstance().getCommand("CommonAction", new HashMap());
    	vo.setRequestObject("args", objs);
    	
    	EJBAdapterService service = new EJBAdapterService();
    	service.invoke(vo);
    	
    	System.out.println("\r\nsucc");
    	System.out.println(vo.getResponseObject("result"));
	}
}
