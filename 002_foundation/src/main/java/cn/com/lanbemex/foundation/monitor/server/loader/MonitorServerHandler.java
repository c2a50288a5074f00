/*
 * Handles a registration command for monitor services. The request bytes hold a Java-serialized
 * object, which is read back through a stream that resolves classes only from java.lang and
 * java.util. That object must be a Map with name, ip and port entries, and valid entries are
 * stored through MonitorServerPersist.updateMonitorServer under the address "ip:port", with an
 * empty second argument. A missing body, a wrong type, a blank field or a thrown exception each
 * produces a result with success false and the error text as bytes, while success carries no
 * payload.
 */
package cn.com.lanbemex.foundation.monitor.server.loader;

import cn.com.lanbemex.foundation.monitor.server.MonitorServerPersist;
import cn.com.lanbemex.foundation.service.sctp.AbstractCommandHandler;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.util.StringUtil;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 监控服务的注册
 */
public class MonitorServerHandler extends AbstractCommandHandler {
    private static final Log log = LogFactory
            .getLog(MonitorServerHandler.class);

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public CommandHandleResult handle(String commandType, byte[] requestData) {
        CommandHandleResult result = new CommandHandleResult();
        // A null errorMessage means no problem has been found so far. Each later step runs only
        // while it stays null, so the first error found is the one reported.
        String errorMessage = null;
        try {
            if (requestData == null) {
                errorMessage = "传入的参数非法，注册时必须要指定本地服务器的IP和端口；";
            }
            if (errorMessage == null) {
                Object param = readRequest(requestData);
                Map requestParam = null;

                // 检查参数的格式
                if (!(param instanceof Map)) {
                    errorMessage = "传入的参数的数据类型非法";
                } else {
                    requestParam = (Map) param;
                }
                if (errorMessage == null) {
                    String name = (String) requestParam.get("name");
                    String ip = (String) requestParam.get("ip");
                    // Port is read as a plain Object and turned into text with toString, so an
                    // Integer 8080 and the string "8080" both give "8080".
                    Object portValue = requestParam.get("port");
                    String port = portValue == null ? null : portValue.toString();
                    if (StringUtil.isNullString(name)
                            || StringUtil.isNullString(ip)
                            || StringUtil.isNullString(port)) {
                        errorMessage = "传入的参数非法,必须要指定服务的名称，服务所在服务器的ip和监控服务的端口";
                    } else {
                        MonitorServerPersist.updateMonitorServer(name, "", ip
                                + ":" + port);
                    }
                }
            }
        } catch (Exception exp) {
            // Failures from deserialization, or from casting a non-String name or ip, arrive here,
            // and the exception's message becomes the error text.
            errorMessage = exp.getMessage();
            log.debug(errorMessage, exp);
        }
        if (errorMessage == null) {
            result.setSuccess(true);
        } else {
            result.setSuccess(false);
            // getBytes with no argument encodes with the platform default charset.
            result.setResult(errorMessage.getBytes());
        }

        return result;
    }

    /**
     * 读取注册请求，只接受java.lang和java.util中的基本类型和集合类型
     */
    private static Object readRequest(byte[] data) throws IOException,
            ClassNotFoundException {
        // resolveClass is overridden so each class descriptor is checked before it is loaded. The
        // package is everything before the last dot and is compared exactly, so java.util.HashMap
        // passes but java.util.concurrent.ConcurrentHashMap fails with InvalidClassException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
                data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                int dot = name.lastIndexOf('.');
                String pkg = dot < 0 ? "" : name.substring(0, dot);
                if (!"java.lang".equals(pkg) && !"java.util".equals(pkg)) {
                    throw new InvalidClassException(name, "不支持的数据类型");
                }
                return super.resolveClass(desc);
            }
        };
        try {
            return in.readObject();
        } finally {
            // Closing in finally releases the stream even when readObject throws.
            in.close();
        }
    }

}
