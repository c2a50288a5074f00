/*
 * JUnit entry point that runs every configured test case through the inherited testAll.
 */
package cn.com.lanbemex.foundation.test.testcase;

/**
 * 所有测试用例将在此执行。
 */
public class MyTestCaseExecutor extends TestCaseExecutor {

    public MyTestCaseExecutor() {
    }

    public void testAll() {
        super.testAll();
    }

}
