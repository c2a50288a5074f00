/*
 * Runs a composite service by walking its choreography graph of transitions, starting at the
 * "start" node and stopping at "end" or at a node with no further transitions. doService loads the
 * choreography and copies request data into the service's global parameters in the ServiceContext.
 * It reuses the manager's shared ScriptParser, creating one only if none exists, and evaluates the
 * global parameter scripts before calling processTransition. processTransition picks a transition,
 * maps parameters, calls the target service through SoaServiceManager, stores its outputs in the
 * context and recurses to the next node. A failure is routed either to a node-specific error
 * transition or to the choreography's error node through processErrorNode. Finally, doService
 * reads the declared outputs back from the context into the response.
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

/**
 * 用于执行组合服务的服务代理类
 *
 */
public class ServiceChoreographyEngine extends AbstractService{

    /**组合服务解析与执行引擎实例对象*/
    private static ServiceChoreographyEngine engine = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private ServiceChoreographyEngine(){

    }

    /**
     * 获取组合服务解析引擎实例对象
     * @return 组合服务解析引擎实例对象
     */
    public static synchronized ServiceChoreographyEngine getInstance(){
        // Lazy singleton; getInstance is synchronized so concurrent first calls cannot create two
        // engines. The one instance serves every call, so per-run state lives in serviceVO's
        // ServiceContext and the parser, not in fields.
        if(engine == null){
            engine = new ServiceChoreographyEngine();
        }

        return engine;
    }

