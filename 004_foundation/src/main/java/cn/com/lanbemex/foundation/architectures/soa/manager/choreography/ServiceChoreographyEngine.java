/*
 * Runs a composite service by walking its configured choreography graph from the "start" node
 * towards "end". doService loads the ServiceChoreography for the service id, reuses or creates the
 * ScriptParser cached in SoaServiceManager, seeds the service's global parameters from the request
 * and the global parameter scripts, then calls processTransition. processTransition recursively
 * picks a transition by condition, maps parameters, invokes the target service through
 * SoaServiceManager and stores its outputs as "<node>.out.<key>" globals; failures follow onError
 * transitions or surface as ServiceChoreographyException, which doService may route to
 * processErrorNode. Finally the declared output parameters are copied from the globals into the
 * response.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.agent.service.AbstractService;
import cn.com.lanbemex.foundation.architectures.soa.manager.ServiceContext;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyParam;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ChoreographyTransition;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceChoreography;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceParam;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ServiceChoreographyEngine extends AbstractService
{
    /**
     * Lazily created single instance; getInstance is synchronized so two concurrent first calls
     * cannot each create one.
     */
    private static ServiceChoreographyEngine engine = null;

    private ServiceChoreographyEngine()
    {
    }

    public synchronized static ServiceChoreographyEngine getInstance()
    {
        if (engine == null)
        {
            engine = new ServiceChoreographyEngine();
        }
        return engine;
    }

    //doService是对组合服务引擎的外观入口,此处不做任何异常
    public void doService(BaseServiceVO serviceVO)
    {
        debug("\r\n\r\n====开始解析并执行组合服务[" + serviceVO.getServiceId() + "]...");
        String serviceId=serviceVO.getServiceId();
        ServiceChoreography serviceChoreography = SoaServiceManager.getInstance().
            getServiceChoreography(serviceId);
        // A missing definition is reported on serviceVO instead of thrown, like every other
        // failure in this method.
        if (serviceChoreography==null)
        {
            serviceVO.setError("没有找到组合服务["+serviceId+"]对应的编排语义!");
            debug("组合服务["+serviceVO.getServiceId()+"]执行失败,错误为:\r\n"+serviceVO.getError());
            return;
        }
        ServiceContext serviceContext = serviceVO.getServiceContext();
        //先获取脚本解释器
        ScriptParser parser = SoaServiceManager.getInstance().
            getCurrentScriptParser();
        //如果此解释器没有初始化,那么在此处初始化
        if (parser == null)
        {
            // A new parser is built from this serviceVO and cached in SoaServiceManager only when
            // none is cached yet; otherwise the cached one, with its existing bindings, is used.
            parser = new ScriptParser(serviceVO);
            SoaServiceManager.getInstance().setCurrentScriptParser(parser);
        }
        //然后解析所有的全局变量,并先保存到serviceContext中的global中
        debug("    准备组合服务输入参数...");
        try
        {
            if (serviceVO.getRequestDataMap()!=null)
            {
               // Raw request values go in first so the global parameter scripts evaluated next can
               // refer to them as [name].
               serviceContext.getGlobalParamMap(serviceVO.getServiceId()).putAll(serviceVO.getRequestDataMap());
            }
            parseChoreographyParamAndSetToServiceContext(serviceVO,
                serviceChoreography.getGlobalParamList(), "global", "",parser);

            debug("    开始处理服务迁移...");
            try
            {
                // Walks the graph recursively from the node named "start"; only
                // ServiceChoreographyException is handled here, and anything else reaches the
                // outer catch.
                processTransition(serviceVO,
                    serviceChoreography, "start",
                    parser, null);
            }
            catch(ServiceChoreographyException ex)
            {
                // An error node runs only when one is configured and it is not "end"; if it
                // completes without error the original exception's message is not written to
                // serviceVO, and a failure inside it writes its own message instead.
                if ( !"end".equals(serviceChoreography.getOnErrorNode()) && !StringUtil.isNullString(serviceChoreography.getOnErrorNode()))
                {
                    try
                    {
                        processErrorNode(serviceVO,
                            serviceChoreography,
                            serviceContext,
                            parser,
                            ex.getMessage());
                    }
                    catch(Exception ex1)
                    {
                        LogMgr.debug(this.getClass(),"异常路径执行又失败了");
                        serviceVO.setError(ex1.getMessage());
                    }
                }
                else
                {
                    serviceVO.setError(ex.getMessage());
                }
            }

            if (serviceVO.isSuccess())
            {
                //如果能走到这里,那么要检查一下如果并没有迁移记录的话,那么要认为是一个失败
                if (serviceVO.getServiceContext().isEmptyTransitionTrack())
                {
                    // This can happen when the start node matched no condition and the error node
                    // then finished with no further transitions, because only processTransition
                    // records track entries.
                    serviceVO.setError("没有执行任何迁移!");
                    debug("组合服务[" + serviceVO.getServiceId() +
                        "]执行失败,错误为:没有执行任何迁移!");
                }
                else
                {
                    //输出参数
                    ArrayList outputParamList = serviceVO.
                       getServiceDescription().getOutputParamList();
                    // Each declared output parameter is read from the global map under its plain
                    // id, so the choreography must have set a global "total" to fill output
                    // "total".
                    for (int i=0;i<outputParamList.size();i++)
                    {
                        ServiceParam sp=(ServiceParam)outputParamList.get(i);
                        serviceVO.setResponseObject(sp.getId(),serviceContext.getGlobalParam(serviceVO.getServiceId(),sp.getId()));
                   }
                    // A non-empty global "error" set by the scripts is copied into the response
                    // under "error".
                    String tmpError=(String)serviceContext.getGlobalParam(serviceVO.getServiceId(),"error");
                    if (StringUtil.isNullString(tmpError))
                    {
                        debug("恭喜!恭喜!组合服务[" + serviceVO.getServiceId() +
                          "]执行成功!");
                    }
                    else
                    {
                        serviceVO.setResponseObject("error",tmpError);
                        debug("组合服务[" + serviceVO.getServiceId() +
                          "]执行失败,错误为:\r\n" + serviceVO.getError());
                    }

                }
            }
            else
            {
                debug("组合服务[" + serviceVO.getServiceId() +
                      "]执行失败,错误为:\r\n" + serviceVO.getError());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            serviceVO.setError(ex.getMessage());
            debug("组合服务[" + serviceVO.getServiceId() +
                  "]执行失败,错误为:\r\n" + serviceVO.getError());
        }
    }

    //这里的paramList如果是globalParamList,那么
    //prefixId是没有用的。如果是transParamList,那么就有可能用到
    //另外,由于变量是递增的,因此对于最后预置给下一个服务的变量而言
    //会多出很多中间变量,不过能给服务本身也提供引用,因此也不会影响
    //功能的。
    private HashMap parseChoreographyParamAndSetToServiceContext(BaseServiceVO serviceVO,
        ArrayList paramList,String type,String paramIdPrefix,ScriptParser parser) throws
        ServiceChoreographyException
    {
        ServiceContext serviceContext = serviceVO.getServiceContext();
        HashMap map = new HashMap();

        // A null or empty list returns an empty map and sets nothing.
        if (paramList != null && paramList.size() > 0)
        {
            for (int i = 0; i < paramList.size(); i++)
            {
                ChoreographyParam param = (ChoreographyParam) paramList.get(i);
                // Parameters without a value script are skipped entirely, stored neither in the
                // globals nor in the returned map.
                if ( StringUtil.isNullString(param.getValueScript()))
                {
                    continue;
                }
                //每次都按当前的全局参数重新解析取值,这样后续的服务
                //就能够引用前面服务的结果了(如'service1.out.aaa')
                Object value = parser.doParse(serviceVO.getServiceId(),type,
                    param.getValueScript());
                // Each value is stored before the next is parsed, so later scripts in the same
                // list can read it; with prefix "svcB.in" and id "amount" the global key is
                // "svcB.in.amount", and with no prefix it is just "amount".
                if (StringUtil.isNullString(paramIdPrefix))
                {
                    serviceContext.setGlobalParam(serviceVO.getServiceId(),
                        param.getId(), value);
                }
                else
                {
                    serviceContext.setGlobalParam(serviceVO.getServiceId(),
                        paramIdPrefix + "." +
                        param.getId(), value);
                }
                // The returned map uses the bare id, which is the form the target service receives
                // as request data.
                map.put(param.getId(), value);
            }
        }
        return map;
    }

    private void processTransition(BaseServiceVO serviceVO,
                                   ServiceChoreography
                                   serviceChoreography,
                                   String nodeId,
                                   ScriptParser parser,
                                   ChoreographyTransition transition) throws
        ServiceChoreographyException
    {
        String serviceId = serviceVO.getServiceId();
        ServiceContext serviceContext = serviceVO.getServiceContext();

        //如果当前的nodeId到了最后一个,那么结束递归
        if (nodeId.equals("end"))
        {
            //参数已经在调用之前就映射好了
            return;
        }
        //接着，根据nodeId，获取后续的边界集合,需要遍历以知道其中哪个是正常的和失败的迁移
        //如果是正常的服务迁移,那么要根据其条件判断,这个条件可能是多个组合起来的,总之这里得为true才行
        if (transition==null)
        {  
            // A transition is searched for only when the caller passed none; onError transitions
            // arrive ready-made and skip condition checks.
            ArrayList transitions = serviceChoreography.getNextTransitions(nodeId);
            if ( transitions!=null && transitions.size() > 0)
            {
                for (int i = 0; i < transitions.size(); i++)
                {
                    ChoreographyTransition tempTransition = (
                        ChoreographyTransition)transitions.get(i);
                    //忽略到失败分支(onException)的边界测试
                    if (tempTransition.isOnErrorTransition())
                    {
                        continue;
                    }
                    boolean b = false;
                    // Conditions are evaluated in list order and the first whose result reads as
                    // true wins; later transitions are not checked.
                    b = SysUtil.getBoolean(String.valueOf(parser.
                        doParse(serviceVO.getServiceId(),"condition",tempTransition.getConditionScript())));
                    if (b)
                    {
                        transition = tempTransition;
                        break;
                    }
                }
            }
        }
        //如果顺着正常路径一直找下去,没有找到任何条件可以转化到下下个节点　，这应该是一个错误
        if (transition==null)
        {
            // Reached both when the node has no outgoing transitions and when none of its normal
            // conditions held.
            throw new ServiceChoreographyException(ServiceChoreographyException.
                CONST_ERROR_CODE_NO_CONDITION_MATCH,
                "从服务构件结点[" + nodeId + "]开始,没有任何满足条件的路径可以执行!");
        }

        //如果存在,那么可就执行了
        debug("    正在处理服务["+serviceId+"]的迁移[源构件:"+transition.getFromNode()+"  ====>  目标构件:"+transition.getToNode()+"]...");

        //首先将transition加入到路径中
        serviceContext.addTransitionTrack(serviceId,transition);
        //判断是否有beforeScript
        if (!StringUtil.isNullString(transition.getBeforeScript()))
        {
            // The transition is already recorded in the track before this script or any service
            // runs, so a transition that fails afterwards still counts as executed; the
            // beforeScript's result is discarded and only its side effects matter.
            parser.doParse(serviceVO.getServiceId(),"script",transition.getBeforeScript());
        }
        //然后要开始判断toNode的类型及service信息了
        //这里要说一下,对于目标构件是end的情况，因为一来注册不了任何动作
        //二来也根本没有接收任何参数，因此只要改掉globalParam就可以了
        if (transition.getToNode().equals("end"))
        {
            //直接将变量映射到globalParam中
            parseChoreographyParamAndSetToServiceContext(serviceVO,
                transition.getParamMappings(), "transition", "",parser);
        }
        else
        {
            //如果toNode不是end那么,这里的工作如下:
            //先获取相应的参数
            HashMap requestDataMap = parseChoreographyParamAndSetToServiceContext(serviceVO,transition.getParamMappings(),"transition",transition.getToNode()+".in",parser);
            // Mappings were stored as "<toNode>.in.<id>" globals and returned keyed by bare id,
            // which becomes the request for the service configured on the target node.
            String toServiceId = transition.getToChoreographyNode().
                    getServiceId();
            //然后执行服务
            HashMap responseDataMap = SoaServiceManager.getInstance().
                    doService(toServiceId,
                              requestDataMap, serviceContext);
            //然后将执行的结果存入下个构件的输出参数中
            Iterator it = responseDataMap.keySet().iterator();
            while (it.hasNext())
            {
                String tmp = (String) it.next();
                // An "error" entry that BaseServiceVO.isSuccess accepts is not stored, so
                // "<node>.out.error" exists only when that check fails.
                if ("error".equals(tmp))
                {
                    String errorMsg = (String) responseDataMap.get("error");
                    if (BaseServiceVO.isSuccess(errorMsg))
                    {
                        continue;
                    }
                }
                // Outputs of target node "svcB" land in the globals as e.g. "svcB.out.total",
                // where later conditions and mappings reach them as [svcB.out.total].
                String key = transition.getToNode() + ".out." + tmp;
                //然后放入到serviceContext的对应服务变量中
                serviceContext.setGlobalParam(serviceVO.getServiceId(), key,
                                              responseDataMap.get(tmp));
            }

            String error = (String) responseDataMap.get("error");
            if (BaseServiceVO.isSuccess(error))
            {
                //如果没有出错，那么下个opt就继续执行
                //还要判断一下是否有下一个opt需要执行
                if (serviceChoreography.hasNextTransitions(transition.getToNode()))
                {
                    // Recursion continues from the target node only if it has outgoing
                    // transitions; otherwise the walk ends here without an error.
                    processTransition(serviceVO,
                        serviceChoreography, transition.getToNode(),
                        parser, null);
                }
            }
            else
            {
                //接着要看看要继续执行失败分支还是抛出service execution exception
                //从toNod继续往下找onException
                //否则继续执行失败分支
                ChoreographyTransition onErrorTrans = serviceChoreography.
                    getOnErrorChoreographyTransition(transition.getToNode());
                // Without an onError transition from the failed node the walk stops with
                // HANDLE_ERROR, carrying the failed node's id.
                if (onErrorTrans==null)
                {
                    ServiceChoreographyException ex = new ServiceChoreographyException(ServiceChoreographyException.CONST_ERROR_CODE_HANDLE_ERROR,
                        error,transition.getToChoreographyNode().getId()
                        );
                    throw ex;
                }
                else
                {
                    // The onError transition is passed in so the recursion follows it directly,
                    // recording it and running its mappings and target service like any other
                    // transition.
                    processTransition(serviceVO,
                        serviceChoreography, transition.getToNode(),
                        parser, onErrorTrans);
                }
            }
        }
    }

    private void processErrorNode(BaseServiceVO serviceVO,
        ServiceChoreography serviceChoreography,
        ServiceContext
        serviceContext, ScriptParser parser,String errorMsg) throws
        ServiceChoreographyException
    {
        //这里我们先构造一个输入参数集合,准备执行这个errorNode
        //这个集合就是serviceContext中的变量,加上error变量
        HashMap requestDataMap = serviceContext.getGlobalParamMap(serviceVO.getServiceId());
        // The error node's request is the map that getGlobalParamMap returns for this service,
        // with "error" set to the exception message.
        requestDataMap.put("error", errorMsg);

        //获取调用的service
        String toServiceId = serviceChoreography.
            getOnErrorChoreographyNode().getServiceId();
        HashMap responseDataMap = SoaServiceManager.getInstance().
            doService(toServiceId,
                      requestDataMap, serviceContext);
        Iterator it = responseDataMap.keySet().iterator();
        while (it.hasNext())
        {
            String tmp = (String) it.next();
            if ("error".equals(tmp))
            {
                String tmpErrorMsg = (String) responseDataMap.
                    get("error");
                if (BaseServiceVO.isSuccess(tmpErrorMsg))
                {
                    continue;
                }
            }
            // Error node outputs are stored as "<onErrorNode>.out.<key>", skipping an "error"
            // entry that counts as success, as processTransition does.
            String key = serviceChoreography.getOnErrorNode() + ".out." +
                tmp;
            //然后放入到serviceContext的对应服务变量中
            serviceContext.setGlobalParam(serviceVO.getServiceId(), key,
                                          responseDataMap.get(tmp));
        }
        //开始移交onErrorNode失败之后的第一个转移
        String error = (String) responseDataMap.get("error");
        if (BaseServiceVO.isSuccess(error))
        {
            //继续找出一个分支
            if (serviceChoreography.hasNextTransitions(serviceChoreography.getOnErrorNode()))
            {
                // On success the walk resumes from the error node's transitions, if it has any; a
                // failure there propagates to doService's handler for the error path.
                processTransition(serviceVO,
                    serviceChoreography,
                    serviceChoreography.getOnErrorNode(), parser, null);
            }
        }
        else
        {
            //那肯定就抛出异常了
            ServiceChoreographyException ex = new ServiceChoreographyException(
                ServiceChoreographyException.CONST_ERROR_CODE_HANDLE_ERROR,
                error);
            // Unlike service failures raised in processTransition, this exception carries no node
            // id.
            throw ex;
        }
    }

}
