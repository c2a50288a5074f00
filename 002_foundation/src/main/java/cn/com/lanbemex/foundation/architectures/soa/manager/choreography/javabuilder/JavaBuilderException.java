package cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder;

/**
 * 动态脚本JAVA执行的时候遇到的异常类
 */
public class JavaBuilderException extends Exception {

  /**
   * 构造函数，出现异常情况后，抛出此异常
   * @param error 异常情况描述
   */
  public JavaBuilderException(String error) {
    super(error);
  }
  
  /**
   * 构造函数，出现异常情况后，抛出此异常
   * @param e Throwable对象
   */
  public JavaBuilderException(Throwable e) {
    super(e);
  }
  
  /**
   * 构造函数，出现异常情况后，抛出此异常
   * @param error 异常情况描述
   * @param e Throwable对象
   */
  public JavaBuilderException(String error, Throwable e) {
    super(error, e);
  }
  
}