    /**
     * 执行服务
     */
    @Override
    public void doService(BaseServiceVO serviceVO) {

        debug("\r\n\r\n====开始解析并执行组合服务[" + serviceVO.getServiceId() + "]...");

        String serviceId = serviceVO.getServiceId();
        //获取该组合服务的编排语义
        ServiceChoreography serviceChoreography = SoaServiceManager.getInstance().getServiceChoreography(serviceId);
        // A missing choreography ends the call with an error before any parser or context work is
        // done.
        if(serviceChoreography == null){
            serviceVO.setError("没有找到组合服务[" + serviceId + "]对应的编排语义!");
            debug("组合服务[" + serviceVO.getServiceId() + "]执行失败,错误为:\r\n" + serviceVO.getError());
            return;
        }

        //获取服务执行时上下文对象
        ServiceContext serviceContext = serviceVO.getServiceContext();

        // The parser is kept on the manager, so nested composite services reuse the parser that is
        // already there. A new one is built from this serviceVO only when the manager holds none.
        ScriptParser parser = SoaServiceManager.getInstance().getCurrentScriptParser();
        if(parser == null){
            //初始化表达式解析器对象
            parser = new ScriptParser(serviceVO);
            //并放入到服务执行上下文中，这样所有用到的组合服务执行语义的组合服务，就是共用一个表达式解析器对象
            SoaServiceManager.getInstance().setCurrentScriptParser(parser);
        }

        debug("    准备组合服务输入参数...");
        // Request data goes into this service's global map first, so the global parameter scripts
        // parsed next can use request fields. Parsed globals are stored under unprefixed ids and
        // may overwrite request entries with the same id.
        try {

            //用于获取表达式
            if(serviceVO.getRequestDataMap() != null)
                serviceContext.getGlobalParamMap(serviceVO.getServiceId()).putAll(serviceVO.getRequestDataMap());

            //解析并设置全局变量
            parseChoreographyParamAndSetToServiceContext(serviceVO, serviceChoreography.getGlobalParamList(), "global", "", parser);

            // The walk starts from "start" with no preset transition, so conditions choose the
            // first path. Any ServiceChoreographyException switches to error handling. If
            // onErrorNode is "end" or blank, the exception message simply becomes the error.
            debug("    开始处理服务迁移...");
            //进行普通节点的服务迁移循环
            try{
                //进行服务迁移！
                processTransition(serviceVO, serviceChoreography, "start", parser, null);
            }catch(ServiceChoreographyException ex){
                //失败时，即有错误时，就进入到错误处理节点
                //但是，如果在错误处理节点上发生迁移的意外错误时，就不能再进入错误处理节点（着啊...）（否则要无限循环了...死无定所啊...）
                if("end".equals(serviceChoreography.getOnErrorNode()) ||
                        StringUtil.isNullString(serviceChoreography.getOnErrorNode())){
                    //错误是终止，或者错误节点没有配置，则直接返回
                    //直接在此处返回所有参数
                    serviceVO.setError(ex.getMessage());
                }else{
                    //这里就进行错误处理
                    try{
                        // An exception raised while running the error node is not routed to the
                        // error node again, which prevents an endless loop. Its message replaces
                        // the original error.
                        processErrorNode(serviceVO, serviceChoreography, serviceContext, parser, ex.getMessage());
                    }catch (Exception ex1){
                        //程序发生异常迁移了，则直接返回这个异常迁移的错误，以上面的错误不再上报！
                        LogMgr.debug(getClass(), "异常路径执行又失败了");
                        serviceVO.setError(ex1.getMessage());

                    }
                }
            }

            // isSuccess reflects any error set above. A success with an empty transition track
            // means the walk returned before recording any transition, and this is treated as a
            // failure.
            if(serviceVO.isSuccess()){

                //在这里判断该组合服务有没有执行任何迁移...
                if(serviceVO.getServiceContext().isEmptyTransitionTrack()){
                    //没有执行任何迁移的话，那么这个就表示服务在执行过程中发生了某种错误，从而没有执行任何迁移后就直接返回了...

                    //获取异常返回值
                    serviceVO.setError("没有执行任何迁移!");

                    debug("组合服务[" + serviceVO.getServiceId() + "]执行失败,错误为:没有执行任何迁移!");
                }else{
                    // Each output parameter declared in the service description is read from the
                    // context by its bare id. The choreography must therefore write outputs
                    // without a prefix, for example through the "end" transition's mappings, which
                    // use an empty prefix.
                    ArrayList _al = serviceVO.getServiceDescription().getOutputParamList();
                    for(int i = 0; i < _al.size(); i++){
                        ServiceParam sp = (ServiceParam)_al.get(i);
                        serviceVO.setResponseObject(sp.getId(), serviceContext.getGlobalParam(serviceVO.getServiceId(), sp.getId()));
                    }

                    //为避免协调语义中，最后一个mapping为error补丁这种情况的发生，重新从上下文中取一次error值，而不用上面循环中的responseDataMap
                    String tmpError = (String)serviceContext.getGlobalParam(serviceVO.getServiceId(), "error");
                    // "error" is read again from the context because a parameter mapping may have
                    // written it. A non-blank value is put into the response even though the walk
                    // itself succeeded.
                    if(StringUtil.isNullString(tmpError))
                        debug("恭喜!恭喜!组合服务[" + serviceVO.getServiceId() + "]执行成功!");
                    else{
                        //发生错误
                        serviceVO.setResponseObject("error", tmpError);
                        //如果tmpError 能转作boolean的话，就不行！这时需要改变协调语义。
                        debug("组合服务[" + serviceVO.getServiceId() + "]执行失败,错误为:\r\n" + serviceVO.getError());
                    }

                }
            }else
                debug("组合服务[" + serviceVO.getServiceId() + "]执行失败,错误为:\r\n" + serviceVO.getError());

        } catch (Exception ex3) {
            // Catch-all for anything else, such as parser failures. The message becomes the
            // service error and nothing is rethrown, so the caller sees the failure only through
            // serviceVO.
            ex3.printStackTrace();
            //如果有异常发生，则是真正的唯一异常汇报地点！
            //如果将这个异常给抛上去的话，客户端就不会确认这个异常信息了！
            //获取异常返回值
            serviceVO.setError(ex3.getMessage());
            debug("组合服务[" + serviceVO.getServiceId() + "]执行失败,错误为:\r\n" + serviceVO.getError());
        }
    }

