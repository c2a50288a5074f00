/*
 * Writes SB_HEAD.xml into the response directory with the sender, the unique handle ID and one
 * GGCW element for each error recorded in the handle result. Before that it marks the response as
 * having a body and sets its action code from the handle result's success flag. A later
 * BuildupResponseExecutor then packs this header together with any other response files.
 */
package cn.com.lanbemex.foundation.slpt.executors;

import cn.com.lanbemex.foundation.action.ExecutorResult;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.slpt.BaseSlptVO;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 生成反馈头文件SB_HEAD.xml。
 * TBXX节点包含纳税人识别号(NSRSBH)与请求ID(QQID)。
 * GGCW节点：记录公共错误信息的值，多个错误反馈信息应该包含在多个GGCW节点中。 <GGCW>公共错误说明记录，可以为多个</GGCW>
 *
 */
public class HeadXmlBuilderExecutor extends BaseActionExecutor
{

    public HeadXmlBuilderExecutor()
    {
    }

	/**
	 * 生成SB_HEAD.xml。
	 * @param vo BaseSlptVO
	 * @param obj Object
	 * @return ExecutorResult
	 */
    public ExecutorResult executeEtaxAction(BaseSlptVO vo, Object obj)
    {
    	LogMgr.debug(getClass(),"\r\n===================================================");
        LogMgr.debug(getClass(),"进入HeadXmlBuilderExecutor...");
        ExecutorResult result = new ExecutorResult();
        
        // A failed handle result also forces is_crypt to 0, which BuildupResponseExecutor keeps
        // instead of applying its default.
        if(vo.getHandleResult().isSuccess())
        {
            vo.setResponseObject("has_body", "1");
            vo.setResponseObject("action_code", "7000");
        }
        else
        {
            vo.setResponseObject("has_body", "1");
            vo.setResponseObject("is_crypt", "0");
            vo.setResponseObject("action_code", "8001");
        }

        //生成SB_HEAD.xml文件
        String fileName = new StringBuffer().append(vo.getResponseDataPath()).append("SB_HEAD.xml").toString();

        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
        sb.append("<TBXX>");
        sb.append("<NSRSBH>").append(vo.getSender()).append("</NSRSBH>");
        sb.append("<QQID>").append(vo.getUniqueHandleID()).append("</QQID>");
        HashMap errorMap = vo.getHandleResult().getErrorMap();
        // HashMap iteration order is unspecified, so the GGCW elements may come in any order; an
        // empty map gives a header with no GGCW.
        Iterator i = errorMap.keySet().iterator();
        while(i.hasNext())
        {	String errorCode = (String)i.next();
        	// Both the error code and the message pass through toEncodedXml, so characters such as
        	// < or & do not break the XML.
        	sb.append("<GGCW>");
        	//注意对错误信息的enCoder进行处理
            sb.append("<GGCWDM>")
                    .append(StringUtil.toEncodedXml(errorCode))
                    .append("</GGCWDM>");
            sb.append("<GGCWXX>")
                    .append(StringUtil.toEncodedXml((String)errorMap.get(errorCode)))
                    .append("</GGCWXX>");
            sb.append("</GGCW>");
        }
        sb.append("</TBXX>");
        // The bytes are encoded explicitly as GBK to match the encoding the declaration names.
        FileUtil.writeBytesToFile(fileName,sb.toString().getBytes(Charset.forName("GBK")));
        LogMgr.debug(getClass(),new StringBuffer().append(fileName).append("产生成功!").toString());
        result.setSuccess(true);

        return result;
    }
}
