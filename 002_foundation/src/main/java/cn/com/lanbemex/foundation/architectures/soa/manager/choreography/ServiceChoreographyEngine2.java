/*
 * Runs a composed service by walking a choreography graph from the "start" node, choosing each
 * step by calling generated methods on a per-service script object through reflection. doService
 * loads that script object, hands it the shared ServiceContext, copies request data into the
 * service's global parameters, then calls processTransition, which invokes each target service
 * through SoaServiceManager and stores its outputs as "<node>.out.<key>" globals. Failures go to
 * the choreography's on-error node through processErrorNode, or become an error code on the
 * BaseServiceVO. At the end the declared output parameters are read back from the global
 * parameters into the response.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.agent.service.AbstractService;
import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder.DynamicClassUtil;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder.DynamicRunJavaException;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyTransition;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceChoreography;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceParam;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 组合服务引擎
 */
public class ServiceChoreographyEngine2  extends AbstractService{

	/**
	 * Shared instance created lazily by getInstance; the field is public and not final, so other
	 * code can replace it, and synchronization only guards its creation in the getter.
	 */
	public static ServiceChoreographyEngine2 engine = null;

	public static synchronized ServiceChoreographyEngine2 getInstance() {
		if (engine == null) {
			engine = new ServiceChoreographyEngine2();
		}
		return engine;
	}

	/**
	 * Error codes prefixed to messages match the constants in ServiceChoreographyException: 0007
	 * for script loading, 0404 for a missing choreography, 0006 for script method calls, 0003 for
	 * handling failures.
	 */
	@Override
	public void doService(BaseServiceVO serviceVO){
		Object scriptObject= null;
		ServiceContext serviceContext = serviceVO.getServiceContext();
		String serviceId = serviceVO.getServiceId();
		ServiceChoreography serviceChoreography = SoaServiceManager.getInstance()
				.getServiceChoreography(serviceId);
		
		debug("\r\n\r\n====开始解析并执行组合服务["+serviceVO.getServiceId()+"]");
		
		// The script object is loaded and bound to the context before the choreography lookup is
		// checked, so a service with no generated class reports 0007 even if its choreography is
		// also missing.
		try {
			/* 初始化脚本类 */
			scriptObject = this.initScriptClass(serviceId);
			this.initServiceContext(scriptObject,serviceContext);
			} catch (Exception e) {
				serviceVO.setError("0007"+e.getMessage());
				debug(e.getMessage());
				return;
			}

		if (serviceChoreography == null) {
			serviceVO.setError("0404"+"没有找到组合服务[" + serviceId + "]对应的编排语义!");
			debug("0404组合服务["+serviceVO.getServiceId()+"]执行失败,错误为:"+"\r\n"+serviceVO.getError());
			return;
		}
		
		debug("    准备组合服务输入参数...");
		try {
		/*
		 * 首先：将请求参数设置到服务上下文当中
		 */
		if (serviceVO.getRequestDataMap()!=null){
			// Request entries go into the service's global map before globalParameter runs, so the
			// script sees them; later transitions read and write the same map.
			serviceContext.getGlobalParamMap(serviceVO.getServiceId()).putAll(serviceVO.getRequestDataMap());
		}
		
		try{
		// Called only after initServiceContext has passed the context to the script; any
		// reflection or script failure is logged and rethrown as a plain Exception, which the
		// outer catch turns into a 0003 error.
		Method gpMethod = scriptObject.getClass().getMethod("globalParameter", new Class[] {});
		gpMethod.invoke(scriptObject, new Class[] {});
		}catch (Exception ex) {
			LogMgr.error(this.getClass(),"0006"+ex.getMessage(),ex);
			throw new Exception("0006调用globalParameter方法失败");
		}

		debug("    开始处理服务迁移...");
		
		// Starts from the "start" node with no transition given, so the first step is picked by
		// condition methods.
		try {
			this.processTransition(serviceVO,serviceChoreography,
				"start",null,scriptObject);
		} catch (ServiceChoreographyException ex) {
			// An on-error node that is blank or "end" means there is no recovery path, so the
			// error is recorded directly; otherwise the on-error service runs, and if that fails
			// too its message becomes the error.
			if (	"end".equals(serviceChoreography.getOnErrorNode()) 
					|| StringUtil.isNullString(serviceChoreography.getOnErrorNode())){
				serviceVO.setError("0003"+ex.getMessage());
			}else{
				try {
					this.processErrorNode(serviceVO,serviceChoreography,serviceContext,
						ex.getMessage(),scriptObject);
				} catch (Exception ex1) {
					LogMgr.debug(this.getClass(),"0003异常路径执行又失败了");
					serviceVO.setError("0003"+ex1.getMessage());
				}
			}
		} catch (DynamicRunJavaException ex) {
			if (	"end".equals(serviceChoreography.getOnErrorNode()) 
					|| StringUtil.isNullString(serviceChoreography.getOnErrorNode())){
				// DynamicRunJavaException messages built in processTransition already begin with
				// 0006, so no code is prefixed here.
				serviceVO.setError(ex.getMessage());
			}else{
				try {
					this.processErrorNode(serviceVO,serviceChoreography,serviceContext,
						ex.getMessage(),scriptObject);
				} catch (Exception ex1) {
					LogMgr.debug(this.getClass(),"异常路径执行又失败了");
					serviceVO.setError("0003"+ex1.getMessage());
				}
			}
		}
		
		if (serviceVO.isSuccess()){
			// A run that reported success but recorded no transition track is still treated as a
			// failure.
			if (serviceVO.getServiceContext().isEmptyTransitionTrack()){
				serviceVO.setError("0003没有执行任何迁移!");
				debug("组合服务["+serviceVO.getServiceId()+"]执行失败,错误为:"+"没有执行任何迁移!");
			}else{
				/* 初始化服务的输出参数 */
				ArrayList outputParamList = serviceVO.getServiceDescription().getOutputParamList();
				// Outputs are taken by id from the service's global map, where the script or the
				// stored node outputs put them.
				for (int i = 0; i < outputParamList.size(); i++) {
					ServiceParam sp = (ServiceParam) outputParamList.get(i);
					serviceVO.setResponseObject(sp.getId(),serviceContext.getGlobalParam(serviceVO.getServiceId(),sp.getId()));
				}
	
				// A script can signal failure by setting an "error" global; it is returned as the
				// response error with code 0003, after the outputs were already copied.
				String tmpError = (String)serviceContext.getGlobalParam(serviceVO.getServiceId(),"error");
				if (StringUtil.isNullString(tmpError)){
					debug("恭喜!恭喜!组合服务["+serviceVO.getServiceId()+"]执行成功!");
				}else{
					serviceVO.setResponseObject("error","0003"+tmpError);
					debug("组合服务["+serviceVO.getServiceId()+"]执行失败,错误为:"+"\r\n"+serviceVO.getError());
				}
			}
		}else{
			debug("组合服务["+serviceVO.getServiceId()+"]执行失败,错误为:"+"\r\n"+serviceVO.getError());
		}
		
		} catch (Exception ex3) {
			serviceVO.setError("0003"+ex3.getMessage());
			debug("组合服务["+serviceVO.getServiceId()+"]执行失败,错误为:"+"\r\n"+serviceVO.getError());
		}
	}

