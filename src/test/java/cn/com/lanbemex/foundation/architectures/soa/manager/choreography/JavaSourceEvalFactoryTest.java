package cn.com.lanbemex.foundation.architectures.soa.manager.choreography;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.compiler.JavaSourceEval;

import java.util.HashMap;

import org.junit.Test;

/**
 * The pooled evaluators that run choreography conditions (as ScriptParser writes them).
 */
public class JavaSourceEvalFactoryTest {

    @Test
    public void conditionEvaluatesAndReturnedEvaluatorIsCleared() throws Exception {
        JavaSourceEvalFactory factory = JavaSourceEvalFactory.getInstance();
        factory.createJavaSourceEval(1);
        JavaSourceEval eval = factory.getJavaSourceEval();
        HashMap out = new HashMap();
        out.put("echo1.out.re", "ww");
        eval.set("ctx", out);
        assertEquals(Boolean.TRUE, eval.eval("((String)ctx.get(\"echo1.out.re\")).equals(\"ww\")"));
        assertEquals("wwBob", eval.eval("((String)ctx.get(\"echo1.out.re\"))+\"Bob\""));
        factory.returnJavaSourceEval(eval);

        JavaSourceEval next = factory.getJavaSourceEval();
        assertSame(eval, next);
        assertNull(next.get("ctx"));
        try {
            next.eval("ctx.get(\"echo1.out.re\")");
            fail("variable of the previous borrower still set");
        } catch (cn.com.lanbemex.foundation.compiler.SyntaxException expected) {
        }
        factory.returnJavaSourceEval(next);
    }
}
