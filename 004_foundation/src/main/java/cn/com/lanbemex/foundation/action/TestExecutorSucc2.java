/*
 * Test executor that prints a message, sleeps two seconds while ignoring interruption, and reports
 * success, so the configured success follow-ups run.
 */
package cn.com.lanbemex.foundation.action;

public class TestExecutorSucc2 extends AbstractActionExecutor {
  public TestExecutorSucc2() {
  }

  public ExecutorResult execute(BaseVO vo, Object retBean) {
    ExecutorResult result = new ExecutorResult();
    System.out.println("succ2");
    try {
      Thread.currentThread().sleep(2000);
    }
    catch (InterruptedException ex) {
    }
    result.setSuccess(true);
    return result;
  }
}
