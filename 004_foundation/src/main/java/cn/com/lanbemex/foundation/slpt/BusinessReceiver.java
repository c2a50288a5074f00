/*
 * Processes one client command held in the inherited clientCommand. It chooses an
 * IBusinessAdapter, either the configured class or the default one, builds a VO from the input
 * map, filters it and records the request. It then either sends the VO to a JMS queue or runs the
 * action at once through ActionControler. A rejection builds an XML TBXX reply with code 9999, and
 * a queued request builds one with code 9998; both are GBK-encoded. A synchronous request returns
 * the VO's own response map. The input map is cleared before every return.
 */
package cn.com.lanbemex.foundation.slpt;

import cn.com.lanbemex.foundation.action.ActionControler;
import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.receivers.BaseReceiver;
import cn.com.lanbemex.foundation.jms.JmsManager;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.nio.charset.Charset;
import java.util.HashMap;

public class BusinessReceiver extends BaseReceiver {
    public BusinessReceiver() {
    }

    /**
     * 模板方法实现,实现具体的命令执行逻辑
     * @return Clientcommand
     */
    public Clientcommand handle() {
        try {
            // Success is set up front, and only the catch block clears it, so a filter rejection
            // still reports success, carrying the 9999 reply.
            clientCommand.setSuccess(true);
            HashMap inputMap = clientCommand.getInputDataMap();
            LogMgr.debug(this.getClass(), "\r\n#####################################################");
            String action_code = (String) inputMap.get("action_code");
            LogMgr.debug(this.getClass(), "BusinessReceiver收到客户[" + inputMap.get("sender") + "]的[code:" + action_code + "]请求,正在进行处理...");



            IBusinessAdapter businessAdapter = null;
            if (StringUtil.isNullString(AppEnv.getParameter("BusinessAdapterImpl"))) {
              businessAdapter = new DefaultBusinessAdapterImpl();
            }
            else {
              // The configured value must name a class with an accessible no-arg constructor; a
              // bad name throws into the catch below.
              businessAdapter = (IBusinessAdapter) Class.forName(AppEnv.getParameter("BusinessAdapterImpl")).newInstance();
            }

            BaseSlptVO vo = businessAdapter.buildVO(inputMap);



            // The adapter rides inside the VO under "_BusinessAdapterObject", including when the
            // VO is queued.
            vo.setObject("_BusinessAdapterObject", businessAdapter);

            //实现过虑（如果不通过，则不执行后面的操作）
        String error=businessAdapter.doFilter(vo);
        // A non-empty error stops processing: the request is neither written to the DB nor
        // executed, and the reply is built directly on clientCommand.
        if (!StringUtil.isNullString(error)){
          doResponseInvalidUser(vo.getRequestParameter("sender"),vo.getUniqueHandleID(),error);
          clientCommand.setInputDataMap(null);
          return clientCommand;
        }



            //将VO中的数据记录的DB中去
            businessAdapter.writeRequestInfoToDB(vo);

            //读取允许同步执行的ACTION
            String SynchronizedHandleActionList = AppEnv.getParameter("SynchronizedHandleActionList");
            if (SynchronizedHandleActionList == null) {
                // A missing list becomes empty, so the indexOf test below never meets null.
                SynchronizedHandleActionList = "";
            }

            //如果请求来自servlet且此ACTION未配置为同步处理，则进行异步的处理类执行
            if (vo.getRequestParameter("requestDispatcher").equalsIgnoreCase("servlet") && SynchronizedHandleActionList.indexOf(vo.getRequestParameter("action_code")) == -1) {
                    AsynHandle(vo);
            }
            else { //否则进行同步的处理类执行
                SynHandle(vo);
                // The deal result is recorded only on the synchronous path.
                businessAdapter.writeRequestDealResultToDB(vo);
            }

            //最后把VO里的数据转为MAP供后续的输出处理及功能
            clientCommand.setOutPutDataMap(vo.getResponseDataMap());
        } catch (Exception ex) {
            LogMgr.debug(this.getClass(), ex.getMessage());
            LogMgr.debug(this.getClass(), "本次处理出现异常[" + ex.getMessage() + "]!");
            ex.printStackTrace();
            // The failure reaches the client as a result message with no output map.
            clientCommand.setSuccess(false);
            clientCommand.appendResultMsg(ex.getMessage());
            clientCommand.setOutPutDataMap(null);
        }
        LogMgr.debug(this.getClass(), "本次处理结束!");
        LogMgr.debug(this.getClass(), "#####################################################\r\n");
        //处理完了以后把输入数据清空
        clientCommand.setInputDataMap(null);
        return clientCommand;
    }

    /**
   * 同步处理方法,主要是用来同步执行ACTION的处理
   */
  public void SynHandle(BaseVO vo) {
    LogMgr.debug(this.getClass(), "系统正在同步处理ACTION...");
    String actionName = vo.getRequestParameter("action_code");
    LogMgr.debug(this.getClass(), "正在调用ActionControler执行Action[code:" + actionName + "]...");
    // action_code doubles as the action name passed to ActionControler.
    ActionControler.getInstance().executeAction(actionName, vo);
    LogMgr.debug(this.getClass(), "ActionControler处理正常完成!");
  }

