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
  /**
   * 请求参数:单值为String,多值为String[];
   * 转发前放入request的String属性(如CRUDServlet放的queryId)也一并带上,同名时以参数为准
   */
  public static HashMap getRequestParameterMap(HttpServletRequest request)
  {
    HashMap map = new HashMap();
    Enumeration names = request.getAttributeNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      if (request.getAttribute(name) instanceof String) map.put(name, request.getAttribute(name));
    }
    names = request.getParameterNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      String[] values = request.getParameterValues(name);
      map.put(name, values != null && values.length == 1 ? values[0] : values);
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
