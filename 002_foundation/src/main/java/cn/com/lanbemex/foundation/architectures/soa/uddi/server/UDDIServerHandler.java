/*
 * Dispatches SCTP commands by their commandType string: token get and return, client registration,
 * configuration actions, and copying cached state from the partner server. Each request is a
 * serialized HashMap read with SysUtil.remoteByteToObject, and the answer is written into one
 * CommandHandleResult. That result starts as success and is switched to failure by the branch that
 * fails. Shared state lives in the UDDIManager and TokenFactory singletons. Configuration changes
 * that are not queries are first sent to the backup server through setUDDIConfig and applied
 * locally only after that call succeeds; token requests can be sent on to the partner once,
 * guarded by a marker key.
 */
package cn.com.lanbemex.foundation.architectures.soa.uddi.server;

import cn.com.lanbemex.foundation.architectures.soa.Constants;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientMonitorManager;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.clientmonitor.ClientRequestInstance;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.BusinessRuleDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ClientDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.ContainerDomain;
import cn.com.lanbemex.foundation.architectures.soa.uddi.server.domain.DataRuleDomain;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.monitor.server.MonitorServerPersist;
import cn.com.lanbemex.foundation.service.sctp.AbstractCommandHandler;
import cn.com.lanbemex.foundation.service.sctp.CommandHandleResult;
import cn.com.lanbemex.foundation.service.sctp.SctpClient;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * <p>
 * Title:统一服务与数据交换中心服务器的命令处理器
 * </p>
 * <p>
 * Description:统一服务与数据交换中心服务器的命令处理器
 * </p>
 * 
 * @see AbstractCommandHandler
 */
public class UDDIServerHandler extends AbstractCommandHandler {
	public UDDIServerHandler() {
		super();
	}

