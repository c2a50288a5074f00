package cn.com.lanbemex.foundation.verifyparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/**
 * A rule's onFail plug-in decides its outcome (SlptLoadersTest runs the rules file of
 * WEB-INF/config/slpt/verify as VerifyParserLoader loads it; this builds one rule element as
 * VerifyRulesParser builds it, with an onFail attribute).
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

    @Test(timeout = 10000)
    public void onFailPlugInDecides() {
        VerifyRuleElement rule = new VerifyRuleElement();
        rule.setName("YNSE");
        rule.setExpression("[%THIS::YNSE%] >= 0");
        rule.setType("BOOLEAN");
        rule.setFailureMsg("字段[YNSE]应纳税额[%THIS::YNSE%]不能小于0");
        rule.setOnFail(Pass.class.getName());
        VerifySequenceElement seq = new VerifySequenceElement();
        seq.setRuleList(new ArrayList(Arrays.asList(rule)));
        VerifyElement e = new VerifyElement();
        e.setName("SBXX");
        e.setDescription("申报信息校验");
        e.setSeqList(new ArrayList(Arrays.asList(seq)));
        HashMap vars = new HashMap();
        vars.put("[%THIS::YNSE%]", null);
        HashMap data = new HashMap();
        data.put("YNSE", "-3");
        VerifyParseResult r = new Verify(e, vars, data, null).execute();
        assertTrue(r.getResultMsg(), r.isSuccess());
        assertTrue(r.getResultMsg(), r.getResultMsg().contains("审核通过"));
    }

    /** a rule without a comparison operator, as the rules parser loads it, still names its variables */
    @Test(timeout = 10000)
    public void ruleWithoutComparisonKeepsItsVariables() {
        VerifyRuleElement rule = new VerifyRuleElement();
        rule.setName("FLAG");
        rule.setExpression("[%THIS::FLAG%]");
        assertEquals(Arrays.asList("[%THIS::FLAG%]"), rule.getVarList());
    }
}