	/**
	 * Walks one step from nodeId: picks a transition unless one is given, runs its prepare and
	 * parameter script methods, calls the target service, stores its outputs and recurses from the
	 * target node, so the whole path runs as nested calls. Example: from "start" to node "A", a
	 * response {x=1} becomes global "A.out.x", and the call time goes to "A.out.耗费时间".
	 */
	private void processTransition(BaseServiceVO serviceVO,
			ServiceChoreography serviceChoreography, String nodeId,
			ChoreographyTransition transition, Object scriptObject)
			throws ServiceChoreographyException,DynamicRunJavaException {

		String serviceId = serviceVO.getServiceId();
		ServiceContext serviceContext = serviceVO.getServiceContext();

		if (nodeId.equals("end")) { // 结点是end,直接退出
			return;
		}

		// With no given transition, the first non-error transition whose generated
		// <from>_<to>_condition method returns true wins, so list order decides between several
		// true conditions; a condition that throws stops the walk.
		if (transition == null) {
			ArrayList transitions = serviceChoreography
					.getNextTransitions(nodeId);
			if (transitions != null && transitions.size() > 0) {
				for (int i = 0; i < transitions.size(); i++) {
					ChoreographyTransition tempTransition = (ChoreographyTransition) transitions
							.get(i);
					
					if (!tempTransition.isOnErrorTransition()) {
						boolean b= false;
						try{
						Method method = scriptObject.getClass().getMethod(
								DynamicClassUtil.getMethodNamePrefix(nodeId)
										+ "_"
										+ DynamicClassUtil
												.getMethodNamePrefix(tempTransition
														.getToNode())
										+ "_condition", new Class[] {});
						b = ((Boolean) (method.invoke(scriptObject,
								new Class[] {}))).booleanValue();
						}catch(Exception e){
							throw new DynamicRunJavaException("0006执行["+nodeId+"]和["+tempTransition
									.getToNode()+"]之间的condition脚本出错");
						}
						 
							if (b) {
								transition = (ChoreographyTransition) transitions
										.get(i);
								break;
							}
					}
				}
			}
		}

		// Reached when no condition is true or the node has no outgoing transitions.
		if (transition == null) {
			throw new ServiceChoreographyException("0001", "从服务构件结点[" + nodeId
						+ "]开始,没有任何满足条件的路径可以执行!");
		}

		// The track is added before any script runs, so even a step that then fails counts as
		// executed for the empty-track check in doService.
		debug("    正在处理服务["+serviceId+"]的迁移[源构件:"+transition.getFromNode()+"  ====>  目标构件:"+transition.getToNode()+"]...");

		/* 增加迁移的轨迹 */
		serviceContext.addTransitionTrack(serviceId,transition);

		// The prepare method is looked up only when the transition has a before-script, so scripts
		// without one need not define it.
		if (!StringUtil.isNullString(transition.getBeforeScript())) {
			/* 执行脚本 */
			try{
			Method prepareMethod = scriptObject.getClass().getMethod(
							DynamicClassUtil
									.getMethodNamePrefix(nodeId)
									+ "_"
									+ DynamicClassUtil
											.getMethodNamePrefix(transition
													.getToNode()) + "_prepare",
							new Class[] {});
			prepareMethod.invoke(scriptObject, new Class[] {});
			}catch(Exception e){
				throw new DynamicRunJavaException("0006执行["+nodeId.toUpperCase()+"]和["+transition
						.getToNode()+"]之间的prepare脚本出错");
			}
		}

		/* 判断下个结点是不是结束结点,如果不是,准备输入参数,并调用相应的外部服务 */
		if (transition.getToNode().equals("end")) {
			// Going to "end" still runs the parameter method, but its result is ignored and no
			// service is called; the walk stops here.
			try{
			Method paramMethod = scriptObject.getClass().getMethod(
							DynamicClassUtil
									.getMethodNamePrefix(nodeId)
									+ "_"
									+ DynamicClassUtil
											.getMethodNamePrefix(transition
													.getToNode()) + "_parameter",
							new Class[] {});
			paramMethod.invoke(scriptObject, new Class[] {});
			}catch(Exception e){
				throw new DynamicRunJavaException("0006执行["+nodeId.toUpperCase()+"]和["+transition
						.getToNode().toUpperCase()+"]之间的parameter脚本出错");
			}
		} else {
			/* 准备要向下个结点发送的数据 */
			HashMap requestDataMap = null;
			try{
			Method paramMethod = scriptObject.getClass().getMethod(
							DynamicClassUtil
									.getMethodNamePrefix(nodeId)
									+ "_"
									+ DynamicClassUtil
											.getMethodNamePrefix(transition
													.getToNode()) + "_parameter",
							new Class[] {});
			// The parameter method's return value is the request map sent to the target service.
			requestDataMap = (HashMap) (paramMethod.invoke(scriptObject, new Class[] {}));
			}catch(Exception e){
				throw new DynamicRunJavaException("0006执行["+nodeId.toUpperCase()+"]和["+transition
						.getToNode().toUpperCase()+"]之间的parameter脚本出错");
			}

			String toServiceId = transition.getToChoreographyNode().getServiceId();

				/* 调用这个服务  */
			long start = System.currentTimeMillis();
			// The target runs with the same ServiceContext, so nested services share its state and
			// transition track.
			HashMap responseDataMap = SoaServiceManager.getInstance()
			.doService(toServiceId,requestDataMap,serviceContext);
			long wasteTime = System.currentTimeMillis()-start;

			debug("    本次迁移耗费时间："+wasteTime+"毫秒！\r\n");
			serviceContext.setGlobalParam(serviceVO.getServiceId(),transition.getToNode()+".out.耗费时间",wasteTime+"");
			
			// Every response key except a successful "error" is saved under "<node>.out.<key>", so
			// a failure message stays visible to later scripts and outputs.
			Iterator t = responseDataMap.keySet().iterator();
			while (t.hasNext()){
				String tmp = (String)t.next();
				/* 如果是error参数，并且返回结果是success,则不保存参数 */
				if("error".equals(tmp)){
					String errorMsg =  (String)responseDataMap.get("error");
					if(BaseServiceVO.isSuccess(errorMsg)){
						continue;
					}
				}
				String key = transition.getToNode() + ".out." + tmp;
				serviceContext.setGlobalParam(serviceVO.getServiceId(),key, responseDataMap.get(tmp));
			}
									
			// On success the walk continues only if the target node has outgoing transitions;
			// otherwise recursion unwinds and the path ends there. On failure the target's
			// on-error transition is taken if defined, else a 0003 exception carries the failing
			// node id.
			String error = (String) responseDataMap.get("error");		
			
			/* 判断执行结果是否有错误 */
			if(BaseServiceVO.isSuccess(error)){
				/*
				 * 执行成功后,继续处理下一个迁移
				 */
				if(serviceChoreography.hasNextTransitions(transition.getToNode())){
					this.processTransition(serviceVO,serviceChoreography,
							transition.getToNode(),null,scriptObject);
				}
			}else{
				ChoreographyTransition onErrorTrans = serviceChoreography.getOnErrorChoreographyTransition(transition.getToNode());
				if(onErrorTrans==null){
					throw new ServiceChoreographyException("0003", error,
							transition.getToChoreographyNode().getId());
				}else{
					this.processTransition(serviceVO,serviceChoreography,
							transition.getToNode(),onErrorTrans,scriptObject);					
				}
			}
		}
	}

