/*
 * Maps an HTTP request to a new HttpMonitorServlet instance using the HttpRouting.properties table
 * loaded once from this class's package. The request path is looked up as a key first; failing
 * that, the text after its last dot is looked up as an extension key, and the named class is
 * created by reflection.
 */
package cn.com.lanbemex.foundation.monitor.server;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * <p>
 * Title: RountFactory.java
 * </p>
 * 
 * <p>
 * Description: 负责根据http请求获取路由表中的处理类并实例化该类，路由的规则是根据http请求中的servlet查询路由表或者根据http请求的文件扩展名查询路由表
 * </p>
 * 
 */
public class RountFactory {
    private static Log log = LogFactory.getLog(RountFactory.class);

    private static Properties router = null;

    static {
        if (router == null) {
            try {
                router = new Properties();
                InputStream ins = RountFactory.class.getResourceAsStream("HttpRouting.properties");
                router.load(ins);
            } catch (IOException exp) {
                log.error("加载路由表的时候出现异常，请检查路由表文件是否存在", exp);
            }
        }
    }


    public static HttpMonitorServlet instanceServlet(HttpRequest req) {
        QueryStringDecoder decoder = new QueryStringDecoder(req.getUri());
        String path = decoder.getPath();
        if (path == null) return null;

        // For example "/static/app.js" with no exact entry uses the class registered under "js"; a
        // path with no dot after its first character returns null.
        String className = router.getProperty(path);
        if (!StringUtil.isNullString(className)) {
            return newInstance(className);
        } else { // 查询路由表中的扩展名
            int pos = path.lastIndexOf(".");

            if (pos > 0) { // 处理可能的其他无关参数，如在.html后面加上参数
                int end = path.indexOf("?");
                String extname = "";
                if (end < 0) extname = path.substring(pos + 1);
                else extname = path.substring(pos + 1, end);
                className = router.getProperty(extname);
                return newInstance(className);
            } else
                return null;

        }
    }


    private static HttpMonitorServlet newInstance(String className) {
        if (StringUtil.isNullString(className)) return null;

        try {
            // A fresh instance is created on each call; a missing entry or any reflection failure
            // yields null after logging, so callers must handle null.
            return (HttpMonitorServlet) Class.forName(className).newInstance();
        } catch (Exception exp) {
            log.error("实例化处理类时出现错误，异常信息", exp);
        }

        return null;
    }


    public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Manual check that the class loads by reflection and can be instantiated.
        Class obj = Class.forName("cn.com.lanbemex.foundation.monitor.server.RountFactory");
        System.out.println(obj.newInstance());
    }
}
