/*
 * Holds the outcome of one test case and renders it as an XML report. Callers set the test case,
 * the result data and any error. The success flag starts true and is cleared by setError or
 * setSuccess(false). toString writes a test-case element with an input section built from the test
 * case's input map and an output section built from the result data, where each output key is
 * paired with the assertion of the same name. getResultXml puts a GBK XML declaration in front of
 * that text. The test case must be set before rendering, because toString calls its getters
 * directly.
 */
package cn.com.lanbemex.foundation.test.testcase.config;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

public class TestCaseResult
{
    private TestCaseElement testCase;

    /**
     * Starts true, so a result with no error recorded reports success.
     */
    private boolean success = true;

    private HashMap resultData;

    private String error;

    public void setTestCase(TestCaseElement testCase)
    {
        this.testCase = testCase;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public void setResultData(HashMap resultData)
    {
        this.resultData = resultData;
    }

    public void setError(String error)
    {
        this.error = error;
        // Recording an error, even a null one, marks the result failed; a later setSuccess(true)
        // can still override it.
        this.success = false;
    }

    public TestCaseElement getTestCase()
    {
        return testCase;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public HashMap getResultData()
    {
        return resultData;
    }

    public String getError()
    {
        return error;
    }

    public String getResultXml()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
        buf.append(this.toString());
        return buf.toString();
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<test-case id=\"" + testCase.getId() + "\" name=\"" + testCase.getName() + "\" success=\"" + success + "\" error=\""
                + StringUtil.toEncodedXml(error) + "\">\r\n");
        buf.append("<input>\r\n");
        for (Iterator i = testCase.getInputParamMap().keySet().iterator(); i.hasNext();)
        {
            String name = (String) i.next();
            String value = (String) testCase.getInputParamMap().get(name);
            buf.append("  <param name=\"" + name + "\" value=\"" + StringUtil.toEncodedXml(value) + "\" />\r\n");
        }
        buf.append("</input>\r\n");

        buf.append("<output>\r\n");
        // Only the output section depends on result data: with none set it is written empty, while
        // the input section is always filled from the test case.
        if (resultData != null)
        {
            for (Iterator i = resultData.keySet().iterator(); i.hasNext();)
            {
                String name = (String) i.next();
                // The assertion is looked up by the result key, so an output key with no matching
                // assertion passes a null lookup to toEncodedXml.
                String asert = (String) testCase.getOutputAssertMap().get(name);
                // String.valueOf turns a null value into the text "null", and non-string values
                // are written through their toString.
                String value = String.valueOf(resultData.get(name));
                buf.append("  <param name=\"" + name + "\" assert=\"" + StringUtil.toEncodedXml(asert) + "\" value=\"" + StringUtil.toEncodedXml(value)
                        + "\" />\r\n");
            }
        }
        buf.append("</output>\r\n");
        buf.append("</test-case>\r\n");
        return buf.toString();
    }

}