    /**
     * 用于解析协同编排语义中配置的参数，并且将这个参数放到服务执行上下文中
     * @param serviceVO 服务传输对象
     * @param paramList 协同编排语义参数集合
     * @param type 语义类型
     * @param paramIdPrefix 参数放入服务执行上下文中的覆盖左缀，灵活处理这个左缀，可以让参数放到正确的地方
     * @param parser 表达式解析器
     * @return 这个伟大的方法，会将刚刚解析的参数全部返回
     */
    private HashMap parseChoreographyParamAndSetToServiceContext(BaseServiceVO serviceVO, ArrayList paramList, String type,
                                String paramIdPrefix, ScriptParser parser) throws ServiceChoreographyException {
        // Each parameter with a non-blank value script is evaluated with the given type; those
        // with blank scripts are skipped entirely. With prefix "n1.in", parameter "x" is stored in
        // the context as "n1.in.x" but returned under "x".
        ServiceContext serviceContext = serviceVO.getServiceContext();
        //用于返还本次解析的参数
        HashMap map = new HashMap<>();
        if(paramList != null && paramList.size() > 0){
            //解析并设置全局变量
            for(int i = 0; i < paramList.size(); i++){
                ChoreographyParam param = (ChoreographyParam)paramList.get(i);
                if(!StringUtil.isNullString(param.getValueScript())){
                    Object value = parser.doParse(serviceVO.getServiceId(), type, param.getValueScript());
                    if(StringUtil.isNullString(paramIdPrefix)){
                        //如果前缀为空，则正常放入
                        serviceContext.setGlobalParam(serviceVO.getServiceId(), param.getId(), value);
                    }else//如果前缀有，则加上前缀
                        serviceContext.setGlobalParam(serviceVO.getServiceId(), paramIdPrefix + "." + param.getId(), value);
                    //放到返还容器中
                    map.put(param.getId(), value);
                }
            }
        }

        // The returned map, keyed by bare ids, is what processTransition sends as request data to
        // the called service.
        return map;
    }

