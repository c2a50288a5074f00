/*
 * Keeps a lazily created singleton pool of JavaSourceEval instances, filled with 100 at
 * construction. Borrowing takes the head, or creates a new instance when the pool is empty.
 * Returning clears the instance and appends it to the tail, so the pool can grow past its initial
 * size.
 */
package cn.com.lanbemex.foundation.architectures.soa.manager.choreography;

import cn.com.lanbemex.foundation.compiler.JavaSourceEval;

import java.util.LinkedList;

/**
 * Java解释执行器的对象池
 *
 */
public class JavaSourceEvalFactory {

	private static JavaSourceEvalFactory factory = null;

	private LinkedList evalList = null;

	/**
	 * 构造函数
	 */
	private JavaSourceEvalFactory() {
		evalList = new LinkedList();
		this.createJavaSourceEval(100);
	}

	/**
	 * @return JavaSourceEvalFactory
	 * 返回对象池实例
	 */
	public static synchronized JavaSourceEvalFactory getInstance() {
		if (factory == null) {
			factory = new JavaSourceEvalFactory();
		}
		return factory;

	}

	/**
	 * Clears the pool before refilling it, so count replaces the current size; instances already
	 * borrowed are unaffected and are added back on return.
	 */
	public void createJavaSourceEval(int count) {
		evalList.clear();
		for(int i=0;i<count;i++){
			evalList.addLast(new JavaSourceEval());
		}
	}

	/**
	 * 获取一个Java解释执行器
	 *
	 * @return JavaSourceEval Java解释执行器
	 */
	public JavaSourceEval getJavaSourceEval() {
		synchronized(evalList){
			if (!evalList.isEmpty())
				return (JavaSourceEval) evalList.removeFirst();
			else{
				return new JavaSourceEval();
			}
		}
	}

	/**
	 * 将Java执行器返还给对象池
	 *
	 * @param eval
	 * Java解释执行器
	 */
	public void returnJavaSourceEval(JavaSourceEval eval) {
		if(eval!=null){
			// Cleared before re-entering the pool so the next borrower gets no state from the
			// previous user.
			eval.clear();
			synchronized(evalList){
				evalList.addLast(eval);
			}
		}

	}
}
