/*
 * Benchmark driver that evaluates one arithmetic expression 10000 times with a single
 * StrExpression, prints the result and reports the elapsed milliseconds.
 */
package cn.com.lanbemex.foundation.compiler.expression;

public class test {

	public test() {
	}
	public static void main(String args[]) {
		long t=System.currentTimeMillis();
		StrExpression aa=new StrExpression();
		String expression="-11111-9+ 9999999+5-3.4943721944760007-18691.74-18691.74/5+\t(18691.74+	(18691.74)*	(18691.74)	)";
		try{
  
			// The evaluator is reused, so the loop measures repeated evaluation of the same
			// string, including its tabs and spaces.
			for (int i =0;i < 10000; i++){
			 aa.getValue(expression);
			}
		System.err.println(aa.getValue(expression));
		}
		catch(cn.com.lanbemex.foundation.compiler.expression.DataInvalidException die){
				die.printStackTrace();
		}
		
	   // The elapsed time also covers creating the evaluator and the final printed evaluation.
	   System.out.println("waste::"+(System.currentTimeMillis()-t));
	}
}
