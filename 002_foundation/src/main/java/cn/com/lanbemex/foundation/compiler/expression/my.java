/*
 * Binary DOperator that multiplies its two operands, parsed as doubles, and adds 10000; any
 * exception, including a null operand, becomes DataInvalidException.
 */
package cn.com.lanbemex.foundation.compiler.expression;

public class my
        implements DOperator {
    public Object calculate(Object op_num1, Object op_num2)
            throws DataInvalidException {
        try {
            double d1 = Double.parseDouble(op_num1.toString());
            double d2 = Double.parseDouble(op_num2.toString());
            // Example: "2" and "3" give 2*3+10000 = 10006.0.
            double result = d1 * d2 + 10000.0D;
            return new Double(result);
        } catch (Exception e) {
            throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
        }
    }
}
