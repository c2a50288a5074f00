/*
 * Test base for SOA services: setUp initializes the framework through the parent, then points the
 * shared SoaServiceInvoker at the server named in TestConfig.properties. doService calls a service
 * and asserts that it reported no error.
 */
package cn.com.lanbemex.foundation.test.testcase;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;

public class BaseTestCaseForSOA extends BaseTestCase {
    private SoaServiceInvoker soaServiceInvoker = null;

    public BaseTestCaseForSOA() {
    }

    public void setUp() {
        super.setUp();
        soaServiceInvoker = SoaServiceInvoker.getInstance();
        // Port and password are applied only when SoaServerIp is set, and SoaServerPort must then
        // be a valid integer or parseInt throws.
        if(!StringUtil.isNullString(super.getConfigParam("SoaServerIp"))){
			soaServiceInvoker.setServerIp(super.getConfigParam("SoaServerIp"));
			soaServiceInvoker.setServerPort(Integer.parseInt(super.getConfigParam("SoaServerPort")));
			soaServiceInvoker.setLoginPassword(super.getConfigParam("SoaServerLoginPassword"));
        }
    }

    public void doService(String serviceId,HashMap input){
        LogMgr.debug(this.getClass(),"\r\n开始测试SOA服务构件["+serviceId+"]，传入的参数为："+input);
        HashMap output = soaServiceInvoker.doService(serviceId,input);
        LogMgr.debug(this.getClass(),"SOA服务构件["+serviceId+"]，返回的参数为："+output);
        String error = (String) output.get("error");
        // A missing error value and "00000000" both count as success "0"; any other code fails the
        // assertion.
        if(StringUtil.isNullString(error))error = "0";
        else if(error.equals("00000000"))error = "0";
        assertEquals("返回值error",	"0",error);
    }
}