    /**
     * 服务迁移递归绝对方法
     * @param serviceVO 服务传输对象
     * @param serviceChoreography 正在处理的服务对应的组合编排语义
     * @param nodeId 开始开理的节点,该节点可以为组合服务的构件基本元素节点，也可以为开始节点
     * @param parser 表达式解析器
     * @param transition 假如某个迁移是以递归的形式而进入这个方法的，就会传这个参数，否则就应该为空
     * @throws ServiceChoreographyException 如果在迁移过程中发生错误，则直接报这个错误
     */
    private void processTransition(BaseServiceVO serviceVO, ServiceChoreography serviceChoreography,
                    String nodeId, ScriptParser parser, ChoreographyTransition transition)throws ServiceChoreographyException {

        // Recursive step: each call handles one transition and recurses to the target node. Stack
        // depth therefore grows with the length of the executed path.
        String serviceId = serviceVO.getServiceId();
        ServiceContext serviceContext = serviceVO.getServiceContext();

        // Reaching "end" stops the recursion without choosing or recording any transition.
        if(nodeId.equals("end"))
            return;

        // A preset transition, which is the node-specific error transition, bypasses condition
        // evaluation. Otherwise the outgoing transitions are tried in list order, skipping error
        // transitions.
        if(transition == null){
            //找出符合条件的就出一个方向的迁移元素
            ArrayList transitions = serviceChoreography.getNextTransitions(nodeId);
            //判断这个构件结点是否有下一个迁移结点
            if(transitions != null && transitions.size() > 0){
                //遍历所有迁移路线，找出匹配符合条件的那条！
                for(int i = 0; i < transitions.size(); i++){
                    ChoreographyTransition tempTransition = (ChoreographyTransition)transitions.get(i);
                    //()如果迁移标记是错误迁移，则不添加并执行这个迁移，否则将这个迁移添加到执行栈中
                    if(!tempTransition.isOnErrorTransition()){
                        //求出迁移条件表达式中的结果
                        boolean b = false;
                        // The condition result is turned into a string and then into a boolean by
                        // SysUtil.getBoolean. The first transition whose condition is true wins,
                        // and later ones are not evaluated.
                        b = SysUtil.getBoolean(String.valueOf(parser.doParse(serviceVO.getServiceId(), "condition", tempTransition.getConditionScript())));
    
                        if(b){//如果是true,则就将这条迁移加入到迁移栈中稍后处理，其他侧忽略
                            transition = tempTransition;
                            break;
                        }
                    }
                }
            }
        }

        //如果没有可行的迁移路线！则抛出一个没有那个可行的路线的异常给上一级
        if(transition == null){
            // Code "0001": the node has no outgoing transition, or none of its conditions held.
            throw new ServiceChoreographyException("0001", "从服务构件结点["
                    + nodeId + "]开始,没有任何满足条件的路径可以执行!");
        }else{
            // The chosen transition is recorded in the context's track, which doService checks for
            // empty runs. Its before-script then runs ahead of any parameter mapping.
            debug("    正在处理服务[" + serviceId + "]的迁移[源构件:" + transition.getFromNode()
                + "  ====>  目标构件:" + transition.getToNode() + "]...");
        }

        //记录每次迁移的执行情况
        serviceContext.addTransitionTrack(serviceId, transition);

        //执行迁移前的脚本
        if(!StringUtil.isNullString(transition.getBeforeScript()))
            parser.doParse(serviceVO.getServiceId(), "script", transition.getBeforeScript());

        //下面判断是由普通节点进入，还是异常节点进入
        if(transition.getToNode().equals("end")){
            //进入到停止结点,则进入到出参数协同编排循环

            //由于是逆向赋值，所以就只将迁移中的全局变量赋值到服务执行上下文参数中即可!
            parseChoreographyParamAndSetToServiceContext(serviceVO, 
                            transition.getParamMappings(), "transition", "", parser);
        }else{//这里就可以执行服务了
            //用于解析并设置迁移中的所有协同编排参数，到服务执行上下文中，这些参数可以供以后随时使用!
            //能走到这里来，下一个结点一定是构件结点
            //用于存储本次迁移中调用服务构件的时的所有传参
            HashMap requestDataMap = parseChoreographyParamAndSetToServiceContext(serviceVO, 
            				transition.getParamMappings(), "transition", transition.getToNode()+".in", parser);

            //获取服务编码
            String toServiceId = transition.getToChoreographyNode().getServiceId();

            //用于计算本次调用所消耗的时间
            long start = System.currentTimeMillis();
            //执行要调用的服务
            HashMap responseDataMap = SoaServiceManager.getInstance().doService(toServiceId, requestDataMap, serviceContext);
            //用于计算本次调用所消耗的时间
            long wasteTime = System.currentTimeMillis() - start;

            // Elapsed milliseconds are stored as a string under "<toNode>.out." followed by the
            // time key, beside the service outputs.
            debug("    本次迁移耗费时间：" + wasteTime + "毫秒！\r\n");
            //从而得到了这次服务反馈信息，忠烈将这些信息放到服务执行上下文中,以便以后协同编排的时候能用到这些反馈信息
            serviceContext.setGlobalParam(serviceVO.getServiceId(), transition.getToNode() + ".out." + "耗费时间", wasteTime + "");
            // Every response entry is copied to "<toNode>.out.<key>"; node "n1" returning {"a":1}
            // yields "n1.out.a". An "error" entry that isSuccess judges successful is skipped, so
            // only real errors reach the context.
            Iterator t = responseDataMap.keySet().iterator();
            while (t.hasNext()) {

                String tmp = (String)t.next();

                if("error".equals(tmp)){
                    String errorMsg = (String)responseDataMap.get("error");
                    if(BaseServiceVO.isSuccess(errorMsg))
                        continue;
                }

                String key = transition.getToNode() + ".out." + tmp;

                serviceContext.setGlobalParam(serviceVO.getServiceId(), key, responseDataMap.get(tmp));
            }

            //最后一样了，检测error值，如果发生错误，则
            String error = (String)responseDataMap.get("error");

            //用于判断
            if(BaseServiceVO.isSuccess(error)){//如果成功，则继续走下一个迁移

                // On success the walk continues only if the target node has outgoing transitions.
                // Otherwise it ends here quietly, without passing through "end" or raising an
                // error.
                if(serviceChoreography.hasNextTransitions(transition.getToNode()))
                    processTransition(serviceVO, serviceChoreography, transition.getToNode(), parser, null);

            }else{//发生错误
                //获取错误处理路径对应的迁移
                ChoreographyTransition onErrorTrans = serviceChoreography.getOnErrorChoreographyTransition(transition.getToNode());
                // On failure the node's own error transition is used if one exists, and it is
                // passed as preset so no condition is evaluated. Without one, code "0003" is
                // thrown carrying the node id, and doService catches it.
                if(onErrorTrans == null)//如果没有错误处理路径，则报告错误！
                    //将error放入到组合服务上下文中（这时还是要放入全局变量中！）以便在最后给服务执行者，报告这个服务执行的错误！
                    //即使在华丽错误处理流程中发生了意外错误，直接报，不进入任何特殊处理
                    throw new ServiceChoreographyException("0003", error, transition.getToChoreographyNode().getId());
                else{
                    processTransition(serviceVO, serviceChoreography, transition.getToNode(), parser, onErrorTrans);
                }
            }

        }
    }

