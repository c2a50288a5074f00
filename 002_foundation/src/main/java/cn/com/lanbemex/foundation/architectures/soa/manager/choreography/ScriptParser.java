/*
 * Evaluates choreography value scripts using an evaluator borrowed from JavaSourceEvalFactory. The
 * constructor binds serviceContext and serviceVO into the evaluator and runs an import header plus
 * the optional shared function script; freeEval() hands the evaluator back. doParse() finds
 * bracketed tokens, transValueScript() turns each into a literal or an expression marked
 * "evalScript::", and the resulting text is evaluated.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceChoreography;
import cn.com.lanbemex.foundation.compiler.JavaSourceEval;
import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务编排的转换值解释器
 */
public class ScriptParser {

	protected ServiceContext serviceContext;

	protected BaseServiceVO serviceVO;

	protected JavaSourceEval eval;

	public ScriptParser(BaseServiceVO serviceVO) {
		this.serviceVO = serviceVO;
		this.serviceContext = serviceVO.getServiceContext();
		// This evaluator is taken out of the pool until freeEval() returns it.
		eval = JavaSourceEvalFactory.getInstance().getJavaSourceEval();
		StringBuffer sb = new StringBuffer("");
		sb.append("import java.lang.*;");
		sb.append("import java.util.*;");
		sb.append("import cn.com.lanbemex.foundation.util.*;");
		sb.append("import org.apache.commons.logging.LogFactory;");
		sb.append("import org.apache.commons.logging.Log;");
		sb.append("import cn.com.lanbemex.foundation.log.LogMgr;");
		sb.append("import cn.com.lanbemex.foundation.logic.handlers.*;");
		sb.append("import cn.com.lanbemex.foundation.action.BaseVO;");
		sb.append("import cn.com.lanbemex.foundation.dao.*;");
		sb.append("import cn.com.lanbemex.foundation.architectures.soa.*;");
		sb.append("import cn.com.lanbemex.foundation.architectures.soa.agent.*;");
		sb.append("import cn.com.lanbemex.foundation.architectures.soa.manager.config.*;");
		if(!StringUtil.isNullString(SoaServiceManager.soaFunctionScript)){
			sb.append(SoaServiceManager.soaFunctionScript);
		}
		try{
			// Binding these names lets every later script refer to serviceContext and serviceVO
			// directly.
			eval.set("serviceContext", serviceContext);
			eval.set("serviceVO", this.serviceVO);
			String initScript = sb.toString();
			eval.eval(initScript);
		}  catch (Exception ex) {
			// A failure here is only printed; the object is still built, and later evaluations run
			// without the header.
			ex.printStackTrace();
		}
	}

	public void freeEval(){
		JavaSourceEvalFactory.getInstance().returnJavaSourceEval(eval);
	}
	
	/**
	 * 转换成立即数据
	 */
	public String transValueScript(String serviceId,String varStr) {
		//判断 一下 是不是空的[]
		if ("[]".equals(varStr)) {
			return varStr;
		}
		// Strips the brackets: "[amount]" gives "amount".
		String paramName = varStr.substring("[".length(),varStr.length() - "]".length());
		// The prefix check ignores case; "[AppEnv.db.url]" cuts at the first dot, giving key
		// "db.url", whose value is passed through StringUtil.nvl.
		if(paramName.toLowerCase().startsWith("appenv.")){
			String key = paramName.substring(paramName.indexOf(".")+1);
			return StringUtil.nvl(AppEnv.getParameter(key));
		}else{
			ServiceChoreography serviceChoreography = SoaServiceManager.getInstance().getServiceChoreography(serviceId);
			String version = serviceChoreography.getConfigVersion();
			// Version "2" casts to the declared type, e.g. "amount" declared "Double" in service
			// "s1" gives evalScript::((Double)serviceContext.getGlobalParam("s1","amount")); a
			// name with no declared type is cast to "Na".
			if("2".equals(version)){
				//先判断是不是单个变量的引用
				if(!StringUtil.isNullString(paramName) && this.serviceContext.getGlobalParamMap(serviceId).containsKey(paramName)){
					return "evalScript::(("+ this.getParameterType(paramName, serviceChoreography.getParameterTypeMap()) +")serviceContext.getGlobalParam(\""+serviceId+"\",\"" + paramName + "\"))";
				}
			}else{
				//先判断是不是单个变量的引用
				if(!StringUtil.isNullString(paramName) && this.serviceContext.getGlobalParamMap(serviceId).containsKey(paramName)){
					// Other versions choose by runtime value: an Integer 7 is inlined as the text
					// "7", a String is cast to String, and anything else is left uncast.
					Object value = serviceContext.getGlobalParam(serviceId, paramName);
					if(  value instanceof Integer || value instanceof Double ||  value instanceof Float){
						return String.valueOf(value);
					}else if(value instanceof String){
						return "evalScript::((String)serviceContext.getGlobalParam(\""+serviceId+"\",\"" + paramName + "\"))";
					}else{
						return "evalScript::serviceContext.getGlobalParam(\""+serviceId+"\",\"" + paramName + "\")";
					}
				}
			}
			// Names that are not global parameters come back unchanged with their brackets, so
			// array syntax such as "[1]" stays in the script.
			return varStr;
		}
	}

