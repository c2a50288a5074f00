/*
 * Serves versioned script content. The last segment of the request URI names a resource,
 * VersionManager supplies its version, and PageCacheManager builds the body. An unknown name gets
 * 404, content that cannot be built gets 500, and a served script carries its version as the ETag
 * along with far-future caching headers. POST is handled exactly like GET.
 */
package cn.com.lanbemex.foundation.cache2.jscache;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsServlet extends HttpServlet {
    /**
     * jsServletClass is null when the first instance is created, so loadClass fills it in; the log
     * is an instance field, so each servlet instance gets its own.
     */
    Log log = LogFactory.getFactory().getInstance(
            (jsServletClass != null) ? jsServletClass : (jsServletClass = loadClass("cn.com.lanbemex.foundation.cache2.jscache.JsServlet")));

    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String url = request.getRequestURI();
        response.setContentType("text/javascript; charset=utf-8");
        String contentName = getJsName(url); // 获取名称
        String ver = "";
        // A name with no registered version makes getVersion return null; it is answered 404.
        Version version = VersionManager.getInstance().getVersion(contentName);
        if (version == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The version is sent as text for both the ETag and the If-None-Match comparison, so
        // version 5 becomes "5".
        ver = String.valueOf(version.getVersion());
        // 判断版本是否存在刷新
        String ifNoneMatch = request.getHeader("If-None-Match");
        boolean eTagMatched = false;
        if (!StringUtil.isNullString(ifNoneMatch)
                && ifNoneMatch.equals(ver)) {
            eTagMatched = true;
        }
        // 开发阶段等于 false 正式环境需要true
        eTagMatched = false;

        if (eTagMatched) {
            // A 304 sends no body, so the client reuses its cached copy.
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
        } else {
            // Content that could not be built is an error, not a cached empty script.
            String content = getCacheContent(contentName);
            if (content == null) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                return;
            }
            response.addHeader("ETag", ver);
            // 315360000 seconds is 3650 days, while the Expires header below is set twenty years
            // ahead.
            response.setHeader("Cache-Control", "max-age=315360000"); // 10年
            Calendar ca = Calendar.getInstance();
            // Twenty years from the current time, which addDateHeader sends as an HTTP date.
            ca.add(Calendar.YEAR, 20);
            response.addDateHeader("Expires", ca.getTimeInMillis()); // 缓存时间为20年
            response.setStatus(HttpServletResponse.SC_OK);
            PrintWriter out = response.getWriter();
            out.print(content);
            out.flush(); // 清除输出流，发送到客户端的缓冲
        }
    }

    /**
     * @param resource
     * @return
     */
    private String getCacheContent(String resource) {
        return PageCacheManager.getInstance().getContent(resource);
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        doGet(request, response);
    }

    /**
     * 获取js名称
     * @param url
     * @return
     */
    private String getJsName(String url) {
        // getRequestURI carries no query string, so a request for /app/cacheble/js/a.js?v=5 yields
        // a.js here.
        int index = url.lastIndexOf("/");
        String fileName;
        if (index == -1) {
			fileName = url;
		} else {
			fileName = url.substring(index + 1, url.length());
		}
        return fileName;
    }

    static Class jsServletClass;

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Throws the Throwable unchanged through an unchecked generic cast, so loadClass needs no
     * throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable throwable) throws T {
        throw (T) throwable;
    }

}
