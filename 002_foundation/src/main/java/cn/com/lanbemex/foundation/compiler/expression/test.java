/*
 * Timing harness that evaluates one fixed string expression 10000 times through a single
 * StrExpression. It then evaluates it once more to print the result to stderr and prints the
 * elapsed milliseconds.
 */
package cn.com.lanbemex.foundation.compiler.expression;

public class test {
    public static void main(String[] args) {
        long l = System.currentTimeMillis();

        StrExpression se = new StrExpression();
        // The input mixes a leading minus, tabs and nested parentheses.
        String str = "-11111-9+ 9999999+5-3.4943721944760007-18691.74-18691.74/5+\t(18691.74+\t(18691.74)*\t(18691.74)\t)";
        try
        {
            for (int i = 0; i < 10000; i++)
                se.getValue(str);
            System.err.println(se.getValue(str));
        }
        catch (DataInvalidException die)
        {
            die.printStackTrace();
        }

        System.out.println("waste::" + (System.currentTimeMillis() - l));
    }
}
