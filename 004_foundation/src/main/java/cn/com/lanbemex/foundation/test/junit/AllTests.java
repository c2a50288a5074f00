/*
 * Builds the JUnit 3 suite that runs TestStringUtil, loading that class by name on the first
 * suite() call and caching it in a static field; a missing class surfaces as NoClassDefFoundError
 * with the ClassNotFoundException as its cause.
 */
package cn.com.lanbemex.foundation.test.junit;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * 测试案例的集合
 *
 */
public class AllTests extends TestCase {
    public AllTests( String name) {
        super(name);
    }
    
    static Class testStringUtilClass;
    public static Test suite( ) {
        TestSuite suite = new TestSuite();
        suite.addTestSuite(testStringUtilClass==null?(testStringUtilClass= loadClass("cn.com.lanbemex.foundation.test.junit.TestStringUtil")):testStringUtilClass );
        
        return suite;
    }
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException nfe){
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(nfe);
        }
    }
}
