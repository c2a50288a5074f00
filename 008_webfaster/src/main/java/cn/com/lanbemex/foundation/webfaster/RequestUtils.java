package cn.com.lanbemex.foundation.webfaster;

import java.util.Enumeration;
import java.util.HashMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 把Request的参数、Session的属性存成Hash表
 */
public class RequestUtils
{
  /** 请求参数:单值为String,多值为String[] */
  public static HashMap getRequestParameterMap(HttpServletRequest request)
  {
    HashMap map = new HashMap();
    Enumeration names = request.getParameterNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      String[] values = request.getParameterValues(name);
      map.put(name, values != null && values.length == 1 ? (Object) values[0] : values);
    }
    return map;
  }

  /** Session的全部属性 */
  public static HashMap getSessionParameterMap(HttpServletRequest request)
  {
    HashMap map = new HashMap();
    HttpSession session = request.getSession();
    Enumeration names = session.getAttributeNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      map.put(name, session.getAttribute(name));
    }
    return map;
  }
}
