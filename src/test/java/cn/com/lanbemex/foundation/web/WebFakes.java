package cn.com.lanbemex.foundation.web;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Small stand-ins for the servlet container (java.lang.reflect.Proxy), shared by the web tests. */
public class WebFakes {
    public static final String WEBAPP = new java.io.File("src/main/webapp").getAbsolutePath();

    /** class and init-params of a servlet or filter ("servlet"/"filter") as web.xml declares it */
    static Object[] declared(String kind, String name) throws Exception {
        org.dom4j.Element root = new org.dom4j.io.SAXReader().read(new java.io.File(WEBAPP, "WEB-INF/web.xml")).getRootElement();
        for (Object o : root.elements(kind)) {
            org.dom4j.Element e = (org.dom4j.Element) o;
            if (!name.equals(e.elementText(kind + "-name"))) continue;
            Map<String, String> params = new java.util.LinkedHashMap<>();
            for (Object p : e.elements("init-param"))
                params.put(((org.dom4j.Element) p).elementText("param-name"), ((org.dom4j.Element) p).elementText("param-value"));
            return new Object[]{Class.forName(e.elementText(kind + "-class")).getDeclaredConstructor().newInstance(), params};
        }
        throw new IllegalArgumentException("web.xml has no " + kind + " " + name);
    }

    /** the servlet web.xml declares under this name, initialised with its init-params */
    @SuppressWarnings("unchecked")
    public static HttpServlet servlet(String name) throws Exception {
        Object[] d = declared("servlet", name);
        return init((HttpServlet) d[0], (Map<String, String>) d[1]);
    }

