/*
 * Two example tests each send the same one-entry input map to a named service through the base
 * class's doService; they differ only in the service name.
 */
package cn.com.lanbemex.foundation.test.testcase.example;

import cn.com.lanbemex.foundation.test.testcase.BaseTestCaseForSOA;

import java.util.HashMap;

public class SOATestCase extends BaseTestCaseForSOA
{
    
    public void testService1()
    {
        HashMap input = new HashMap();
        input.put("param", "lhy30");
        // Nothing is asserted here, so the outcome rests on doService.
        super.doService("test.validate", input);
    }
    
    public void testService2()
    {
        HashMap input = new HashMap();
        input.put("param", "lhy30");
        super.doService("test.lhy", input);
    }
}
