package cn.com.lanbemex.foundation.test.testcase.config;

import java.util.ArrayList;

/**
 * 测试用例配置中的一个被测功能(function元素):命令或SOA服务,及其下的测试用例
 */
public class FunctionElement {
    private String id, name, type, code, soa_server_ip, soa_server_port;
    private ArrayList testCaseList = new ArrayList(); // TestCaseElement列表

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getSoa_server_ip() { return soa_server_ip; }
    public void setSoa_server_ip(String s) { this.soa_server_ip = s; }
    public String getSoa_server_port() { return soa_server_port; }
    public void setSoa_server_port(String s) { this.soa_server_port = s; }
    /**
     * Returns the live list, so callers' changes show in this element.
     */
    public ArrayList getTestCaseList() { return testCaseList; }
    /** TestCaseManager以此名设置测试用例列表 */
    public void setTestCaseMap(ArrayList testCaseList) { this.testCaseList = testCaseList; }
}
