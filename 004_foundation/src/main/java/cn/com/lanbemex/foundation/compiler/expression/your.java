/*
 * Operator that reads its operand's string form as a double and multiplies it by 1000; for
 * example, "2.5" gives 2500.0.
 */
package cn.com.lanbemex.foundation.compiler.expression;

public class your implements SOperator {

	public your() {
	}

	public Object calculate(Object op_num) throws DataInvalidException{
		   double result=0d;
		   double op_double=0d;
		  try{
			// Any failure, including an unparsable string or a null operand, is caught and
			// rethrown as DataInvalidException.
			op_double=Double.parseDouble(op_num.toString());
			result=op_double*1000;
		  }
		  catch(Exception e){
			  throw new DataInvalidException("您输入的字符串表达式，不符合格式要求，导致无法计算，请检测您的输入表达式");
		  }
		 return new Double(result);
	}
}
