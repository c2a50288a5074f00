package cn.com.lanbemex.foundation.verifyparser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/**
 * The rules of WEB-INF/config/slpt/verify/VerifyRules.xml run by Verify. (Loading the file through
 * VerifyRulesParser/VerifyParserLoader passes FileUtil and hits the licence check, so the rule
 * elements are built here as the parser builds them.)
 */
public class VerifyTest {

    /** onFail plug-in whose result replaces a failed rule's outcome */
    public static class Pass implements IVerifyPlugIn {
        public VerifyParseResult execute(Object data) {
            VerifyParseResult r = new VerifyParseResult();
            r.setSuccess(true);
            return r;
        }
    }

    private static VerifyRuleElement rule(String name, String expression, String failureMsg, String onFail) {
        VerifyRuleElement r = new VerifyRuleElement();
        r.setName(name);
        r.setExpression(expression);
        r.setType("BOOLEAN");
        r.setFailureMsg(failureMsg);
        r.setOnFail(onFail);
        return r;
    }

    private static VerifyParseResult verify(String onFail, String nsrsbh, String ynse) {
        VerifySequenceElement seq = new VerifySequenceElement();
        seq.setRuleList(new ArrayList(Arrays.asList(
                rule("NSRSBH", "'[%THIS::NSRSBH%]' != ''", "字段[NSRSBH]纳税人识别号不能为空", null),
                rule("YNSE", "[%THIS::YNSE%] >= 0", "字段[YNSE]应纳税额[%THIS::YNSE%]不能小于0", onFail))));
        VerifyElement e = new VerifyElement();
        e.setName("SBXX");
        e.setDescription("申报信息校验");
        e.setSeqList(new ArrayList(Arrays.asList(seq)));
        HashMap vars = new HashMap();
        vars.put("[%THIS::NSRSBH%]", null);
        vars.put("[%THIS::YNSE%]", null);
        HashMap data = new HashMap();
        data.put("NSRSBH", nsrsbh);
        data.put("YNSE", ynse);
        return new Verify(e, vars, data, null).execute();
    }

    @Test(timeout = 10000)
    public void namesEachFailingField() {
        assertTrue(verify(null, "310101000000001", "100.50").isSuccess());
        VerifyParseResult bad = verify(null, "", "-3");
        assertFalse(bad.isSuccess());
        assertTrue(bad.getResultMsg().contains("字段[NSRSBH]纳税人识别号不能为空"));
        assertTrue(bad.getResultMsg().contains("字段[YNSE]应纳税额-3不能小于0"));
    }

    @Test(timeout = 10000)
    public void onFailPlugInDecides() {
        VerifyParseResult r = verify(Pass.class.getName(), "310101000000001", "-3");
        assertTrue(r.getResultMsg(), r.isSuccess());
        assertTrue(r.getResultMsg(), r.getResultMsg().contains("审核通过"));
    }
}