    /**
   * 异步处理方法,主要是送入JMS,由其他来处理
   */
    public void AsynHandle(BaseVO vo) {
      String nsrsbh=vo.getRequestParameter("sender");
      // Both identifiers are read before sending so the reply can quote them.
      String uniqueHandleID = vo.getParameter("uniqueHandleID");

    LogMgr.debug(this.getClass(), "系统正在异步处理ACTION...");
    LogMgr.debug(this.getClass(), "正在将请求VO数据发送到JMS[RequestOutsideQueue]...");
    try{
        JmsManager.getInstance().send("RequestOutsideQueue",vo);
        LogMgr.debug(this.getClass(), "发送到JMS[RequestOutsideQueue]成功!");
    }catch(Exception ex){
        LogMgr.debug(this.getClass(), "发送到JMS[RequestOutsideQueue]失败["+ex.getMessage()+"]!");
        ex.printStackTrace();
        // Rethrowing lets handle() mark the command failed, and no 9998 reply is built.
        throw new RuntimeException(ex.getMessage());
    }

      //返回处理结果
      HashMap responseMap = new HashMap();
      String fileName = "SB_HEAD.xml";
      StringBuffer sb = new StringBuffer();
      sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
      sb.append("<TBXX>");
      //纳税人识别号
      sb.append("<NSRSBH>").append(escapeXml(nsrsbh)).append("</NSRSBH>");
             //请求标识
      sb.append("<QQID>").append(escapeXml(uniqueHandleID)).append("</QQID>");
      sb.append("<GGCW>");
        // Code 9998 and its message tell the client the request is still being processed.
        sb.append("<GGCWDM>").append("9998").append("</GGCWDM>");
        sb.append("<GGCWXX>").append("很抱歉,请求还在处理之中,请耐心等待!谢谢!").append("</GGCWXX>");
      sb.append("</GGCW>");
      sb.append("</TBXX>");

      // The bytes are GBK to match the encoding declared in the XML prolog.
      byte[] data = sb.toString().getBytes(Charset.forName("GBK"));

      //制成返回的DATA
      //上报人
    responseMap.put("sender", vo.getRequestParameter("sender"));
      //功能代码
    responseMap.put("action_code", "7001");
      //是否包含包体
    responseMap.put("has_body", "1");
      //是否进行压缩
    responseMap.put("is_compress", "0");
      //是否进行加密
    responseMap.put("is_crypt", "0");
      //创建时间
    responseMap.put("create_date", SysUtil.getSysDateYYYYMMDD());
      //备留信息
    responseMap.put("reserve", fileName);
      //数据
    responseMap.put("data", data);

    // handle() copies this map into clientCommand afterwards.
    vo.setResponseDataMap(responseMap);
  }

  /**
   * Builds the 9999 rejection reply with the filter's error text. It writes straight to
   * clientCommand's output map, since handle() returns immediately after.
   */
  private void doResponseInvalidUser(String nsrsbh,String uniqueHandleID,String error){
    LogMgr.debug(this.getClass(), "系统发现非法的用户["+nsrsbh+"],正在反馈拒绝请求信息给客户端...");
    //返回处理结果
    HashMap responseMap = new HashMap();
    String fileName = "SB_HEAD.xml";
    StringBuffer sb = new StringBuffer();
    sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
    sb.append("<TBXX>");
    //纳税人识别号
    sb.append("<NSRSBH>").append(escapeXml(nsrsbh)).append("</NSRSBH>");
           //请求标识
    sb.append("<QQID>").append(escapeXml(uniqueHandleID)).append("</QQID>");
    sb.append("<GGCW>");
      sb.append("<GGCWDM>").append("9999").append("</GGCWDM>");
      sb.append("<GGCWXX>").append(escapeXml(error)).append("</GGCWXX>");
    sb.append("</GGCW>");
    sb.append("</TBXX>");

    byte[] data = sb.toString().getBytes(Charset.forName("GBK"));

    //制成返回的DATA
    //上报人
  responseMap.put("sender", nsrsbh);
    //功能代码
  responseMap.put("action_code", "8001");
    //是否包含包体
  responseMap.put("has_body", "1");
    //是否进行压缩
  responseMap.put("is_compress", "0");
    //是否进行加密
  responseMap.put("is_crypt", "0");
    //创建时间
  responseMap.put("create_date", SysUtil.getSysDateYYYYMMDD());
    //备留信息
  responseMap.put("reserve", fileName);
    //数据
  responseMap.put("data", data);

  clientCommand.setOutPutDataMap(responseMap);
    }

  /**
   * Replaces the five XML special characters with entities, so a<b&"c" becomes
   * a&lt;b&amp;&quot;c&quot;. String.valueOf turns null into the text "null".
   */
  private static String escapeXml(String value) {
    String text = String.valueOf(value);
    StringBuffer out = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&apos;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }


}