    /** the filter web.xml declares under this name, initialised with its init-params */
    @SuppressWarnings("unchecked")
    public static javax.servlet.Filter filter(String name) throws Exception {
        Object[] d = declared("filter", name);
        Map<String, String> params = (Map<String, String>) d[1];
        ServletContext ctx = context();
        javax.servlet.Filter f = (javax.servlet.Filter) d[0];
        f.init((javax.servlet.FilterConfig) Proxy.newProxyInstance(WebFakes.class.getClassLoader(), new Class[]{javax.servlet.FilterConfig.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getServletContext": return ctx;
                case "getInitParameter": return params.get(a[0]);
                case "getInitParameterNames": return Collections.enumeration(params.keySet());
                default: return name;
            }
        }));
        return f;
    }

    /** paths the request dispatcher was asked to forward to */
    public static final java.util.List<String> FORWARDED = new java.util.ArrayList<>();

    public static ServletContext context() {
        Map<String, Object> attrs = new HashMap<>();
        return (ServletContext) Proxy.newProxyInstance(WebFakes.class.getClassLoader(), new Class[]{ServletContext.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getRealPath": return WEBAPP + a[0];
                case "getAttribute": return attrs.get(a[0]);
                case "setAttribute": attrs.put((String) a[0], a[1]); return null;
                case "getRequestDispatcher": return dispatcher((String) a[0]);
                case "log": return null;
                case "getInitParameter": return null;
                case "getInitParameterNames": return Collections.emptyEnumeration();
                case "getContextPath": return "";
                case "getMimeType": return null;
                default: return null;
            }
        });
    }

    static RequestDispatcher dispatcher(String path) {
        return (RequestDispatcher) Proxy.newProxyInstance(WebFakes.class.getClassLoader(), new Class[]{RequestDispatcher.class}, (p, m, a) -> {
            FORWARDED.add(path);
            return null;
        });
    }

    public static <T extends HttpServlet> T init(T servlet, Map<String, String> initParams) throws Exception {
        ServletContext ctx = context();
        servlet.init((ServletConfig) Proxy.newProxyInstance(WebFakes.class.getClassLoader(), new Class[]{ServletConfig.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getServletContext": return ctx;
                case "getInitParameter": return initParams.get(a[0]);
                case "getInitParameterNames": return Collections.enumeration(initParams.keySet());
                case "getServletName": return servlet.getClass().getSimpleName();
                default: return null;
            }
        }));
        return servlet;
    }

    public static HttpSession session() {
        Map<String, Object> attrs = new HashMap<>();
        return (HttpSession) Proxy.newProxyInstance(WebFakes.class.getClassLoader(), new Class[]{HttpSession.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getAttribute": return attrs.get(a[0]);
                case "setAttribute": attrs.put((String) a[0], a[1]); return null;
                case "removeAttribute": attrs.remove(a[0]); return null;
                case "getAttributeNames": return Collections.enumeration(new java.util.ArrayList<>(attrs.keySet()));
                case "getId": return "s1";
                case "getServletContext": return context();
                default: return null;
            }
        });
    }

    /** a request: method, URI, parameters (single values) */
    public static HttpServletRequest request(String method, String uri, Map<String, String> params, HttpSession session) {
        Map<String, Object> attrs = new HashMap<>();
        Map<String, String[]> values = new HashMap<>();
        params.forEach((k, v) -> values.put(k, new String[]{v}));
        return (HttpServletRequest) Proxy.newProxyInstance(WebFakes.class.getClassLoader(), new Class[]{HttpServletRequest.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getMethod": return method;
                case "getRequestURI": case "getServletPath": return uri;
                case "getRequestURL": return new StringBuffer("http://127.0.0.1" + uri);
                case "getContextPath": return "";
                case "getPathInfo": case "getQueryString": case "getHeader": case "getContentType": return null;
                case "getHeaders": case "getHeaderNames": return Collections.emptyEnumeration();
                case "getProtocol": return "HTTP/1.1";
                case "getRemoteAddr": case "getRemoteHost": return "127.0.0.1";
                case "getParameter": { String[] v = values.get(a[0]); return v == null ? null : v[0]; }
                case "getParameterValues": return values.get(a[0]);
                case "getParameterNames": return Collections.enumeration(values.keySet());
                case "getParameterMap": return values;
                case "getSession": return session;
                case "getAttribute": return attrs.get(a[0]);
                case "setAttribute": attrs.put((String) a[0], a[1]); return null;
                case "getAttributeNames": return Collections.enumeration(attrs.keySet());
                case "getCharacterEncoding": return "GBK";
                case "getDateHeader": case "getIntHeader": case "getContentLength": return -1;
                default: return null;
            }
        });
    }

    /** the recorded answer of a fake response */
    public static class Answer {
        public final StringWriter text = new StringWriter();
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        public final Map<String, String> headers = new HashMap<>();
        public String contentType, redirect;
        public int status = 200;

        public String body() { return text.toString() + bytes.toString(java.nio.charset.Charset.forName("GBK")); }
    }

    public static HttpServletResponse response(Answer ans) {
        PrintWriter writer = new PrintWriter(ans.text, true);
        ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) { ans.bytes.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        return (HttpServletResponse) Proxy.newProxyInstance(WebFakes.class.getClassLoader(), new Class[]{HttpServletResponse.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getWriter": return writer;
                case "getOutputStream": return out;
                case "setContentType": ans.contentType = (String) a[0]; return null;
                case "getContentType": return ans.contentType;
                case "setHeader": case "addHeader": ans.headers.put((String) a[0], String.valueOf(a[1])); return null;
                case "setDateHeader": case "addDateHeader": case "setIntHeader": ans.headers.put((String) a[0], String.valueOf(a[1])); return null;
                case "containsHeader": return ans.headers.containsKey(a[0]);
                case "sendRedirect": ans.redirect = (String) a[0]; ans.status = 302; return null;
                case "sendError": ans.status = (Integer) a[0]; if (a.length > 1) ans.text.write(String.valueOf(a[1])); return null;
                case "setStatus": ans.status = (Integer) a[0]; return null;
                case "getStatus": return ans.status;
                case "isCommitted": return false;
                case "getCharacterEncoding": return "GBK";
                case "encodeURL": case "encodeRedirectURL": return a[0];
                default: return null;
            }
        });
    }
}