	/**
	 * 命令处理函数
	 * 
	 * @param commandType
	 *            String 命令类型
	 * @param requestData
	 *            byte[] 请求数据
	 * @return CommandHandleResult
	 * @see CommandHandleResult
	 */
	@Override
	public CommandHandleResult handle(String commandType, byte[] requestData) {
		// The result starts as success, so branches that need nothing else, such as the delete
		// actions, report success without setting it.
		CommandHandleResult result = new CommandHandleResult();
		result.setSuccess(true);
		// Any Exception thrown inside the try becomes a failed result. That covers failed casts,
		// NumberFormatException from Integer.parseInt on a missing or non-numeric value, and a
		// NullPointerException when a required key such as action or type is absent.
		try {
			// 服务调用端向统一服务与数据交换中心申请Token
			if (commandType.equals("SoaServiceUDDITokenGet")) {
				// 当前服务器不是主服务器
				if (!UDDIManager.getInstance().isMainUDDIServer()) {
					// 当前服务器状态无效时，转向伙伴服务器申请Token
					if (!UDDIManager.getInstance().checkCurrentServerValid()) {
						requestTokenFromParter(requestData, result);
						return (result);
					} else {
						requestToken(requestData, result);
						return (result);
					}
				} else {
					requestToken(requestData, result);
					return (result);
				}
			}
			// 服务调用端向统一服务与数据交换中心返回Token
			else if (commandType.equals("SoaServiceUDDITokenReturn")) {
				// Returning a token is refused outright while this server is not valid. The
				// request map must then carry the number under "tokenNo".
				if (!UDDIManager.getInstance().checkCurrentServerValid()) {
					result.setSuccess(false);
					result.setError("99999984请连接主UDDI服务器执行请求!");
				} else {
					HashMap input = (HashMap) SysUtil.remoteByteToObject(requestData);
					String tokenNo = (String) input.get("tokenNo");
					UDDIManager.getInstance().returnToken(tokenNo);
					result.setSuccess(true);
				}
			}
			// 客户端向UDDI服务器注册
			else if (commandType.equals("_client_register_to_uddi_server_")) {
				// The registering client's name and address are stored through
				// MonitorServerPersist, with an empty string passed as the middle argument.
				HashMap input = (HashMap) SysUtil.remoteByteToObject(requestData);
				String name = (String) input.get("name");
				String address = (String) input.get("address");
				MonitorServerPersist.updateMonitorServer(name, "", address);
				result.setSuccess(true);
			}
			// 配置管理命令
			else if (commandType.equals("SoaServiceUDDIConfigSet")) {
				HashMap input = (HashMap) SysUtil.remoteByteToObject(requestData);
				String action = (String) input.get("action");
				// The request is sent on only when it lacks the isFromMainUDDIServer key and its
				// action does not start with "query". For example, an addClient from a tool is
				// sent to the backup with the flag set; the backup then sees the flag and does not
				// send it again. Because the flag is placed in the map before setUDDIConfig is
				// called, the backup's copy of the request always carries it.
				if (!input.containsKey("isFromMainUDDIServer") && !action.startsWith("query")) {
					boolean hasBackupServer = !(StringUtil.isNullString(UDDIManager.getInstance()
							.getUddiServerIpBackup()));
					// With no backup address configured, the change is applied locally only. A
					// failed backup call returns before any local change.
					if (hasBackupServer) {
						input.put("isFromMainUDDIServer", "true");
						CommandHandleResult cr = this.setUDDIConfig(input);
						if (!cr.isSuccess()) {
							result.setSuccess(false);
							result.setError("备用UDDI服务器配置修改失败:" + cr.getError());
							return result;
						}
					}
				}
				// Actions are matched case-insensitively, so "ADDCONTAINER" works the same as
				// "addContainer".
				if ("addContainer".equalsIgnoreCase(action)) {
					String containerName = (String) input.get("containerName");
					String description = (String) input.get("description");
					String ip = (String) input.get("ip");
					String port = (String) input.get("port");
					String password = (String) input.get("password");
					String tokenNum = (String) input.get("tokenNum");
					String stoped = (String) input.get("stoped");
					String onlySynMode = (String) input.get("onlySynMode");
					// The container's numeric fields, tokenNum and port, are passed on as strings
					// without being parsed here.
					UDDIManager.getInstance().addContainer(containerName,
							description, ip, port, password, tokenNum,onlySynMode, stoped);
				} else if ("modifyContainer".equalsIgnoreCase(action)) {
					String containerName = (String) input.get("containerName");
					String description = (String) input.get("description");
					String tokenNum = (String) input.get("tokenNum");
					String stoped = (String) input.get("stoped");
					String onlySynMode = (String) input.get("onlySynMode");
					// modifyContainer returns false when the name is unknown, and that becomes an
					// error naming the container.
					if (!UDDIManager.getInstance().modifyContainer(
							containerName, description, tokenNum,onlySynMode, stoped)) {
						result.setSuccess(false);
						result.setError("不存在[" + containerName + "]");
					}
				} else if ("deleteContainer".equalsIgnoreCase(action)) {
					String containerName = (String) input.get("containerName");
					UDDIManager.getInstance().deleteContainer(containerName);
				} else if ("addClient".equalsIgnoreCase(action)) {
					String clientName = (String) input.get("clientName");
					String description = (String) input.get("description");
					String password = (String) input.get("password");
					// tokenNum, priority and minTokenNum must be present and numeric; otherwise
					// parseInt throws and the outer catch reports failure.
					int tokenNum = Integer.parseInt((String) input.get("tokenNum"));
					String containerList = (String) input.get("containerList");
					String stoped = (String) input.get("stoped");
					int priority = Integer.parseInt((String) input.get("priority"));
					int minTokenNum = Integer.parseInt((String) input.get("minTokenNum"));
					String tmp = (String) input.get("maxWaitQueueLength");
					// maxWaitQueueLength is -1 when the value is missing or empty. For example, ""
					// gives -1 and "20" gives 20.
					int maxWaitQueueLength = -1;
					if (!(StringUtil.isNullString(tmp))) {
						maxWaitQueueLength = Integer.parseInt(tmp);
					}
					 UDDIManager.getInstance().addClient(clientName, description, password, priority, minTokenNum, tokenNum, containerList, maxWaitQueueLength, stoped);
				} else if ("modifyClient".equalsIgnoreCase(action)) {
					String clientName = (String) input.get("clientName");
					String description = (String) input.get("description");
					String password = (String) input.get("password");
					int tokenNum = Integer.parseInt((String) input.get("tokenNum"));
					String containerList = (String) input.get("containerList");
					String stoped = (String) input.get("stoped");
					int priority = Integer.parseInt((String) input.get("priority"));
					int minTokenNum = Integer.parseInt((String) input.get("minTokenNum"));
					String tmp = (String) input.get("maxWaitQueueLength");
					int maxWaitQueueLength = -1;
					if (!(StringUtil.isNullString(tmp))) {
						maxWaitQueueLength = Integer.parseInt(tmp);
					}
					// Uses the same parsing as addClient, but reports failure when the client does
					// not exist.
					if (!UDDIManager.getInstance().modifyClient(clientName,description, password, priority, minTokenNum, tokenNum, containerList, maxWaitQueueLength, stoped)) {
						result.setSuccess(false);
						result.setError("不存在[" + clientName + "]");
					}
				} else if ("setTotalTokenNum".equalsIgnoreCase(action)) {
					int totalTokenNum = Integer.parseInt((String) input.get("totalTokenNum"));
					// Success here is whatever boolean setTotalTokenNum returns.
					result.setSuccess(UDDIManager.getInstance().setTotalTokenNum(totalTokenNum));
				} else if ("setAsynMode".equalsIgnoreCase(action)) {
					boolean asynMode = SysUtil.getBoolean((String) input.get("asynMode"));
					UDDIManager.getInstance().setAsynMode(asynMode);
					result.setSuccess(true);
				} else if ("setStoped".equalsIgnoreCase(action)) {
					result.setSuccess(true);
					// type and key are ";"-separated lists paired by index. For example, type
					// "client;container" with key "a;b" calls setStoped("client","a") and then
					// setStoped("container","b"). Empty type entries are skipped.
					ArrayList typeList = SysUtil.translateStringToArrayList((String) input.get("type"),";");
					ArrayList keyList = SysUtil.translateStringToArrayList((String) input.get("key"),";");
					boolean stoped = SysUtil.getBoolean((String) input.get("stoped"));
					for (int i = 0; i < typeList.size(); i++) {
						String type = (String) typeList.get(i);
						if (!(StringUtil.isNullString(type))) {
							String key = (String) keyList.get(i);
							// The first failing pair stops the loop. Pairs already processed keep
							// their new stopped state.
							if (!UDDIManager.getInstance().setStoped(type, key,stoped)) {
								result.setSuccess(false);
								return result;
							}
						}
					}
				} else if ("deleteClient".equalsIgnoreCase(action)) {
					String clientName = (String) input.get("clientName");
					UDDIManager.getInstance().deleteClient(clientName);
				} else if ("queryContainer".equalsIgnoreCase(action)) {
					String containerName = (String) input.get("containerName");
					// Builds a GBK-declared XML text that wraps each container's toString. An
					// empty name lists every container. An unknown name yields an empty root
					// element and an info log, yet the result still reports success.
					StringBuffer sb = new StringBuffer(
							"<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n");
					sb.append("<soa-containers>\r\n");
					if (StringUtil.isNullString(containerName)) {
						Hashtable map = UDDIManager.getInstance()
								.getContainerMap();
						Iterator i = map.keySet().iterator();
						while (i.hasNext()) {
							String name = (String) i.next();
							sb.append(map.get(name)).append("\r\n");
						}
					} else {
						ContainerDomain cd = UDDIManager.getInstance()
								.getContainerDomain(containerName);
						if (cd != null) {
							sb.append(cd).append("\r\n");
						} else {
							LogMgr.info(this.getClass(), "容器[" + containerName
									+ "]不存在!");
						}
					}
					sb.append("</soa-containers>\r\n");
					result.setResult(SysUtil.objectToByte(sb.toString()));
				} else if ("queryClient".equalsIgnoreCase(action)) {
					// Same layout as queryContainer, applied to clients under a soa-clients root
					// element.
					String clientName = (String) input.get("clientName");
					StringBuffer sb = new StringBuffer(
							"<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n");
					sb.append("<soa-clients>\r\n");
					if (StringUtil.isNullString(clientName)) {
						Hashtable map = UDDIManager.getInstance().getClientMap();
						Iterator i = map.keySet().iterator();
						while (i.hasNext()) {
							String name = (String) i.next();
							sb.append(map.get(name)).append("\r\n");
						}
					} else {
						ClientDomain cd = UDDIManager.getInstance()
								.getClientDomain(clientName);
						if (cd != null) {
							sb.append(cd).append("\r\n");
						} else {
							LogMgr.info(this.getClass(), "渠道[" + clientName
									+ "]不存在!");
						}
					}
					sb.append("</soa-clients>\r\n");
					result.setResult(SysUtil.objectToByte(sb.toString()));
				} else if ("queryRule".equalsIgnoreCase(action)) {
					String type = (String) input.get("type");
					String queryResult = "";
					// Only "business", in any case, selects the business rules; every other type
					// value returns the data rules.
					if (type.equalsIgnoreCase("business")) {
						queryResult = UDDIManager.getInstance()
								.getBusinessRuleDomain().toString();
					} else {
						queryResult = UDDIManager.getInstance()
								.getDataRuleDomain().toString();
					}
					result.setResult(SysUtil.objectToByte(queryResult));
				} else if ("queryParam".equalsIgnoreCase(action)) {
					String queryResult = UDDIManager.getInstance()
							.getTokenRequestParamDomain().toString();
					result.setResult(SysUtil.objectToByte(queryResult));
				} else if ("queryUDDIConfig".equalsIgnoreCase(action)) {
					// Returns the raw text of SoaUDDI.xml under the application file path, read
					// fresh from disk on each call.
					String f = AppEnv.getAppFilePath()
							+ "config/UDDIConfig/SoaUDDI.xml";
					String data = FileUtil.readFile2(f);
					result.setResult(SysUtil.objectToByte(data));
				} else if ("queryMonitorData".equalsIgnoreCase(action)) {
					String data = UDDIManager.getInstance().queryMonitorData();
					result.setResult(SysUtil.objectToByte(data));
				} else if ("queryMainFlag".equalsIgnoreCase(action)) {
					// The partner sends its own main flag and startWasteTime. If both servers are
					// main and this server's startWasteTime is larger, this server demotes itself.
					// For example, with mine at 5000 and the partner's at 3000, 5000 > 3000, so
					// setMainUDDIServer(false) is called.
					boolean mainUDDIServer = SysUtil.getBoolean((String) input
							.get("mainUDDIServer"));
					long startWasteTime = Long
							.parseLong((String) input.get("startWasteTime"));
					boolean now = UDDIManager.getInstance().isMainUDDIServer();
					if (mainUDDIServer && now) {
						/**
						 * 如果对方和我都是主的服务器,开始比较时长...
						 */
						LogMgr.info(this.getClass(), "如果对方和我都是主的服务器,开始比较时长...");
						LogMgr.info(this.getClass(), "我的主机时长:"
								+ UDDIManager.getInstance().getStartWasteTime()
								+ ",对方时长:" + startWasteTime);
						if (UDDIManager.getInstance().getStartWasteTime() > startWasteTime) {
							LogMgr.info(this.getClass(), "对方是主服务器,我在对方之前变为主的,说明对方网络问题偶尔断线,因此我还是要将自己修改作为备机!");
							UDDIManager.getInstance().setMainUDDIServer(false);
						}
					}
					// Unlike the other queries, the answer is the plain "true" or "false" text
					// encoded with String.getBytes, not serialized with objectToByte.
					result.setResult(
							(UDDIManager.getInstance().isMainUDDIServer() + "")
									.getBytes());
				}
				/**
				 * 增加业务规则与数据规则配置
				 */
				else if ("addRule".equalsIgnoreCase(action)) {
					String type = (String) input.get("type");
					String value = (String) input.get("value");
					// Rule numeric fields follow the same parseInt rules as the client actions.
					int tokenNum = Integer.parseInt((String) input.get("tokenNum"));
					String containerList = (String) input.get("containerList");
					String stoped = (String) input.get("stoped");
					int priority = Integer.parseInt((String) input.get("priority"));
					int minTokenNum = Integer.parseInt((String) input.get("minTokenNum"));
					UDDIManager.getInstance().addRule(type, value, priority,
							minTokenNum, tokenNum, containerList, stoped);
				} else if ("modifyRule".equalsIgnoreCase(action)) {
					String type = (String) input.get("type");
					String value = (String) input.get("value");
					int tokenNum = Integer.parseInt((String) input.get("tokenNum"));
					String containerList = (String) input.get("containerList");
					String stoped = (String) input.get("stoped");
					int priority = Integer.parseInt((String) input.get("priority"));
					int minTokenNum = Integer.parseInt((String) input.get("minTokenNum"));
					// A missing rule is reported by its value rather than its type.
					if (!UDDIManager.getInstance().modifyRule(type, value,
							priority, minTokenNum, tokenNum, containerList,
							stoped)) {
						result.setSuccess(false);
						result.setError("不存在[" + value + "]");
					}
				} else if ("deleteRule".equalsIgnoreCase(action)) {
					String type = (String) input.get("type");
					String value = (String) input.get("value");
					// deleteRule, deleteClient and deleteContainer report success whether or not
					// the entry existed.
					UDDIManager.getInstance().deleteRule(type, value);
				}
				/**
				 * 设置支持异步业务的渠道
				 */
				else if ("setEnableSupportAsynBusiness"
						.equalsIgnoreCase(action)) {
					String businessTypeValue = (String) input
							.get("businessTypeValue");
					String clientList = (String) input.get("clientList");
					// Success reflects the boolean from setEnableSupportAsynBusiness for the given
					// business type and client list.
					result.setSuccess(UDDIManager.getInstance()
							.setEnableSupportAsynBusiness(businessTypeValue,
									clientList));
				}
				/**
				 * 删除支持异步业务的渠道
				 */
				else if ("deleteEnableSupportAsynBusiness"
						.equalsIgnoreCase(action)) {
					String businessTypeValue = (String) input
							.get("businessTypeValue");
					UDDIManager.getInstance()
							.deleteEnableSupportAsynBusiness(businessTypeValue);
				} else if ("settokenrequestparam".equalsIgnoreCase(action)) {
					String tokenRequestTimeout = (String) input.get("tokenRequestTimeout");
					String tokenReturnTimeout = (String) input.get("tokenReturnTimeout");
					String maxHoldTokentime = (String) input.get("maxHoldTokentime");
					String isolationMinToken = (String) input.get("isolationMinToken");
					String releaseMaxToken = (String) input.get("releaseMaxToken");
                    String totalTokenNum = (String) input.get("totalTokenNum");
					// All token parameters are passed as unparsed strings. The update runs before
					// saveSoaUDDIConfigToConfig so that the saved configuration holds the new
					// values.
					UDDIManager.getInstance().updateUddiTokenParam(totalTokenNum,tokenRequestTimeout, tokenReturnTimeout, maxHoldTokentime, isolationMinToken, releaseMaxToken);
					UDDIManager.getInstance().saveSoaUDDIConfigToConfig();
					result.setSuccess(true);
				} else {
					// By this point an unknown non-query action has already been sent to the
					// backup, if one is configured.
					LogMgr.debug(this.getClass(), "无效的action[" + action + "]!");
					result.setSuccess(false);
					result.setError("无效的action[" + action + "]!");
				}

			}
			// 复制伙伴UDDI服务器传来的缓存数据
			else if (commandType.equals("SoaServiceUDDIMemCopy")) {
				HashMap input = (HashMap) SysUtil.remoteByteToObject(requestData);
				// Overwrites the local container map, client map, async mode and both rule domains
				// with the partner's snapshot.
				UDDIManager.getInstance().setContainerMap((Hashtable) input.get("containerMap"));
				UDDIManager.getInstance().setClientMap((Hashtable) input.get("clientMap"));
				UDDIManager.getInstance().setAsynMode(SysUtil.getBoolean((String) input.get("asynMode")));
				UDDIManager.getInstance().setBusinessRuleDomain((BusinessRuleDomain) input.get("businessRuleDomain"));
				UDDIManager.getInstance().setDataRuleDomain((DataRuleDomain) input.get("dataRuleDomain"));
				/**
				 * 补灌令牌数据,先将正在运行的令牌归还，然后拷贝传入的令牌数据
				 */
				Hashtable map = TokenFactory.getInstance().getTokenMap();
				Iterator i = map.keySet().iterator();
				while (i.hasNext()) {
					Token tk = (Token) map.get(i.next());
					if (tk.isRunning()) {
						tk.doReturn();
					}
				}
				TokenFactory.getInstance().getTokenMap()
						.putAll((Hashtable) input.get("runningTokenMap"));
				TokenFactory.getInstance().setRunningTokenMap(
						(Hashtable) input.get("runningTokenMap"));
				result.setSuccess(true);
			} else {
				// An unknown command type fails with the SCTP handle error prefix.
				result.setSuccess(false);
				LogMgr.debug(this.getClass(), "不支持的命令类型[" + commandType + "]");
				result.setError(Constants.JDLS_SOA_ERROR_SCTP_HANDLE
						+ "不支持的命令类型[" + commandType + "]");
			}
		} catch (Exception ex) {
			// The error text is the SCTP handle error constant followed by the exception message,
			// and the exception is both logged and printed.
			result.setSuccess(false);
			result.setError(Constants.JDLS_SOA_ERROR_SCTP_HANDLE + ex.getMessage());
			log.error("系统错误，错误信息", ex);
			ex.printStackTrace();
		}
		return (result);
	}

