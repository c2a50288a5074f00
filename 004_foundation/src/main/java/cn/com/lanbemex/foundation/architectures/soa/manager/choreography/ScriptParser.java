/*
 * Evaluates choreography scripts (conditions, value mappings, before-scripts) with a pooled
 * JavaSourceEval after rewriting the bracketed variables in them. The constructor borrows an
 * interpreter from JavaSourceEvalFactory, adds package imports, binds serviceContext and serviceVO
 * as script variables and runs SoaServiceManager.soaFunctionScript so its definitions can be
 * called later; freeEval hands the interpreter back. doParse finds each [name] token, and
 * transValueScript turns it into an application setting, an inlined number or a call to
 * serviceContext.getGlobalParam before the text is evaluated. Evaluation failures are wrapped in
 * ServiceChoreographyException with the PARSE_ERROR code.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.compiler.JavaSourceEval;
import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ScriptParser
{
    /**
     * Context bound into the interpreter as serviceContext; it also supplies the global parameter
     * maps read by transValueScript and shown in error messages.
     */
    private ServiceContext serviceContext;
    private BaseServiceVO serviceVO;

    /**
     * Interpreter borrowed from JavaSourceEvalFactory in the constructor; it keeps its imports,
     * bindings and function definitions across doParse calls until freeEval returns it.
     */
    private JavaSourceEval eval;

    public ScriptParser(BaseServiceVO serviceVO)
    {
        this.serviceVO=serviceVO;
        this.serviceContext = serviceVO.getServiceContext();

        // The interpreter must be obtained before any import or binding is added, and this same
        // instance is later passed back to the factory by freeEval.
        eval = JavaSourceEvalFactory.getInstance().getJavaSourceEval();

        eval.addImport("org.apache.commons.logging.LogFactory");
        eval.addImport("org.apache.commons.logging.Log");
        eval.addImport("cn.com.lanbemex.foundation.log.LogMgr");

        eval.addImport("cn.com.lanbemex.foundation.logic.handlers.*");

        //在eval中引入常用的包
        eval.addImport("cn.com.lanbemex.foundation.action.BaseVO");
        eval.addImport("cn.com.lanbemex.foundation.dao.*");
        eval.addImport("cn.com.lanbemex.foundation.architectures.soa.*");
        eval.addImport("cn.com.lanbemex.foundation.architectures.soa.agent.*");
        eval.addImport("cn.com.lanbemex.foundation.architectures.soa.manager.config.*");

        //引入全局参数对象
        eval.set("serviceContext", serviceContext);
        // Together with the serviceContext binding above, this lets scripts use both objects by
        // name; the evalScript:: rewrites produced by transValueScript call
        // serviceContext.getGlobalParam and depend on that binding.
        eval.set("serviceVO", this.serviceVO);

        //加入自定义函数定义处
        if (!StringUtil.isNullString(SoaServiceManager.soaFunctionScript))
        {
            try
            {
                // Runs after the imports so the shared function script can use those packages; a
                // failure is printed and swallowed, leaving a parser without those functions
                // rather than no parser.
                eval.eval(SoaServiceManager.soaFunctionScript);
            }
            catch (Exception ex)
            {
                //这里出错了也没关系
                ex.printStackTrace();
            }
        }
    }

    public void freeEval()
    {
        // Call once the parser is finished with, since it releases this parser's interpreter to
        // the factory.
        JavaSourceEvalFactory.getInstance().returnJavaSourceEval(eval);
    }

    /**
     * 这个函数用于将自定义的常用变量语法 [xxx] 转换要给合成serviceContext.getGlobalParam("xxx") 的形式
     * @param varStr String
     * @return String
     */
    private String transValueScript(String serviceId,String varStr)
    {
        // An empty bracket pair has no name to look up, so it is left as written.
        if ("[]".equals(varStr))
        {
            return varStr;
        }
        // Strips the brackets: "[appenv.dbUrl]" gives "appenv.dbUrl"; the prefix test below
        // ignores case.
        String s = varStr.substring("[".length(),varStr.length() - "]".length());
        if (s.toLowerCase().startsWith("appenv."))
        {
            // Everything after the first dot is the key, so "[AppEnv.dbUrl]" reads parameter
            // "dbUrl", and its value, passed through StringUtil.nvl, is returned as plain text
            // with no evaluation.
            String key = s.substring(s.indexOf(".") + 1);
            return StringUtil.nvl(AppEnv.getParameter(key));
        }
        //判断是不是全局参数
        else if ( !StringUtil.isNullString(s))
        {
            // Only names present in this service's global map are rewritten; any other token, such
            // as the "[1]" in "new Object[1]", falls through and stays as it was.
            if ( serviceContext.getGlobalParamMap(serviceId).containsKey(s))
            {
                //这里质量变量的处理有个折中，因为
                //1.这里设定如果是字符串，那么不直接拼入脚本，而是交给eval通过serviceContext.getGlobalParam取得其值，
                //字符串的值只做为值使用，而不再做为变量名或脚本
                //2.因此如果没有引号，则说不定有些case例子无法模拟，或无法举例说明，比如中文做为变量名的情况，
                //3.因此，做了一个折中，简单的数值变量，做为常量处理，而其它的，仍交给eval
                //4. 是否需要变化,todo
                Object value = serviceContext.getGlobalParam(serviceId,s);
                // With a global "count" holding Integer 5 this returns "5", which is pasted into
                // the script as a literal; other types, strings included, return a marker whose
                // remainder is a getGlobalParam call run by the interpreter, so a string's content
                // is never spliced in as code.
                if ( (value instanceof Integer) || (value instanceof Double) || (value instanceof Float))
                {
                    return String.valueOf(value);
                }
                else
                {
                    return "evalScript::serviceContext.getGlobalParam(\"" + serviceId + "\",\"" + s + "\")";
                }
            }
        }
        return varStr;
    }

    /**
     * 根据scriptType类型(如,condition,script...)以及对应的script脚本
     * 根据serviceId及serviceContext中的全局参数变量
     * 解析出最终的变量
     */
    public Object doParse(String serviceId,String scriptType, String script) throws
            ServiceChoreographyException
    {
        // A null or empty script yields an empty string without touching the interpreter.
        if (StringUtil.isNullString(script))
        {
            return "";
        }
        //解析出所有的常用变量值
        ArrayList varList = ParserUtil.getSubStringList(script, "[", "]");
        if (varList != null && varList.size() > 0)
        {
            String srcScript = script;
            //如果整个表达式正好只有简单变量
            try
            {
                // The whole script, ignoring surrounding spaces, is one token such as "[name]";
                // marker results are evaluated and return the parameter object itself, while
                // numbers and appenv values come back as their text.
                if (varList.size()==1 && script.trim().equals(varList.get(0)))
                {
                    String varStr = (String) varList.get(0);
                    String tmpValue = transValueScript(serviceId,varStr);
                    if (tmpValue.startsWith("evalScript::"))
                    {
                        // 12 is the length of the "evalScript::" marker, so only the
                        // getGlobalParam call is evaluated.
                        return eval.eval(tmpValue.substring(12));
                    }
                    else
                    {
                        return tmpValue;
                    }
                }
                //否则，先将所有变量解析为值串
                else
                {
                    for (int i = 0; i < varList.size(); i++)
                    {
                        String varStr = (String) varList.get(i);
                        String tmpValue = transValueScript(serviceId,varStr);
                        if (tmpValue.startsWith("evalScript::"))
                        {
                            // Each token is replaced throughout the script by its rewritten text;
                            // for "[a] + 1" with Integer a = 2 the evaluated script is "2 + 1".
                            script = StringUtil.replaceStr(script, varStr,
                                tmpValue.substring(12));
                        }
                        else
                        {
                            script = StringUtil.replaceStr(script, varStr,
                                tmpValue);
                        }
                    }
                    return eval.eval(script);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // The message carries the original script, the rewritten one and the service's
                // global parameters, showing what each token resolved from.
                throw new ServiceChoreographyException(ServiceChoreographyException.
                    CONST_ERROR_CODE_PARSE_ERROR,
                    scriptType + "类型的取值脚本\"" + srcScript +
                    "\",解释执行出现错误:" +
                    ex.getMessage() + "\r\n转换后的SCRIPT为\"" +
                    script + "\"\r\n输入参数集合为:"+serviceContext.getGlobalParamMap(serviceId));
            }
        }
        else
        {
            try
            {
                // No bracket tokens were found, so the script is evaluated verbatim.
                return eval.eval(script);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                throw new ServiceChoreographyException(ServiceChoreographyException.
                        CONST_ERROR_CODE_PARSE_ERROR,
                        scriptType + "类型的取值脚本\"" + script +
                        "\",解释执行出现错误:" +
                        ex.getMessage() + "\"\r\n输入参数集合为:"+serviceContext.getGlobalParamMap(serviceId));
            }
        }

    }

    public static void main(String args[])
    {
        HashMap map=new HashMap();
        map.put("ssss", new Object[10]);
        Object[] objs=(Object[])(Object[])map.get("ssss");
        System.out.println(objs.length);
        String text="Object[] objs = new Object[1];";
        ArrayList varList = ParserUtil.getSubStringList(text, "[", "]");
        System.out.println(varList);
        String varStr = (String) varList.get(0);
        String s = varStr.substring("[".length(),varStr.length() - "]".length());
        System.out.println("[:"+s+"]");

        if(!new HashMap().containsKey(s))
        {
            System.out.println("false");
        }
    }

}