    /**
     * 用于进入错误处理构件结点
     * @param serviceVO 服务传输对象
     * @param serviceChoreography 服务构件语义
     * @param serviceContext 服务执行时的上下文
     * @param parser 脚本解析器
     * @param errorMsg 执行服务时出现的错误
     * @throws ServiceChoreographyException 如果在迁移过程中发生错误，则直接报这个错误
     */
    private void processErrorNode(BaseServiceVO serviceVO, ServiceChoreography serviceChoreography,
                    ServiceContext serviceContext, ScriptParser parser, String errorMsg)throws ServiceChoreographyException {

        //这样以后不用再依靠人去添加...只要以后在错误处理信息中添加更多的参数，就自动能被错误构件得到了！
        HashMap requestDataMap = serviceContext.getGlobalParamMap(serviceVO.getServiceId());
        //防止前面丢失最后一次服务调用的error信息，故将之携带到后面来
        requestDataMap.put("error", errorMsg);

        //获取服务编码
        String toServiceId = serviceChoreography.getOnErrorChoreographyNode().getServiceId();

        //执行调用错误时的对应的服务构件
        HashMap responseDataMap = SoaServiceManager.getInstance().doService(toServiceId, requestDataMap, serviceContext);

        // The error node service receives this service's global parameter map with "error" set to
        // the failing message. Its response is stored like a normal node's, skipping an "error"
        // that isSuccess accepts.
        Iterator t = responseDataMap.keySet().iterator();
        while (t.hasNext()) {

            String tmp = (String)t.next();

            if("error".equals(tmp)){
                String tmpErrorMsg = (String)responseDataMap.get("error");
                if(BaseServiceVO.isSuccess(tmpErrorMsg))
                    continue;
            }

            // Outputs are keyed by the error node id, as "<onErrorNode>.out.<key>". On success the
            // walk resumes from the error node via processTransition. On failure "0003" is thrown
            // without a node id, and doService reports it as the final error.
            String key = serviceChoreography.getOnErrorNode() + ".out." + tmp;

            serviceContext.setGlobalParam(serviceVO.getServiceId(), key, responseDataMap.get(tmp));
        }

        //最后一样了，检测error值，如果发生错误，则
        String error = (String)responseDataMap.get("error");

        //用于判断
        if(BaseServiceVO.isSuccess(error)){//如果成功，则继续走下一个迁移
            //执行后面的迁移
            if(serviceChoreography.hasNextTransitions(serviceChoreography.getOnErrorNode()))
                processTransition(serviceVO, serviceChoreography, serviceChoreography.getOnErrorNode(), parser, null);
        }else
            //这里又发生异常了，根本就没地方在处理这个异常了，故这里就只能将之向上报告了。
            throw new ServiceChoreographyException("0003", error);
    }
}