	/**
	 * 从合作伙伴服务器请求令牌
	 * 
	 * @param requestData
	 *            byte[]
	 * @param result
	 *            CommandHandleResult
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void requestTokenFromParter(byte[] requestData, CommandHandleResult result) throws IOException,
			ClassNotFoundException {
		// The marker key keeps forwarding to one hop. A request that already carries it came from
		// the partner, so it is refused with code 99999778 instead of being sent back.
		HashMap inMap = (HashMap) SysUtil.remoteByteToObject(requestData);
		if (inMap.get("__soa_request_token_from_parter_uddi_server___") != null) {
			result.setSuccess(false);
			result.setError("99999778");
		} else {
			String ip = UDDIManager.getInstance().getUddiServerIpBackup();
			int port = UDDIManager.getInstance().getUddiServerPortBackup();
			inMap.put("__soa_request_token_from_parter_uddi_server___",
					new Integer(1));
			CommandHandleResult chr = null;
			chr = SctpClient.execute(ip, port, UDDIManager.getInstance().getUddiServerPasswordBackup(),
					"SoaServiceUDDITokenGet", SysUtil
							.objectToByte(inMap));
			// The partner's answer is decoded with byteToObject rather than remoteByteToObject.
			// The marker is then added to the returned token map, and the partner's success flag
			// and error are copied unchanged.
			HashMap tokenMap = (HashMap) SysUtil.byteToObject(chr.getResult());
			tokenMap.put("__soa_request_token_from_parter_uddi_server___",
					new Integer(1));
			result.setSuccess(chr.isSuccess());
			result.setError(chr.getError());
			result.setResult(SysUtil.objectToByte(tokenMap));
		}
	}

	/**
	 *申请令牌
	 */
	private void requestToken(byte[] requestData, CommandHandleResult result) throws IOException,
			ClassNotFoundException {
		HashMap input = (HashMap) SysUtil.remoteByteToObject(requestData);
		String clientName = (String) input.get("clientName");
		String password = (String) input.get("password");
		String serviceId = (String) input.get("serviceId");
		String businessTypeValue = (String) input.get("businessTypeValue");
		String dataSizeValue = (String) input.get("dataSizeValue");
		String soaContainerVersion = (String) input.get("soaContainerVersion");
		// Monitoring is on only while the manager's instance cache size is above zero. In that
		// case a ClientRequestInstance records the request fields.
		boolean monitor = UDDIManager.getInstance().getInstanceCacheSize() > 0;
		ClientRequestInstance instance = null;
		long startTime = System.currentTimeMillis();
		if (monitor) {
			instance = new ClientRequestInstance();
			instance.setClientName(clientName);
			instance.setPassword(password);
			instance.setServiceId(serviceId);
			instance.setBusinessTypeValue(businessTypeValue);
			instance.setDataSizeValue(dataSizeValue);
			instance.setSoaContainerVersion(soaContainerVersion);
		}
		HashMap output = new HashMap();
		try {
			// UDDIManager chooses the token. The container named by the token is then looked up,
			// and its name, ip, port (as text) and password are put into the reply map.
			Token token = UDDIManager.getInstance().requestToken(clientName,
					password, serviceId, businessTypeValue, dataSizeValue,soaContainerVersion);
			output.put("_soa_tokenNo", token.getTokenNo());
			ContainerDomain cd = UDDIManager.getInstance()
					.getContainerDomain(token.getContainerName());
			output.put("_soa_containerServerName", cd.getName());
			output.put("_soa_containerServerIp", cd.getIp());
			output.put("_soa_containerServerPort", "" + cd.getPort());
			output.put("_soa_containerServerPassword", cd.getPassword());
			boolean enableSupportAsynMode = UDDIManager.getInstance().isEnableSupportAsynMode(clientName, businessTypeValue);
			// The async flag is "true" only when the client and business pair is enabled and the
			// global async mode is on. For example, enabled true with global mode off gives
			// "false".
			output.put("_soa_enableSupportAsynMode", "" + (enableSupportAsynMode && UDDIManager.getInstance().isAsynMode()));
			result.setSuccess(true);
		} catch (ClientIllegalException clientIllegalException) {
			result.setSuccess(false);
			result.setError(Constants.JDLS_SOA_ERROR_HANDLE_CLIENT_ILIEGAL + "非法令牌申请客户端");
			return;
		} catch (TokenNotFoundException tokenNotFoundException) {
			result.setSuccess(false);
			result.setError(Constants.JDLS_SOA_ERROR_HANDLE_TOKEN_NOT_FOUND + "无可用令牌");
			return;
		} catch (ServiceNotFoundException serviceNotFoundException) {
			result.setSuccess(false);
			result.setError(Constants.JDLS_SOA_ERROR_HANDLE_SERVICE_NOT_FOUND + "服务[" + serviceId + "]不存在");
			return;
		} catch (ContainerNotFoundException containerNotFoundException) {
			result.setSuccess(false);
			result.setError(Constants.JDLS_SOA_ERROR_HANDLE_CONTAINER_NOT_FOUND + "没有发现服务[" + serviceId
					+ "]对应的有效容器");
			return;
		} finally {
			// The monitor record takes the output map as filled so far, along with the error on
			// failure. Its waste time is measured after addInstance, so it includes the time spent
			// adding the record.
			if (monitor) {
				instance.setResult(output);
				instance.setSuccess(result.isSuccess());
				if (!result.isSuccess()) {
					instance.setError(result.getError());
				}
				ClientMonitorManager.getInstance().addInstance(instance);
				instance.setWasteTime(System.currentTimeMillis() - startTime);
			}
			// Every path, failures included, returns a serialized output map that carries the
			// elapsed milliseconds as a string.
			output.put("requestTokenUDDIServerWasteTime",
					"" + (System.currentTimeMillis() - startTime));
			result.setResult(SysUtil.objectToByte(output));
		}
	}

