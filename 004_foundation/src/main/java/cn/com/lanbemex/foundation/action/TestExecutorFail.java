/*
 * Test executor that prints a message, sleeps half a second while ignoring interruption, and
 * always reports failure without overriding any follow-up list.
 */
package cn.com.lanbemex.foundation.action;

public class TestExecutorFail extends AbstractActionExecutor {
  public TestExecutorFail() {
  }

  public ExecutorResult execute(BaseVO vo, Object retBean) {
    ExecutorResult result = new ExecutorResult();
    System.out.println("fail");
    try {
      Thread.currentThread().sleep(500);
    }
    catch (InterruptedException ex) {
    }
    result.setSuccess(false);
    return result;
  }
}
