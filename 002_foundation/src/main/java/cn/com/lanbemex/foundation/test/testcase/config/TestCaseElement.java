package cn.com.lanbemex.foundation.test.testcase.config;

import java.util.HashMap;

/**
 * 一个测试用例(test-case元素):输入参数、输出断言及所属功能
 */
public class TestCaseElement {
    private String id, name;
    /**
     * Defaults to false, so a case is disabled unless set.
     */
    private boolean enabled;
    /**
     * Both maps start empty, so getters return null only after a setter passes null.
     */
    private HashMap inputParamMap = new HashMap();
    private HashMap outputAssertMap = new HashMap();
    /**
     * Link to the owning function. It is set separately and not filled in by FunctionElement.
     */
    private FunctionElement functionElement;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public HashMap getInputParamMap() { return inputParamMap; }
    public void setInputParamMap(HashMap m) { this.inputParamMap = m; }
    public HashMap getOutputAssertMap() { return outputAssertMap; }
    public void setOutputAssertMap(HashMap m) { this.outputAssertMap = m; }
    public FunctionElement getFunctionElement() { return functionElement; }
    public void setFunctionElement(FunctionElement f) { this.functionElement = f; }
}
