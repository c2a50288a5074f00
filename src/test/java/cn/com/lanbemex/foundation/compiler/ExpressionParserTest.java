package cn.com.lanbemex.foundation.compiler;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * System expressions as ParserUtil hands them to ExpressionParser ({!expression,TYPE!}).
 */
public class ExpressionParserTest {

    @Test
    public void systemExpressionsThroughParserUtil() throws Exception {
        // The word after the comma picks the result type: TRUTH answers "true" or "false", NUMBER
        // a number string.
        assertEquals("false", ParserUtil.parseNoVarExpression("{!(('XXX'='AAA')or('XXXX'='BBB'))and(300>5),TRUTH!}"));
        assertEquals("true", ParserUtil.parseNoVarExpression("{!('XXX'='XXX')and not(300<=5),TRUTH!}"));
        assertEquals("170940", ParserUtil.parseNoVarExpression("{!170940+0+0,NUMBER!}"));
        assertEquals("37", ParserUtil.parseNoVarExpression("{!sqrt(16)+x2(3)+n(4)-2^3%5*(-1)-3,NUMBER!}"));
    }

    @Test
    public void offsetIsTheToleranceOfNumberComparison() throws Exception {
        // With offset 0.01, 100.004 and 100 differ by 0.004, within tolerance, so they compare
        // equal; without an offset they do not.
        assertEquals("true", ParserUtil.parseNoVarExpression("{!100.004=100,NUMBER_COMPARE!}", 0.01));
        assertEquals("false", ParserUtil.parseNoVarExpression("{!100.004=100,NUMBER_COMPARE!}"));
    }

    @Test
    public void malformedExpressionIsASyntaxError() {
        // An unbalanced parenthesis, two numbers with no operator, a string in a boolean "and",
        // and an unknown function each raise SyntaxException.
        String[] bad = { "1+(2", "3 4", "'a' and true", "foo(1)" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new ExpressionParser().parse(bad[i], "NUMBER");
                fail(bad[i]);
            } catch (SyntaxException expected) {
            }
        }
    }
}
