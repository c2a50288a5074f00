package cn.com.lanbemex.foundation.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 方法自动调用类
 */
public class MethodInvoker
{
    public MethodInvoker() {}
    
    /**
     * 动态方法调用
     * @param o 被调用的对象
     * @param methodName 方法名
     * @param argumentHolder 参数及参数类型
     * @return 方法的返回值
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public static Object dynaCall(Object o, String methodName, ArgumentHolder argumentHolder)
        throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // getMethod finds only public methods, and the argument classes must match the declared
        // parameter types exactly; a subclass does not match.
        Method method = o.getClass().getMethod(methodName, argumentHolder.getArgumentClasses());
        // Exceptions thrown by the target arrive wrapped in InvocationTargetException.
        return method.invoke(o, argumentHolder.getArguments());        
    }
}