	/**
	 * Runs the choreography-wide on-error service with the service's global map plus an "error"
	 * entry as its request; its outputs go under "<onErrorNode>.out.<key>", and on success the
	 * walk resumes from that node.
	 */
	private void processErrorNode(BaseServiceVO serviceVO,
			ServiceChoreography serviceChoreography, ServiceContext serviceContext,
			String errorMsg, Object scriptObject) throws Exception {

		HashMap requestDataMap = serviceContext.getGlobalParamMap(serviceVO.getServiceId());
		requestDataMap.put("error",errorMsg);

		String toServiceId = serviceChoreography.getOnErrorChoreographyNode().getServiceId();
		
		HashMap responseDataMap = SoaServiceManager.getInstance()
			.doService(toServiceId,requestDataMap,serviceContext);

		Iterator t = responseDataMap.keySet().iterator();
		while (t.hasNext()){
			String tmp = (String)t.next();
			/* 如果是error参数，并且返回结果是success,则不保存参数 */
			if("error".equals(tmp)){
				String tmpErrorMsg =  (String)responseDataMap.get("error");
				if(BaseServiceVO.isSuccess(tmpErrorMsg)){
					continue;
				}
			}
			String key = serviceChoreography.getOnErrorNode() + ".out." + tmp;
			serviceContext.setGlobalParam(serviceVO.getServiceId(),key, responseDataMap.get(tmp));
		}

		String error = (String) responseDataMap.get("error");
		
		/* 判断执行结果是否有错误 */
		if(BaseServiceVO.isSuccess(error)){
			/*
			 * 执行成功后,继续处理下一个迁移
			 */
			if(serviceChoreography.hasNextTransitions(serviceChoreography.getOnErrorNode())){
				this.processTransition(serviceVO,serviceChoreography,
						serviceChoreography.getOnErrorNode(),null,scriptObject);
			}
		}else{
			// A failed recovery service ends handling; doService records this message with code
			// 0003.
			throw new ServiceChoreographyException("0003", error);
		}
	}