	/**
	 * 执行
	 *
	 * @return Object
	 */
	public Object doParse(String serviceId,String scriptType, String script) throws ServiceChoreographyException {
		//判断一下是否为空
		if(StringUtil.isNullString(script)){
			// A null or empty script yields an empty string, not null.
			return "";
		}

		ArrayList varList = ParserUtil.getSubStringList(script, "[", "]");
		if (varList != null && varList.size() > 0) {
			String srcScript = script;
			try{
				//当 只出现一次，且正好等于script时，直接转换后，直接解释
				if (varList.size() == 1 && script.trim().equals(varList.get(0))) {
					String varStr = (String) varList.get(0);
					String tmpValue = this.transValueScript(serviceId,varStr);
					if (tmpValue.startsWith("evalScript::")) {
						return this.eval
								.eval(tmpValue.substring("evalScript::".length()));
					} else {
						return tmpValue;
					}
				} else {
					//从集合中取得
					for (int i = 0; i < varList.size(); i++) {
						String varStr = (String) varList.get(i);
						String tmpValue = this.transValueScript(serviceId,varStr);
						if (tmpValue.startsWith("evalScript::")) {
							script = StringUtil.replaceStr(script,
									varStr, tmpValue.substring("evalScript::"
											.length()));
						} else {
							script = StringUtil.replaceStr(script,
									varStr, tmpValue);
						}
					}
					//开始执行
					return this.eval.eval(script);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				// The message carries both the original and the rewritten script plus the
				// service's global parameters, to show where the rewriting went astray.
				throw new ServiceChoreographyException("0002",scriptType+"类型的取值脚本\"" + srcScript + "\",解释执行出现错误:" + ex.getMessage()
						+ "\r\n转换后的SCRIPT为\"" + script + "\"\r\n输入参数集合为:" + this.serviceContext.getGlobalParamMap(serviceId));
			}
		}else{
			try{
				// With no bracketed tokens, the script is evaluated as written.
				return this.eval.eval(script);
			}catch(Exception ex){
				ex.printStackTrace();
				throw new ServiceChoreographyException("0002",scriptType+"类型的取值脚本\"" + script + "\",解释执行出现错误:" + ex.getMessage()
						+ "\"\r\n输入参数集合为:" + this.serviceContext.getGlobalParamMap(serviceId));
			}
		}
	}

	private String getParameterType(String parameter, Map parameterTypeMap){
		String type = (String)parameterTypeMap.get(parameter);
		if(StringUtil.isNullString(type)){
			return "Na";
		}
		return type;
	}

	/**
	 * A standalone demo: for "Object[] objs = new Object[1];" it prints the extracted tokens,
	 * takes the first, strips its brackets, and prints "false" because the key is absent from an
	 * empty map.
	 */
	public static void main(String[] args) {
		HashMap values = new HashMap();
		values.put("ssss",new Object[10]);
		Object[] objects = (Object[]) values.get("ssss");
		System.out.println(objects.length);

		String text = "Object[] objs = new Object[1];";
		ArrayList varList = ParserUtil.getSubStringList(text, "[", "]");
		System.out.println(varList);
		String varStr = (String) varList.get(0);
		String key = varStr.substring("[".length(),varStr.length() - "]".length());
		System.out.println("[:"+key+"]");

		if(!new HashMap().containsKey(key)){
			System.out.println("false");
		}

	}
}
