/*
 * Runs one configured executor of an action against a shared BaseVO. It checks the executor's
 * preconditions, gets an executor instance from a named pool or creates one by reflection, and
 * runs it. It then runs the success or failure follow-up executors, by name. Either list can be
 * replaced by the executor's own result. Each follow-up runs on a new engine that shares the same
 * action element and VO, so the chain recurses until the lists are empty. The engine can be called
 * directly through executeActionExecutor or run as a pool task through run.
 */
package cn.com.lanbemex.foundation.action;

import cn.com.lanbemex.foundation.monitor.MonitorCommandArchitecture;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionExecutorEngine extends AbstractTask {
  private ActionElement actionElement;
  private BaseVO vo;
  private ActionExecutorElement executorElement;

  public ActionExecutorEngine(ActionElement actionElement, BaseVO vo, ActionExecutorElement executorElement) {
    this.actionElement = actionElement;
    this.vo = vo;
    this.executorElement = executorElement;
  }

  /**
   * 校验前置条件；
   * @param vo BaseVO
   * @param keyName String
   * @param valueList ArrayList
   * @param retVal Object
   * @return boolean
   */
  private boolean checkPrecondition(BaseVO vo, String keyName, ArrayList valueList, Object retVal) {
    // The VO entry under keyName must be a HashMap. A missing entry makes the precondition pass
    // and leaves retVal empty.
    HashMap map = (HashMap) vo.getObject(keyName);
    if(map == null) {
      return true;
    }
    Object bean = null;
    boolean matched = false;
    // Passes if any one listed value is a key of the map; with value "a,b" and map {a=1}, matched
    // is true.
    for (int i = 0; i < valueList.size(); i++) {
      if (map.containsKey((String) valueList.get(i))) {
        matched = true;
      }
    }

    if (matched) {
      ArrayList matchedValues = (ArrayList) retVal;
      // Every listed value is appended in order, misses included, so the example above yields [1,
      // null]; retVal must be an ArrayList.
      for (int j = 0; j < valueList.size(); j++) {
        matchedValues.add(map.get((String) valueList.get(j)));
      }
    }

    return matched;
  }

  /**
   * 执行器链表，传入参数是后续执行器列表名；
   * @param nextExecutorNameList ArrayList
   * @return ExecutorResult
   */
  private ExecutorResult executeExecutorList(ArrayList nextExecutorNameList) {
    // Starts as success, so a null or empty name list succeeds. Each named executor then runs in
    // turn on a fresh engine, and the overall flag is the AND of all results. Later executors
    // still run after an earlier one fails.
    ExecutorResult result = new ExecutorResult();
    result.setSuccess(true);
    if(nextExecutorNameList == null || nextExecutorNameList.size() == 0) {
      return result;
    }
    ArrayList executorList = null;
    ActionExecutorElement executorElement = null;
    ExecutorResult nextExecutorResult = null;
    for (int i = 0; i < nextExecutorNameList.size(); i++) {
      executorElement = (ActionExecutorElement)actionElement.getExecutorMap().get(nextExecutorNameList.get(i));
      if(actionElement.isEnableMonitor()) {
        // Records a monitor point named action_StartExecutor_executor before each follow-up runs.
        MonitorCommandArchitecture.addMonitorPoint(actionElement.getName()+"_"+"StartExecutor_"+executorElement.getName());
      }

      nextExecutorResult = new ActionExecutorEngine(this.actionElement, this.vo, executorElement).executeActionExecutor();
      result.setSuccess(result.isSuccess()&&nextExecutorResult.isSuccess());
    }
    return result;
  }

  /**
   * 执行执行器
   * @return ExecutorResult
   */
  public ExecutorResult executeActionExecutor() {
    //返回参数；
    ExecutorResult result = new ExecutorResult();
    result.setSuccess(true);
    Object bean = null;
    //没有执行器元素，直接返回失败；
    if (executorElement == null) {
      result.setSuccess(false);
      return result;
    }
    try {
      //系统缺省的后续成功执行链表
      ArrayList nextSuccessExecutorList = executorElement.getSuccessExecutorList();
      //系统缺省的后续失败执行链表
      ArrayList nextFailExecutorList = executorElement.getFailExecutorList();
      //获得满足前置条件的值
      ArrayList matchedList = new ArrayList();

      // matchedList gets one entry per precondition, in order, so the executor finds the values of
      // the n-th precondition at index n.
      ArrayList preconditionList = executorElement.getPreconditionList();
      if(preconditionList != null){
        ActionPreconditionElement preconditionElement = null;
        ArrayList valueList = null;
        String keyName = null;
        String value = null;
        String type = null;
        boolean met = true;
        for (int i = 0; i < preconditionList.size(); i++) {
          preconditionElement = (ActionPreconditionElement) preconditionList.get(i);
          keyName = preconditionElement.getName();
          type = preconditionElement.getType();
          valueList = SysUtil.translateStringToArrayList(preconditionElement.getValue(),",");
          Object retBean = null;
          if (!StringUtil.isNullString(type)){
            // A type names an IActionCondition class, created fresh for each check; its check on
            // the VO decides, and a null entry keeps matchedList aligned.
            IActionCondition aic = (IActionCondition) Class.forName(type).newInstance();
            met = aic.check(vo);
            matchedList.add(retBean);
            retBean = null;
          }else{
            retBean = new ArrayList();
            met = checkPrecondition(vo, keyName, valueList, retBean);
            matchedList.add(retBean);
          }
          //不符合前置条件,执行失败的处理链表；
          if(!met){
            // The first unmet precondition ends the loop and the executor itself never runs. The
            // returned success is that of the failure chain, so an empty chain yields success.
            return executeExecutorList(nextFailExecutorList);
          }
        }
      }
      //预建执行链表不为空，则找到它；
      AbstractActionExecutor tempExecutor = null;
      // With a pool name the executor comes from PoolManager, and is created from the type only
      // when the pool yields nothing. Without a pool name a new instance is created on every call.
      if (!StringUtil.isNullString(executorElement.getPoolName())){
        tempExecutor = (AbstractActionExecutor) PoolManager.getPoolManagerInstance().
            getInstance(executorElement.
                        getPoolName());
        if(tempExecutor == null){
          System.out.println("tempExecutor["+"name:"+executorElement.getName()+","+"type:"+executorElement.getType()+"]"+" is null!will be create a new Executor...");
          tempExecutor = (AbstractActionExecutor) Class.forName(executorElement.getType()).newInstance();
        }
      }else{
        //执行正常的事件；
        tempExecutor = (AbstractActionExecutor) Class.forName(executorElement.getType()).newInstance();
      }

      //执行执行器
      ExecutorResult tempResult = tempExecutor.execute(vo, matchedList);
      //修改后续执行的执行器列表；
      if(tempResult.getNextSuccessExecutorList()!=null){
        // A non-null list in the executor's result replaces the configured one, letting the
        // executor choose its next steps at run time; an empty list suppresses that chain.
        nextSuccessExecutorList = tempResult.getNextSuccessExecutorList();
      }
      if(tempResult.getNextFailExecutorList()!=null){
        nextFailExecutorList = tempResult.getNextFailExecutorList();
      }

      //执行的处理
      ExecutorResult nextExecutorResult = null;
      //执行成功
      if(tempResult.isSuccess()){
        //执行后续成功链表的执行器
        nextExecutorResult = executeExecutorList(nextSuccessExecutorList);
        // On success the overall result follows the success chain; on failure it stays false
        // whatever the failure chain returns.
        result.setSuccess(nextExecutorResult.isSuccess());
      }else{
        //执行后续失败链表的执行器
        nextExecutorResult = executeExecutorList(nextFailExecutorList);
        result.setSuccess(false);
      }
    }
    catch (Exception ex) {
      // Any exception, from class loading, casting or the executor, fails this step without
      // running any follow-up chain.
      ex.printStackTrace();
      result.setSuccess(false);
      return result;
    }
    return result;
  }

  public void reset() {
  }

  public void run(Object param) {
    // Lets the engine run as a pool task; param is unused and the outcome is stored through
    // setResult.
    this.setResult(executeActionExecutor());


  }

}
