/*
 * Runs commands for Struts actions: the static helpers turn form data into a command, run it
 * through the shared CommandExecutor, and return either the resulting Clientcommand or a result
 * HashMap, while the instance helpers store one message in the request's errors and forward to the
 * "error", "info" or "warning" forward. execAction looks up the action settings, then the command
 * settings, and passes the form's fieldset inside an Input, while the HashMap variants let
 * CommandFactory build the command straight from a map. Each helper reports failure in its own
 * way: execAction gives null, execActionByHashMap gives a map with isSuccess "false", and the
 * PassHashMap variants give a Clientcommand whose output map carries "error".
 */
package cn.com.lanbemex.foundation.architectures.command.actions;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.ECommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Input;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.CommandMapping;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.config.MappingAction;
import cn.com.lanbemex.foundation.architectures.command.forms.BaseForm;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BaseAction extends Action {

    /**
     * Filled on first use by the log initializer below; it is the Class object for this same
     * class, loaded by name.
     */
    static Class cachedClass;
    /**
     * Runs at class initialization, so classForName turns a ClassNotFoundException into
     * NoClassDefFoundError before any member can be used.
     */
    protected static Log log = LogFactory.getLog((cachedClass != null) ? cachedClass : (cachedClass = classForName("cn.com.lanbemex.foundation.architectures.command.actions.BaseAction")));
    static Class classForName(String className) { try { return Class.forName(className); } catch (ClassNotFoundException e) {  throw new NoClassDefFoundError(e.getMessage()); }  }


    /**
     * Default constructor
     */
    public BaseAction() {

    } //End Constructor

    /**
     * Always returns null; Struts takes a null ActionForward to mean no forwarding, so subclasses
     * override this to route the request.
     */
    public ActionForward execute( ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response ) throws IOException,ServletException {
        return null;
    } //End execute()
/**
 * 调用Command
 * @param form BaseForm Command所需条件，Form中的数据会被抽取成Inputfieldset对象并包含在Clientcommand中，与该Clientcommand一起传入Command中使用<br/>
 * @param actionName String 在Action配置文件中定义的Action的名称
 * @return Clientcommand
 */
    public static Clientcommand execAction(BaseForm form,String actionName){
        String commandName = "";
        String receiver = "";
        String method = "";
        String target = "";
        String type = "";
        // The action setting supplies the command name, receiver and method, and that command name
        // then selects the command setting, which supplies target and type; the class built is
        // chosen by type, not by the command name.
        MappingAction ma = ConfigReader.getActionSetting(actionName);
        commandName = ma.getCommand();
        receiver = ma.getReceiver();
        method = ma.getMethod();
        CommandMapping cm = ConfigReader.getCommandSetting(commandName);
        target = cm.getTarget();
        type = cm.getType();
        Clientcommand clientcommand = new Clientcommand();
        Input input = new Input();
        // The whole form becomes the single fieldset at index 0 of the Input.
        input.addInputfieldset(0,form.toInputfieldset());
        clientcommand.setInput(input);
        // The factory result must be an ECommand or this cast throws ClassCastException.
        BaseCommand command =(ECommand)resolveCommand(type);
        command.setReceiver(receiver);
        command.setMethod(method);
        command.setClientCommand(clientcommand);
        command.setTarget(target);
        try {
            // The result is read from the command that executeCom returns, which replaces the
            // local reference, not from the one built here.
            command = CommandExecutor.getInstance().executeCom(command);
            return command.getClientCommand();
        }
        catch (CommandException e) {
            // Only CommandException is caught here and the method then returns null, so callers
            // must check for null; other runtime exceptions reach the caller.
            e.printStackTrace();
        }
        return null;
    }//End execAction
    /**
    * 调用Command
    * @param form ActionForm
    * @param actionName String
    * @return Clientcommand
    */
       public static Clientcommand execAction(ActionForm form,String actionName){
           // Throws ClassCastException when the form is not a BaseForm.
           BaseForm bf = (BaseForm)form;
           return execAction(bf,
                             actionName);
       }
       public static HashMap execActionByHashMap(HashMap inputHashMap,
                                                String command){
           BaseCommand ecommand = null;
           try {
             // CommandFactory builds the command from its name and the caller's map; no action
             // settings are read on this path.
             ecommand = CommandFactory.getInstance().getCommand(command,
                   inputHashMap);
             ecommand = CommandExecutor.getInstance().executeCom(ecommand);
             HashMap returnResult = null;
             returnResult = ecommand.getClientCommand().getOutPutDataMap();
             //如果OutPutDataMap为null赋一个新map值(其中包含一个false的isSuccess)，防止后面调用NullPointer
             if (returnResult == null) {
               returnResult = new HashMap();
               returnResult.put("isSuccess", "false");
               String errMsg = new StringBuffer("后台执行")
                               .append(command)
                               .append("发生错误，未返回信息！")
                               .toString();
               returnResult.put("errMsg", errMsg);
               // Both keys hold the same text, so code reading either "errMsg" or "error" (as the
               // gotoXxxPage overloads taking a map do) finds the message.
               returnResult.put("error", errMsg);
             }
             return returnResult;
           } catch (CommandException cme) {
             // Built with the same keys as the empty-result case, with the exception's description
             // appended after the fixed prefix and command name.
             HashMap returnResult = new HashMap();
             returnResult.put("isSuccess", "false");
             String errMsg = new StringBuffer("后台执行")
                         .append(command)
                         .append("发生错误!")
                         .append(cme.getDiscription()).toString();
             returnResult.put("errMsg",errMsg);
             returnResult.put("error",errMsg);
             return returnResult;
           }
       }
    /**
    * 调用Command
    * @param form BaseForm Command所需条件，Form中的数据会被抽取成HashMap对象，与该HashMap一起传入Command中使用<br/>
    * @param actionName String Command的名称
    * @return Clientcommand
    */
       public static Clientcommand execActionPassHashMap(BaseForm form,
               String actionName) {
           String commandName = actionName;
           // The action name is used directly as the command name, with no ConfigReader lookup,
           // and the form is passed as its HashMap form.
           ECommand ecommand = (ECommand) resolveCommand(commandName,
               form.toHashMap());

           try {
               return CommandExecutor.getInstance().executeCom(ecommand).getClientCommand();
           } catch (Exception cme) {
               BaseAction.log.error(((Object) form).getClass().getName() + "执行(" +
                                    actionName + ")时出错！", cme);
               Clientcommand cc = new Clientcommand();
               HashMap hm = new HashMap();
               // The output map holds only "error" with the exception message, which may be null,
               // and has no isSuccess entry, unlike execActionByHashMap.
               hm.put("error", cme.getMessage());
               cc.setOutPutDataMap(hm);
               return cc;
           }
       }//End execActionPassHashMap
    /**
    * 在指定的target上调用Command
    * @param form BaseForm Command所需条件，Form中的数据会被抽取成HashMap对象，与该HashMap一起传入Command中使用<br/>
    * @param actionName String Command的名称
    * @param target String 执行Command的target
    * @return Clientcommand
    */
       public static Clientcommand execActionPassHashMapOnTarget(BaseForm form,
               String actionName,
               String target) {
           String commandName = actionName;
           ECommand ecommand = (ECommand) resolveCommand(commandName,
               form.toHashMap());

           try {
               // Same as execActionPassHashMap except that the executor overload taking a target
               // is used, so the given target is passed to the executor alongside the command.
               return CommandExecutor.getInstance().executeCom(ecommand,
                       target).getClientCommand();
           } catch (Exception cme) {
             BaseAction.log.error(((Object) form).getClass().getName() + "在TARGET[" + target + "]上执行(" +
                                    actionName + ")时出错！", cme);
               Clientcommand cc = new Clientcommand();
               HashMap hm = new HashMap();
               hm.put("error", cme.getMessage());
               cc.setOutPutDataMap(hm);
               return cc;
           }
       }//End execActionPassHashMapOnTarget

       public ActionForward gotoErrorPage(String errormsg,
                                          HttpServletRequest request,
                                          ActionMapping mapping) {
           ActionErrors errors  = new ActionErrors();

           // A single ActionError under the property "错误!" uses message key "error" with errormsg
           // as its replacement value, then is saved to the request before forwarding.
           errors.add("错误!", new ActionError("error", errormsg));
           saveErrors(request,errors);
           return mapping.findForward("error");
       }
       public ActionForward gotoErrorPage(HashMap returnResult,String errormsg,
                                          HttpServletRequest request,
                                          ActionMapping mapping) {
           ActionErrors errors  = new ActionErrors();
           // The map's "error" value is cast to String and appended; if the key is absent,
           // concatenation adds the text "null", so a message "X" with no entry becomes "Xnull".
           log.error(errormsg+(String)returnResult.get("error"));
           errors.add("错误!", new ActionError("error", errormsg+(String)returnResult.get("error")));
           saveErrors(request,errors);
           return mapping.findForward("error");
       }

    public ActionForward gotoInfoPage(String infomsg, HttpServletRequest request,
                                      ActionMapping mapping) {
        ActionErrors errors = new ActionErrors();

        // Uses the same "error" message key as the error page; only the property name and the
        // forward "info" differ.
        errors.add("信息!", new ActionError("error", infomsg));
        saveErrors(request,errors);
        return mapping.findForward("info");
    }
    public ActionForward gotoInfoPage(HashMap returnResult,String infomsg, HttpServletRequest request,
                                      ActionMapping mapping) {
        ActionErrors errors = new ActionErrors();
        // Logged at error level even though this leads to the info page.
        log.error(infomsg+(String)returnResult.get("error"));
        errors.add("信息!", new ActionError("error", infomsg+(String)returnResult.get("error")));
        saveErrors(request,errors);
        return mapping.findForward("info");
    }
    /**
    * 警告页面的定向处理
    * @param warningmsg String
    * @param request HttpServletRequest
    * @param mapping ActionMapping
    * @return ActionForward
    */
       public ActionForward gotoWarningPage(String warningmsg,
                                            HttpServletRequest request,
                                            ActionMapping mapping) {
           ActionErrors errors = new ActionErrors();

           errors.add("警告!", new ActionError("error", warningmsg));
           saveErrors(request,errors);
           return mapping.findForward("warning");
       }
       public ActionForward gotoWarningPage(HashMap returnResult,String warningmsg,
                                            HttpServletRequest request,
                                            ActionMapping mapping) {
           ActionErrors errors = new ActionErrors();
           // As with the other map overloads, the "error" entry is appended to both the log line
           // and the displayed message.
           log.error(warningmsg+(String)returnResult.get("error"));
           errors.add("警告!", new ActionError("error", warningmsg+(String)returnResult.get("error")));
           saveErrors(request,errors);
           return mapping.findForward("warning");
       }
    //End gotoWarningPage

    public static BaseCommand resolveCommand(String command) {
        // Each resolveCommand overload only delegates to the CommandFactory singleton, differing
        // in whether nothing, a Clientcommand or a HashMap is passed as input.
        CommandFactory cf = CommandFactory.getInstance();
        return cf.getCommand(command);
    }


    public static BaseCommand resolveCommand(String command,
                                             Clientcommand cc) {
        // Passes an existing Clientcommand to the factory along with the command name.
        CommandFactory cf = CommandFactory.getInstance();
        return cf.getCommand(command, cc);
    }


    public static BaseCommand resolveCommand(String command,
                                             HashMap ihm) {
        // Used by both PassHashMap helpers with the map produced by form.toHashMap().
        CommandFactory cf = CommandFactory.getInstance();
        return cf.getCommand(command, ihm);
    }


} //End class BaseAction
