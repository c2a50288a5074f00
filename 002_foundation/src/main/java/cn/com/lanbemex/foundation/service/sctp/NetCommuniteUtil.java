/*
 * Runs a command through a Netty 4 client found only by reflection, so this class compiles without
 * that client on its classpath. Each call asks the factory singleton for a client keyed by server,
 * port and password. It then invokes the client's execute method with the command type and
 * payload, and casts what comes back to CommandHandleResult.
 */
package cn.com.lanbemex.foundation.service.sctp;

import java.lang.reflect.Method;

/**
 * 通过反射调用Netty4客户端执行命令
 */
public class NetCommuniteUtil {
	private static Object executor = new Object();
	private static Method method = null;

	public static CommandHandleResult execute(
			String serverIp,
			int serverPort,
			String loginPassword,
			String commandType,
			int soTimeout,
			int executeTimeOut,
			byte[] requestData
			) {
		try {

			Object client;
			// The factory lookup and the lazy caching of the shared execute Method share one lock,
			// so concurrent callers see a fully assigned method field; the invoke itself runs
			// outside the lock.
			synchronized(executor) {
				Class factoryClass = Class
						.forName("cn.com.lanbemex.foundation.service.netio.client.netty4.Netty4ClientFactory");

				Method instanceMethod = factoryClass.getMethod("getInstance",
						null);
				Object factoryObject = instanceMethod.invoke(factoryClass, null);

				Method getMethod = factoryClass.getMethod("get", String.class,
						int.class, int.class, String.class);
				client = getMethod.invoke(factoryObject, serverIp,
						serverPort, 1000 * 1000, loginPassword);

			if (method == null) {
				Class clientClass = Class
						.forName("cn.com.lanbemex.foundation.service.netio.client.netty4.Netty4Client");
				method = clientClass.getMethod("execute", String.class,
						int.class, Object.class);
			}
			}

			Object o = method.invoke(client, commandType, (1000) * (1000 * 10),
					requestData);

			return (CommandHandleResult) o;

		} catch (Exception exp) {
			CommandHandleResult result = new CommandHandleResult();
			exp.printStackTrace();
			return result;
		}
	}
	
	public static CommandHandleResult execute(
			String serverIp,
			int serverPort,
			String loginPassword,
			String commandType,
			byte[] requestData
			) {
		return execute(serverIp,serverPort,loginPassword,commandType,0,0,requestData);
	}
}
