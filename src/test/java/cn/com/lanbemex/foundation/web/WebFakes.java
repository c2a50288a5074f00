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

    /** Runs one loader of WEB-INF/config/AppConfig.xml with its loader-params, as AppMgr does. */
    public static boolean load(String loaderName) throws Exception {
        cn.com.lanbemex.foundation.startup.AppEnv.setConfigFilePath(WEBAPP.replace('\\', '/') + "/WEB-INF/config/");
        cn.com.lanbemex.foundation.startup.AppEnv.setAppFilePath(WEBAPP.replace('\\', '/') + "/WEB-INF/");
        String xml = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(WEBAPP, "WEB-INF/config/AppConfig.xml")), "UTF-8");
        for (cn.com.lanbemex.foundation.xml.XmlNode n : cn.com.lanbemex.foundation.util.XmlUtil.getElementNodeList(xml, "loader")) {
            String body = n.getValueStr();
            if (!loaderName.equals(cn.com.lanbemex.foundation.util.XmlUtil.getFirstElementNode(body, "name").getValueStr())) continue;
            java.util.HashMap params = new java.util.HashMap();
            cn.com.lanbemex.foundation.xml.XmlNode[] ps = cn.com.lanbemex.foundation.util.XmlUtil.getElementNodeList(body, "loader-param");
            for (int i = 0; ps != null && i < ps.length; i++)
                params.put(cn.com.lanbemex.foundation.util.XmlUtil.getFirstElementNode(ps[i].getValueStr(), "param-name").getValueStr(),
                           cn.com.lanbemex.foundation.util.XmlUtil.getFirstElementNode(ps[i].getValueStr(), "param-value").getValueStr());
            String type = cn.com.lanbemex.foundation.util.XmlUtil.getFirstElementNode(body, "type").getValueStr();
            return ((cn.com.lanbemex.foundation.startup.IAppPlugIn) Class.forName(type).getDeclaredConstructor().newInstance()).load(params);
        }
        throw new IllegalArgumentException("no loader " + loaderName);
    }

    /** servlet path -> servlet, used by the context's request dispatcher */
    public static final Map<String, HttpServlet> SERVLETS = new HashMap<>();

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
            SERVLETS.get(path).service((HttpServletRequest) a[0], (HttpServletResponse) a[1]);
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
