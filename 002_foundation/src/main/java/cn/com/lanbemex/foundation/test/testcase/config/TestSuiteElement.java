package cn.com.lanbemex.foundation.test.testcase.config;

import java.util.ArrayList;

/**
 * 测试套件(test-suite元素):按顺序执行的测试用例id列表
 */
public class TestSuiteElement {
    private String id, name;
    /**
     * Holds test case ids in run order; starts empty.
     */
    private ArrayList testCaseList = new ArrayList();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public ArrayList getTestCaseList() { return testCaseList; }
    public void setTestCaseList(ArrayList testCaseList) { this.testCaseList = testCaseList; }
}
