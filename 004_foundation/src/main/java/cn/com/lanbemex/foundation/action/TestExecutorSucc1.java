/*
 * Test executor that prints a message, sleeps one second while ignoring interruption, and reports
 * success, so the configured success follow-ups run.
 */
package cn.com.lanbemex.foundation.action;

public class TestExecutorSucc1 extends AbstractActionExecutor {
  public TestExecutorSucc1() {
  }

  public ExecutorResult execute(BaseVO vo, Object retBean) {
    ExecutorResult result = new ExecutorResult();
    System.out.println("succes1");
    try {
      Thread.currentThread().sleep(1000);
    }
    catch (InterruptedException ex) {
    }
    result.setSuccess(true);
    return result;
  }
}
