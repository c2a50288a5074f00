package cn.com.lanbemex.foundation.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import org.apache.commons.lang.ClassUtils;

/**
 * JavaBean属性读写:属性名不区分大小写,写入时按属性类型转换值(如"3"转为long)。
 */
public class JavaBeanClass {

	private static PropertyDescriptor find(Object bean, String name) throws Exception {
		PropertyDescriptor[] pds = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++) {
			// Case-insensitive, and the first descriptor that matches wins.
			if (pds[i].getName().equalsIgnoreCase(name))
				return pds[i];
		}
		throw new NoSuchFieldException("属性[" + name + "]不存在!");
	}

	public static Object getProperty(Object bean, String name) throws Exception {
		// The property must have a getter; setProperty likewise needs a setter.
		return find(bean, name).getReadMethod().invoke(bean, new Object[0]);
	}

	public static void setProperty(Object bean, String name, Object value) throws Exception {
		PropertyDescriptor pd = find(bean, name);
		Class type = pd.getPropertyType();
		// A value already of the property type, with primitives compared via their wrapper, passes
		// unchanged. Otherwise its toString is converted, e.g. "3" for a long becomes Long 3. Bad
		// numbers throw NumberFormatException, and a non-"true" string gives false. Other types
		// pass through as they are.
		if (value != null && !ClassUtils.primitiveToWrapper(type).isInstance(value)) {
			String s = value.toString();
			if (type == String.class) value = s;
			else if (type == int.class || type == Integer.class) value = Integer.valueOf(s);
			else if (type == long.class || type == Long.class) value = Long.valueOf(s);
			else if (type == float.class || type == Float.class) value = Float.valueOf(s);
			else if (type == double.class || type == Double.class) value = Double.valueOf(s);
			else if (type == boolean.class || type == Boolean.class) value = Boolean.valueOf(s);
		}
		pd.getWriteMethod().invoke(bean, new Object[] { value });
	}
}
