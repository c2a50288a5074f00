/*
 * Unary SOperator that parses its operand as a double and returns it times 1000; any exception,
 * including a null operand, becomes DataInvalidException.
 */
package cn.com.lanbemex.foundation.compiler.expression;

public class your
        implements SOperator {
    public Object calculate(Object op_num)
            throws DataInvalidException {
        try {
            double s = Double.parseDouble(op_num.toString());
            // Example: "2.5" yields 2500.0.
            double result = s * 1000.0D;
            return new Double(result);
        } catch (Exception e) {
            throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
        }
    }
}
