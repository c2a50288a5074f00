package cn.com.lanbemex.foundation.action;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActionDomain implements Serializable {
  /**
   * Loads a class referenced by a indicated name. 
   *<P>
   *@return       The class object representing the class, loaded from the indicated
   *              name.
   *@exception    java.lang.NoClassDefFoundError  The class definition was missing.
   */
  static Class loadClass(String clsName) {
    try {
      return Class.forName(clsName);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Reads the NAME/VALUE pairs from the given xml string and passes each value
   * to the matching setRequest_ method of this instance.
   *@param nodeStr            xml string from which unmarshaling occurs.
   */
  public void loadRequestPropertiesFromXml(String nodeStr) {
    XmlNode[] nameNodes = XmlUtil.getElementNodeList(nodeStr, "NAME");
    if (nameNodes == null) {
      return;
    }

    XmlNode[] valueNodes = XmlUtil.getElementNodeList(nodeStr, "VALUE");
    if (valueNodes == null) {
      return;
    }

    Class[] parameterTypes = new Class[1];
    parameterTypes[0] = BaseActionDomain.loadClass("java.lang.String");

    Object[] oParams = new Object[1];
    Object oReturn = null;
    for (int i = 0; i < nameNodes.length; i++) {
  	  // Values are un-escaped from XML before being passed to the String setter.
  	  oParams[0] = StringUtil.toUnEncodedXml(valueNodes[i].getValueStr());
      try {
        Method mSet = getClass().getMethod("setRequest_" + nameNodes[i].getValueStr(), parameterTypes);
        oReturn = mSet.invoke(this, oParams);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
public static void main(String arg[]){
	
	BaseActionDomain domain = new BaseActionDomain();
	Field[] mgs = domain.getClass().getDeclaredFields();
	
	for (int i = 0; i < mgs.length; i++) {
		String sField=mgs[i].getName();
		if (!sField.startsWith("response"))
			continue;
		// Dropping the 9-character "response_" prefix gives the XML NAME. For example,
		// "response_Id" becomes "Id".
		String sAccessor = sField.substring(9);
		// The getter name is "getR" plus the field name without its first letter. For example,
		// "response_Id" becomes "getResponse_Id".
		String sMethodName = "getR" + sField.substring(1);		
		System.out.println(sAccessor);
		System.out.println(sMethodName);
		
	}
	
	String filepath="c:\\123.xml";
	
	FileUtil.readFile(filepath);
	
	System.out.println(domain.saveResponsePropertiesToXml());

    
}
/**
 * 获取响应参数
 */
public String saveResponsePropertiesToXml() {
  String sXmlAfterMarshal = "<?xml version=\"1.0\" encoding=\"GBK\"?>\r\n" + "<ROOT>\r\n";

	// Only fields declared on the runtime class itself are examined, not inherited ones.
	Field[] mgs = getClass().getDeclaredFields();
	
	for (int i = 0; i < mgs.length; i++) {
		String sField=mgs[i].getName();
		if (!sField.startsWith("response"))
			continue;
		String sAccessor = sField.substring(9);
		String sMethodName = "getR" + sField.substring(1);		
		// 响应属性转为XML
		sXmlAfterMarshal += "  <PARAM>\r\n";
		sXmlAfterMarshal += "    <NAME>" + sAccessor + "</NAME>\r\n";		
			String sValue = "";
			try {
			  // The getter must return a String, otherwise the cast fails. The failure is printed
			  // and that PARAM gets an empty VALUE element.
			  Method mGet = getClass().getMethod(sMethodName, new Class[0]);
			  Object oValue = mGet.invoke(this, new Object[0]);
			  if (oValue != null)
			    sValue = StringUtil.toEncodedXml((String)oValue);
			}
			catch (Exception e) {
			  e.printStackTrace();
			}
			sXmlAfterMarshal += "    <VALUE>" + sValue + "</VALUE>\r\n";

		sXmlAfterMarshal += "  </PARAM>\r\n";
		
	}
	sXmlAfterMarshal += "</ROOT>\r\n";
	
	return sXmlAfterMarshal;
}


}
