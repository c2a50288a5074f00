/*
 * Wraps a BeanShell Interpreter whose variables and imports persist between calls. Callers set
 * variables, run code with eval, read results with get and call clear before reuse. Only eval
 * reports failure, as a SyntaxException; the other methods log and swallow EvalError. Because all
 * calls share one interpreter, the class doc marks it as not thread-safe.
 */
package cn.com.lanbemex.foundation.compiler;

import bsh.EvalError;
import bsh.Interpreter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <p>Title:JAVA语法碎片执行器 </p>
 * <p>Description: 
 * 1、此类依赖JAVA SOURCE 3方JAR BeanShell.jar
 * 2、此类非线程安全类
 * </p>
 *  
 */

public class JavaSourceEval {
	private static Log log = LogFactory.getLog(JavaSourceEval.class);
	
	/**
	 * One interpreter per instance; anything set or imported stays until clear or the instance is
	 * dropped.
	 */
	private Interpreter interpreter = null;

	public JavaSourceEval() {
		interpreter = new Interpreter();
		try {
			// A failed default import is only logged, and the object stays usable without it.
			interpreter.eval("import java.lang.*;");
			interpreter.eval("import java.util.*;");
			interpreter.eval("import cn.com.lanbemex.foundation.util.*;"); 

		} catch (EvalError e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * The name is placed straight into an import statement, so a package wildcard such as
	 * java.io.* is accepted too.
	 */
	public void addImport(String className) {
		try {
			interpreter.eval("import " + className + ";");
		} catch (EvalError e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other methods, evaluation errors are rethrown wrapped in SyntaxException so that
	 * callers can tell bad code from a null result.
	 */
	public Object eval(String code) throws SyntaxException {
		Object object = null;
		try {
			object = interpreter.eval(code);
		} catch (EvalError e) {
			log.error(e);
		    throw new SyntaxException(e);
		}

		return object;
	}

	/**
	 * Returns null on EvalError, so a null result may also mean the lookup failed.
	 */
	public Object get(String variableName) {
		try {
			return interpreter.get(variableName);
		} catch (EvalError e) {
			log.error(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 清除解释器中已设置的全部变量
	 */
	public void clear() {
		// Skips the variable named bsh, which BeanShell defines for itself. Imports are not
		// variables, so they stay in effect after clearing.
		String[] names = interpreter.getNameSpace().getVariableNames();
		for (int i = 0; i < names.length; i++) {
			if (!"bsh".equals(names[i]))
				interpreter.getNameSpace().unsetVariable(names[i]);
		}
	}

	/**
	 * Each set overload passes the value on unchanged to the matching Interpreter.set; a failure
	 * is only logged.
	 */
	public void set(String variableName, double value) {
		try {
			interpreter.set(variableName, value);
		} catch (EvalError e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	public void set(String variableName, float value) {
		try {
			interpreter.set(variableName, value);
		} catch (EvalError e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	public void set(String variableName, int value) {
		try {
			interpreter.set(variableName, value);
		} catch (EvalError e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	public void set(String variableName, long value) {
		try {
			interpreter.set(variableName, value);
		} catch (EvalError e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	public void set(String variableName, Object object) {
		try {
			interpreter.set(variableName, object);
		} catch (EvalError e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	public void set(String variableName, boolean value) {
		try {
			interpreter.set(variableName, value);
		} catch (EvalError e) {
			log.error(e);
			e.printStackTrace();
		}
	}

}