	/**
	 * 将配置修改同步到备用UDDI服务器
	 * 
	 * @param request
	 *            HashMap
	 * @return CommandHandleResult
	 */
	private CommandHandleResult setUDDIConfig(HashMap request) {
		String ip = UDDIManager.getInstance().getUddiServerIpBackup();
		int port = UDDIManager.getInstance().getUddiServerPortBackup();
		String password = UDDIManager.getInstance().getUddiServerPasswordBackup();
		// 日志中隐藏密码
		HashMap logRequest = new HashMap(request);
		if (logRequest.containsKey("password")) {
			logRequest.put("password", "******");
		}
		LogMgr.debug(this.getClass(), "开始修改UDDIServer[" + ip + ":" + port
				+ "]配置信息,传入信息为:" + logRequest + "...");
		byte[] requestData = null;
		try {
			requestData = SysUtil.objectToByte(request);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The request is sent under the same SoaServiceUDDIConfigSet command. The backup's handler
		// sees isFromMainUDDIServer and applies the change without sending it further.
		CommandHandleResult chr = SctpClient.execute(ip, port, password,
				"SoaServiceUDDIConfigSet", requestData);
		if (chr.isSuccess()) {
			LogMgr.debug(this.getClass(), "修改UDDIServer[" + ip + ":" + port
					+ "]配置信息成功!");
		} else {
			LogMgr.debug(this.getClass(), "修改UDDIServer[" + ip + ":" + port
					+ "]配置信息失败!错误为:" + chr.getError());
		}
		// The backup's result is returned unchanged, and the caller adds its own prefix to the
		// error.
		return (chr);
	}
}