	/**
	 * Loads the generated class for this service from a fixed dynamic package through this class's
	 * loader and creates it with its no-argument constructor; any failure becomes a plain
	 * Exception naming the class.
	 */
	private Object initScriptClass(String serviceId) throws Exception {
		Object scriptObject = null;
		
		try {
			Class scriptClass = this.getClass().getClassLoader()
					.loadClass("cn.com.dalderix.choreography.dynamic."+
							DynamicClassUtil.getClassName(serviceId));
			scriptObject = scriptClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			LogMgr.error(this.getClass(), e.getMessage());
			throw new Exception("初始化cn.com.dalderix.choreography.dynamic."+
					DynamicClassUtil.getClassName(serviceId)
					+ "失败");
		}    	
        return scriptObject;
	}
	
	/**
	 * Passes the context to the script through its public setServiceContext(ServiceContext)
	 * method; doService calls this before any other script method.
	 */
	private void initServiceContext(Object scriptObject,
			ServiceContext serviceContext) throws Exception {

		/* 进行变量数据初始化 */
		Method method = null;
		try {
			method = scriptObject.getClass().getMethod(
							"setServiceContext",
							new Class[] { ServiceContext.class });
			method.invoke(scriptObject, new Object[] { serviceContext });
		} catch (Exception e) {
			LogMgr.error(this.getClass(), e.getMessage());
			throw new Exception("初始化ServiceContext方法失败");
		}
	}
}
