/*
 * Runs the test cases held by the TestCaseManager singleton by function, by suite, as a single
 * case or all together. Each run's TestCaseResult objects are written to an XML report in the
 * working directory, the report is opened, and the JUnit assertion fails unless every result
 * succeeded.
 */
package cn.com.lanbemex.foundation.test.testcase;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.test.testcase.config.TestCaseResult;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;

public class TestCaseExecutor extends BaseTestCaseForSOA {
    public TestCaseExecutor() {
    }

    /**
     * Each result's toString is appended inside a result element declared as GBK; failures are
     * logged but the loop keeps going, so the report lists every case.
     */
    private boolean makeAndShowResult(ArrayList al, String fileName) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?>\r\n<result>\r\n");
        boolean succ = true;
        for (int i = 0; i < al.size(); i++) {
            TestCaseResult tr = (TestCaseResult) al.get(i);
            if (!tr.isSuccess()) {
                LogMgr.error(this.getClass(), tr.getError());
            }
            succ = succ && tr.isSuccess();
            sb.append(tr);
        }
        sb.append("</result>");
        String file = System.getProperty("user.dir") + "/" + fileName;
        FileUtil.writeFile(file, sb.toString());
        try {
            // The report is opened through cmd.exe, which needs Windows; a launch failure is
            // printed and does not change the returned outcome.
            Runtime.getRuntime().exec("cmd.exe /c start " + file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return succ;
    }

    public void testFunction(String id) {
        ArrayList al = TestCaseManager.getInstance().doTestFunction(id);
        assertEquals("返回值", true, makeAndShowResult(al, "TestFunction_" + id + ".xml"));
    }

    public void testSuite(String id) {
        ArrayList al = TestCaseManager.getInstance().doTestSuite(id);
        assertEquals("返回值", true, makeAndShowResult(al, "TestSuite_" + id + ".xml"));
    }

    public void testCase(String id) {
        // The single result is wrapped in a list so it takes the same report and assertion path as
        // the other runs.
        ArrayList al = new ArrayList();
        al.add(TestCaseManager.getInstance().doTestCase(id));
        assertEquals("返回值", true, makeAndShowResult(al, "TestCase_" + id + ".xml"));
    }

    public void testAll() {
        ArrayList al = TestCaseManager.getInstance().doTestAll();
        assertEquals("返回值", true, makeAndShowResult(al, "TestResult.xml"));
    }

}
