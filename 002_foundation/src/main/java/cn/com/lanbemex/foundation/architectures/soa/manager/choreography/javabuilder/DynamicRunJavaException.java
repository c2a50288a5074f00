package cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder;

/** 
 * Title：	动态执行JAVA异常信息
 * Description：	动态运行JAVA发生的异常信息，统一使用本异常
 */
public class DynamicRunJavaException extends Exception {
  
  /**
   * 构造函数
   * @param error 异常描述
   */
  public DynamicRunJavaException(String error) {
    super(error);
  }
  
  /**
   * 构造函数
   * @param e 异常
   */
  public DynamicRunJavaException(Throwable e) {
    super(e);
  }
  
  /**
   * 构造函数
   * @param error 异常描述
   * @param e 异常
   */
  public DynamicRunJavaException(String error, Throwable e) {
    super(error, e);
  }

}
