/*
 * Times ten thousand parses of one fixed arithmetic expression, with tabs between its tokens, as
 * type NUMBER and prints the elapsed milliseconds. Any exception stops the loop, and its trace
 * prints before the time.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.compiler.ExpressionParser;

public class TestExpression {
    public static void main(String[] args) {
    	    		
    
    long l = System.currentTimeMillis();
    ExpressionParser parser = new ExpressionParser();
    try {    	
	    	for (int i=0;i<10000;i++) {
	    		parser.parse("18691.74-18691.74-\t(18691.74+\t(18691.74)*\t(18691.74)\t)", "NUMBER");
	    	}
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    
	    System.out.println(System.currentTimeMillis()-l);
    }
}
