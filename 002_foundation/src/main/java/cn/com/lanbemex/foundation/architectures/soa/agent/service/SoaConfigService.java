/*
 * Handles administrative requests for the SOA container: each public method reads its inputs from
 * a BaseServiceVO, reads or changes the shared SoaServiceManager singleton's in-memory catalogs,
 * service descriptions, choreographies and agents, and writes the matching XML file under the
 * manager's database path. Most config methods branch on an "action" parameter, and writing
 * actions first call isReadonly on the target file, while query actions skip that check. In-memory
 * changes always come before the save call, so the written file includes them. Other methods
 * export and import service definitions as XML, deploy a JAR and restart, manage timer tasks
 * through TimerTaskManager, edit AppConfig.xml parameters, and upload checked-out database files
 * to a remote server. Success is reported only through debug logging; failure is reported through
 * setError on the same VO.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.manager.TimerTaskManager;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.CreateScriptJavaFile;
import cn.com.lanbemex.foundation.architectures.soa.manager.choreography.javabuilder.DynamicClassUtil;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceAgent;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceCatalog;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceChoreography;
import cn.com.lanbemex.foundation.architectures.soa.manager.config.ServiceDescription;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * SOA平台本身的配置服务
 */
public class SoaConfigService extends BaseService {
	/**
	 * 用户登陆
	 */
	public void login(BaseServiceVO serviceVO) {
		// Reads both credentials as request parameters and compares them with the platform values
		// held by SoaServiceManager.
		String user = serviceVO.getRequestParameter("user");
		String passeord = serviceVO.getRequestParameter("password");

		// The stored values are the receivers of equals, so a missing parameter makes the
		// comparison false rather than throwing, provided the stored values are set. Matching is
		// exact and case-sensitive.
		if (SoaServiceManager.getInstance().getUser().equals(user)
				&& SoaServiceManager.getInstance().getPassword().equals(passeord)) {
			// On success the response carries USERNAME set to the marker "1", not the user's name.
			serviceVO.setResponseObject("USERNAME", "1");
			debug("登录成功!");
		} else {
			serviceVO.setError("登录失败!");
			debug("登录失败!");
		}
	}

	/**
	 * 重新加载平台元数据
	 */
	public void reload(BaseServiceVO serviceVO) {
		// Rebuilds the manager's metadata from the database files. No response data is set, so the
		// caller sees success unless this call throws.
		SoaServiceManager.getInstance().loadServiceDatabase();
	}

	/**
	 * 生成编排服务的class文件，多个用;号拼起来，all表示产生所有配置版本为2的编排服务的
	 */
	public void createJavaClassFile(BaseServiceVO serviceVO) {
		// Takes either the literal "all" or a semicolon-separated list; "a;b" yields two ids, "a"
		// and "b".
		String serviceIds = serviceVO.getRequestParameter("serviceIds");
		if (StringUtil.isNullString(serviceIds)) {
			serviceVO.setError("生产class文件失败，原因为传递的serviceId为空");
			return;
		}
		// Collects every failure message so that one broken service does not stop generation of
		// the rest. The messages are reported together at the end.
		StringBuffer error = new StringBuffer();

		// "all" is compared case-sensitively. It covers only choreographies whose configVersion is
		// exactly "2"; others are skipped without any message.
		if ("all".equals(serviceIds)) {
			Map choreographyMap = SoaServiceManager.getInstance().getServiceChoreographyMap();
			Iterator it = choreographyMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				ServiceChoreography serviceChoreography = (ServiceChoreography) entry.getValue();
				if ("2".equals(serviceChoreography.getConfigVersion())) {
					try {
						new CreateScriptJavaFile(serviceChoreography).create();
					} catch (Exception e) {
						// Failures in this branch are separated by CRLF, but in the id-list branch
						// they are separated by "。".
						error.append("生成服务" + serviceChoreography.getServiceId() + "的class文件失败，失败原因为："
								+ e.getMessage() + "\r\n");
					}
				}
			}
		} else {
			// An id list such as "a;;b" splits into three entries, the middle one empty. Each
			// entry is looked up and generated on its own.
			String[] serviceIdArr = serviceIds.split(";");
			for (int i = 0; i < serviceIdArr.length; i++) {
				ServiceChoreography serviceChoreography = SoaServiceManager.getInstance().getServiceChoreography(
						serviceIdArr[i]);
				try {
					new CreateScriptJavaFile(serviceChoreography).create();
				} catch (Exception e) {
					error.append("生成服务" + serviceChoreography.getServiceId() + "的class文件失败，失败原因为："
							+ e.getMessage() + "。");
				}
			}
		}
		// An error is set only when at least one generation failed. Ids that succeed are not
		// listed in the response.
		if (error.length() > 0) {
			serviceVO.setError(error.toString());
		}
	}

	/**
	 * 增加、修改、删除服务构件的描述信息
	 */
	public void configServiceDescription(BaseServiceVO serviceVO) {
		// Accepted actions are add, modify, changeCatalog, delete, query and queryAll; any other
		// value, including null, reaches the final else and is reported as undefined.
		String action = serviceVO.getRequestParameter("action");
		// 判断文件是否以读的方式打开
		String temp = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceDescriptionApp.xml";
		// Only query and queryAll may run on a read-only file. isReadonly treats a missing file as
		// writable, so the first write can create it.
		if (!"query".equals(action) && !"queryAll".equals(action) && isReadonly(temp)) {
			serviceVO.setError("文件[" + temp + "]只读!");
			return;
		}

		// add and modify share one path. The posted XML's id and agentName elements are read
		// before the description itself is loaded.
		if ("add".equals(action) || "modify".equals(action)) {
			String serviceDescription = serviceVO.getRequestParameter("serviceDescription");
			String id = XmlUtil.getFirstElementNode(serviceDescription, "id").getValueStr();
			String agentName = XmlUtil.getFirstElementNode(serviceDescription, "agentName").getValueStr();

			// Agent links are updated from the id/agentName pair first. Both the description file
			// and the agent file are then saved, because both may have changed.
			SoaServiceManager.getInstance().maintainAgent(id, agentName);

			SoaServiceManager.getInstance().loadServiceDescriptionConfig(serviceDescription, false);
			SoaServiceManager.getInstance().saveAppServiceDescriptionConfig();
			SoaServiceManager.getInstance().saveAgentConfig();

			if ("add".equals(action))
				debug("增加服务成功!");
			else
				debug("修改服务成功!");
		} else if ("changeCatalog".equals(action)) {
			String serviceId = serviceVO.getRequestParameter("serviceId");
			String catalogId = serviceVO.getRequestParameter("catalogId");
			// Order matters here: the service is removed from its old catalog while sd still holds
			// the old catalogId. Only then is the id overwritten and the service added to the new
			// catalog.
			ServiceDescription sd = SoaServiceManager.getInstance().getServiceDescription(serviceId);
			SoaServiceManager.getInstance().getServiceCatalog(sd.getCatalogId()).removeService(serviceId);
			sd.setCatalogId(catalogId);
			SoaServiceManager.getInstance().getServiceCatalog(catalogId).addService(sd);
			SoaServiceManager.getInstance().saveAppServiceDescriptionConfig();
			debug("更改服务[" + serviceId + "]的目录ID成功!");
		} else if ("delete".equals(action)) {
			String serviceId = serviceVO.getRequestParameter("serviceId");
			ServiceDescription sd = SoaServiceManager.getInstance().getServiceDescription(serviceId);
			// A description that carries an agent name is detached by calling maintainAgent with
			// an empty agent name before the description is removed.
			if (!StringUtil.isNullString(sd.getAgentName())) {
				SoaServiceManager.getInstance().maintainAgent(serviceId, "");
			}
			// 如果删除的是组合构件，则要先将其chore去除，同时保存chore文件
			boolean isChore = !sd.isBasicService();

			// isChore is read from sd before removal. The choreography file is rewritten only for
			// non-basic services; basic services leave it untouched.
			SoaServiceManager.getInstance().removeAppServiceDescriptionConfig(serviceId, true);

			SoaServiceManager.getInstance().saveAppServiceDescriptionConfig();
			if (isChore)
				SoaServiceManager.getInstance().saveAppServiceChoreographyConfig();
			SoaServiceManager.getInstance().saveAgentConfig();

			debug("删除服务[" + serviceId + "]成功!");
		} else if ("query".equals(action)) {
			String serviceId = serviceVO.getRequestParameter("serviceId");
			ServiceDescription sd = SoaServiceManager.getInstance().getServiceDescription(serviceId);
			if (sd == null) {
				serviceVO.setError("没有找到服务构件[" + serviceId + "]的描述信息!");
				return;
			}
			// The reply is a gb2312 XML declaration followed by the object's toString output,
			// which serves as the XML body. The same pattern is used for choreographies, agents
			// and catalogs below.
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
			sb.append(sd);
			serviceVO.setResponseObject("queryresult", sb.toString());
			debug("查询服务[" + serviceId + "]描述成功!");
		} else if ("queryAll".equals(action)) {
			// Returns the raw text of the app and system description files. A missing file just
			// leaves its key out of the response and raises no error.
			String appFile = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceDescriptionApp.xml";
			String systemFile = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceDescriptionSystem.xml";

			if (FileUtil.exists(appFile))
				serviceVO.setResponseObject("appServiceDescription", FileUtil.readFile2(appFile));
			if (FileUtil.exists(systemFile))
				serviceVO.setResponseObject("systemServiceDescription", FileUtil.readFile2(systemFile));

			debug("查询全部服务描述成功!");
		} else {
			serviceVO.setError("未定义的ACTION[" + action + "]!");
		}
	}

	/**
	 * 增加、修改、删除服务编排语义
	 */
	public void configServiceChoreography(BaseServiceVO serviceVO) {
		// The id and an existing description are required for every action, including queryAll,
		// which does not itself use the id.
		String serviceId = serviceVO.getRequestParameter("serviceId");
		if (StringUtil.isNullString(serviceId)) {
			serviceVO.setError("传入的serviceId参数为空!");
			return;
		}

		// 必须先定义服务描述
		ServiceDescription sd = SoaServiceManager.getInstance().getServiceDescription(serviceId);
		if (sd == null) {
			serviceVO.setError("没有找到服务构件[" + serviceId + "]的描述信息!");
			return;
		}

		String action = serviceVO.getRequestParameter("action");
		// 判断文件是否以读的方式打开
		String temp = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceChoreographyApp.xml";
		if (!"query".equals(action) && !"queryAll".equals(action) && isReadonly(temp)) {
			serviceVO.setError("文件[" + temp + "]只读!");
			return;
		}

		// Loading the posted XML replaces any existing choreography with the same id, and the
		// whole app choreography file is saved right after.
		if ("add".equals(action) || "modify".equals(action)) {
			String serviceChoreography = serviceVO.getRequestParameter("serviceChoreography");

			// 覆盖原有构件即可，删除和重新增加的过程交由容器处理
			SoaServiceManager.getInstance().loadServiceChoreographyConfig(serviceChoreography, false);
			SoaServiceManager.getInstance().saveAppServiceChoreographyConfig();

			// bmpData is optional. When present it is a Base64-encoded zip of the choreography
			// images.
			String bmpData = serviceVO.getRequestParameter("bmpData");
			if (!StringUtil.isNullString(bmpData)) {
				// 编排构件的图片解压到应用目录上级的ServiceChoreographyImages文件夹下面
				String imagePath = FileUtil.formatFilePath(new File(AppEnv.getAppFilePath()).getParent()
						+ "/ServiceChoreographyImages/");
				byte[] data = Base64.decode(bmpData);
				// The zip is written to the config path as <serviceId>.zip, unpacked, and then
				// deleted, so only the extracted images remain.
				String zipFile = AppEnv.getConfigFilePath() + "/" + serviceId + ".zip";
				FileUtil.writeBytesToFile(zipFile, data);
				FileUtil.unzipFile(zipFile, imagePath);
				FileUtil.deleteFile(zipFile);
			}

			// On modify, any class generated from the old choreography is removed.
			// makeCatalogTreeXml then reports classExist as false until createJavaClassFile builds
			// it again.
			if ("add".equals(action))
				debug("增加服务编排语义成功!");
			else {
				// 如果是复合构件，则删除对应的class文件(如果有)
				DynamicClassUtil.removeClassFile(serviceId);
				debug("修改服务编排语义成功!");
			}
		} else if ("delete".equals(action)) {
			// Delete runs in this order: remove the in-memory config, save the file, then remove
			// the generated class file.
			SoaServiceManager.getInstance().removeAppServiceChoreographyConfig(serviceId);
			SoaServiceManager.getInstance().saveAppServiceChoreographyConfig();
			DynamicClassUtil.removeClassFile(serviceId);
			debug("删除服务[" + serviceId + "]编排语义成功!");
		} else if ("query".equals(action)) {
			ServiceChoreography sc = SoaServiceManager.getInstance().getServiceChoreography(serviceId);
			if (sc == null) {
				serviceVO.setError("没有找到服务构件[" + serviceId + "]的编排语义信息!");
				return;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
			sb.append(sc);
			serviceVO.setResponseObject("queryresult", sb.toString());
			debug("查询服务[" + serviceId + "]编排语义成功!");
		} else if ("queryAll".equals(action)) {
			String appFile = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceChoreographyApp.xml";
			String systemFile = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceChoreographySystem.xml";

			if (FileUtil.exists(appFile))
				serviceVO.setResponseObject("appServiceChoreography", FileUtil.readFile2(appFile));
			if (FileUtil.exists(systemFile))
				serviceVO.setResponseObject("systemServiceChoreography", FileUtil.readFile2(systemFile));

			debug("查询全部服务编排语义成功!");
		} else {
			serviceVO.setError("未定义的ACTION[" + action + "]!");
		}
	}

	/**
	 * Returns true only for an existing file that File.canWrite reports as not writable. A path
	 * that does not exist counts as writable.
	 */
	private boolean isReadonly(String f) {
		File file = new File(f);
		if (file.exists()) {
			return !file.canWrite();
		}
		return false;
	}

	/**
	 * SERVICEAGENT的配置
	 */
	public void configServiceAgent(BaseServiceVO serviceVO) {
		// Accepted actions are add, modify, delete, addservice, deleteservice, query and queryAll.
		String action = serviceVO.getRequestParameter("action");
		// 判断文件是否以读的方式打开
		String temp = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceAgent.xml";
		if (!"query".equals(action) && !"queryAll".equals(action) && isReadonly(temp)) {
			serviceVO.setError("文件[" + temp + "]只读!");
			return;
		}

		if ("add".equals(action)) {
			String name = serviceVO.getRequestParameter("name");
			// Agent names are unique: add refuses a name the manager already knows.
			if (SoaServiceManager.getInstance().getServiceAgent(name) != null) {
				serviceVO.setError("代理[" + name + "]已经存在!");
				return;
			}

			String ip = serviceVO.getRequestParameter("ip");
			String port = serviceVO.getRequestParameter("port");
			String password = serviceVO.getRequestParameter("password");

			ServiceAgent sa = new ServiceAgent();
			sa.setIp(ip);
			sa.setName(name);
			// The port goes through Integer.parseInt. A missing or non-numeric value throws
			// NumberFormatException, which is not caught in this method.
			sa.setPort(Integer.parseInt(port));
			sa.setPassword(password);

			SoaServiceManager.getInstance().addServiceAgent(sa);
			SoaServiceManager.getInstance().saveAgentConfig();
			debug("增加服务代理成功!");
		} else if ("modify".equals(action)) {
			String name = serviceVO.getRequestParameter("name");
			// modify needs an existing agent. The name is the lookup key and cannot change; ip,
			// port and password are set on the shared object in place, so saving the agent file is
			// enough.
			if (SoaServiceManager.getInstance().getServiceAgent(name) == null) {
				serviceVO.setError("代理[" + name + "]不存在!");
				return;
			}

			String ip = serviceVO.getRequestParameter("ip");
			String port = serviceVO.getRequestParameter("port");
			String password = serviceVO.getRequestParameter("password");

			ServiceAgent sa = SoaServiceManager.getInstance().getServiceAgent(name);
			sa.setIp(ip);
			sa.setPort(Integer.parseInt(port));
			sa.setPassword(password);

			SoaServiceManager.getInstance().saveAgentConfig();
			debug("修改服务代理成功!");
		} else if ("delete".equals(action)) {
			String name = serviceVO.getRequestParameter("name");
			SoaServiceManager.getInstance().removeServiceAgent(name);
			debug("删除代理[" + name + "]成功!");
		} else if ("addservice".equals(action)) {
			// The agent-service link is kept on both sides, in the agent's service id list and in
			// the description's agent names, so both files are saved.
			String name = serviceVO.getRequestParameter("name");
			String id = serviceVO.getRequestParameter("serviceId");

			// 组合服务不能放入代理中
			ServiceDescription sd = SoaServiceManager.getInstance().getServiceDescription(id);
			// Composite (non-basic) services are refused before either side is changed.
			if (!sd.isBasicService()) {
				serviceVO.setError("服务[" + id + "]属于组合服务，不能有代理!");
				debug("服务[" + id + "]属于组合服务，不能有代理!");
				return;
			}

			SoaServiceManager.getInstance().getServiceAgent(name).addServiceId(id);
			SoaServiceManager.getInstance().saveAgentConfig();

			sd.addAgentName(name);
			SoaServiceManager.getInstance().saveAppServiceDescriptionConfig();

			debug("添加服务[" + id + "]到代理[" + name + "]成功!");
		} else if ("deleteservice".equals(action)) {
			String name = serviceVO.getRequestParameter("name");
			String id = serviceVO.getRequestParameter("serviceId");

			// This mirrors addservice: the id is removed from the agent and the agent name is
			// removed from the description, and both files are saved.
			SoaServiceManager.getInstance().getServiceAgent(name).deleteServiceId(id);
			SoaServiceManager.getInstance().saveAgentConfig();

			ServiceDescription sd = SoaServiceManager.getInstance().getServiceDescription(id);
			sd.deleteAgentName(name);
			SoaServiceManager.getInstance().saveAppServiceDescriptionConfig();

			debug("从代理[" + name + "]删除服务[" + id + "]成功!");
		} else if ("query".equals(action)) {
			String name = serviceVO.getRequestParameter("name");
			ServiceAgent sa = SoaServiceManager.getInstance().getServiceAgent(name);
			if (sa == null) {
				serviceVO.setError("没有找到服务代理[" + name + "]的信息!");
				return;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
			sb.append(sa);
			serviceVO.setResponseObject("queryresult", sb.toString());
			debug("查询服务代理[" + name + "]成功!");
		} else if ("queryAll".equals(action)) {
			String file = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceAgent.xml";

			if (FileUtil.exists(file))
				serviceVO.setResponseObject("serviceAgent", FileUtil.readFile2(file));

			debug("查询全部服务代理成功!");
		} else {
			serviceVO.setError("未定义的ACTION[" + action + "]!");
		}
	}

	/**
	 * 服务目录配置第一层为应用和系统
	 */
	public void configServiceCatalog(BaseServiceVO serviceVO) {
		// Accepted actions are add, modify, delete, query and queryAll.
		String action = serviceVO.getRequestParameter("action");
		// 判断文件是否以读的方式打开
		String temp = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceCatalog.xml";
		if (!"query".equals(action) && !"queryAll".equals(action) && isReadonly(temp)) {
			serviceVO.setError("文件[" + temp + "]只读!");
			return;
		}

		if ("add".equals(action)) {
			String serviceCatalog = serviceVO.getRequestParameter("serviceCatalog");
			SoaServiceManager.getInstance().loadServiceCatalogConfig(serviceCatalog);
			SoaServiceManager.getInstance().saveCatalogConfig();
			debug("增加目录成功!");
		} else if ("modify".equals(action)) {
			// After saving, modify reloads the whole service database so that services are
			// re-associated with the edited catalog. add does not reload.
			String serviceCatalog = serviceVO.getRequestParameter("serviceCatalog");
			SoaServiceManager.getInstance().loadServiceCatalogConfig(serviceCatalog);
			SoaServiceManager.getInstance().saveCatalogConfig();

			SoaServiceManager.getInstance().loadServiceDatabase();
			debug("修改目录成功!");
		} else if ("delete".equals(action)) {
			String id = serviceVO.getRequestParameter("id");
			ServiceCatalog serviceCatalog = SoaServiceManager.getInstance().getServiceCatalog(id);
			// A catalog that still lists services cannot be deleted. A null or empty service list
			// lets the delete go ahead.
			if (serviceCatalog.getServiceList() != null && serviceCatalog.getServiceList().size() > 0) {
				serviceVO.setError("目录[" + id + "]下还有服务构件,你无法删除该目录!");
				return;
			}
			SoaServiceManager.getInstance().removeServiceCatalog(id);
			SoaServiceManager.getInstance().saveCatalogConfig();

			debug("删除目录[" + id + "]成功!");
		} else if ("query".equals(action)) {
			String id = serviceVO.getRequestParameter("id");
			ServiceCatalog sc = SoaServiceManager.getInstance().getServiceCatalog(id);
			if (sc == null) {
				serviceVO.setError("没有找到目录[" + id + "]的信息!");
				return;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
			sb.append(sc);
			serviceVO.setResponseObject("queryresult", sb.toString());
			debug("查询目录[" + id + "]成功!");
		} else if ("queryAll".equals(action)) {
			String file = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceCatalog.xml";

			// The raw file and the generated tree are both returned only when the catalog file
			// exists. Otherwise only the debug line runs.
			if (FileUtil.exists(file)) {
				serviceVO.setResponseObject("serviceCatalog", FileUtil.readFile2(file));

				StringBuffer sb = new StringBuffer();

				sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
				sb.append("<soaServiceCatalog>\r\n");

				// APP目录
				sb.append(
						"<catalog id=\"app\" name=\"应用目录\" fatherCatalogId=\"\" description=\"应用目录\" systemLevel=\"false\">");
				// The root's systemLevel string is passed down the recursion, so every nested
				// catalog element carries its root's level instead of its own.
				makeCatalogTreeXml(sb, "app", "false");

				// 添加app目录下的服务
				ServiceCatalog catalog = SoaServiceManager.getInstance().getServiceCatalog("app");
				if (catalog.getServiceList() != null) {
					for (int j = 0; j < catalog.getServiceList().size(); j++) {
						ServiceDescription sd = (ServiceDescription) catalog.getServiceList().get(j);

						// Services directly under a root get no classExist attribute, unlike
						// services in nested catalogs.
						sb.append("  <service id=\"" + sd.getId() + "\" name=\"" + sd.getName() + "\" type=\""
								+ sd.getType() + "\" description=\"" + StringUtil.toEncodedXml(sd.getDescription())
								+ "\" systemLevel=\"" + sd.isSystemLevel() + "\" agentName=\"" + sd.getAgentName()
								+ "\" visibility=\"" + sd.getVisibility() + "\" />\r\n");
					}
				}

				sb.append("</catalog>");

				// 系统目录
				sb.append(
						"<catalog id=\"system\" name=\"系统目录\" fatherCatalogId=\"\" description=\"系统目录\" systemLevel=\"true\">");
				makeCatalogTreeXml(sb, "system", "true");

				catalog = SoaServiceManager.getInstance().getServiceCatalog("system");
				if (catalog.getServiceList() != null) {
					for (int j = 0; j < catalog.getServiceList().size(); j++) {
						ServiceDescription sd = (ServiceDescription) catalog.getServiceList().get(j);

						sb.append("  <service id=\"" + sd.getId() + "\" name=\"" + sd.getName() + "\" type=\""
								+ sd.getType() + "\" description=\"" + StringUtil.toEncodedXml(sd.getDescription())
								+ "\" systemLevel=\"" + sd.isSystemLevel() + "\" agentName=\"" + sd.getAgentName()
								+ "\" visibility=\"" + sd.getVisibility() + "\" />\r\n");
					}
				}
				sb.append("</catalog>");

				sb.append("</soaServiceCatalog>\r\n");

				serviceVO.setResponseObject("serviceCatalogTree", sb.toString());
			}

			debug("查询全部目录成功!");
		} else {
			serviceVO.setError("未定义的ACTION[" + action + "]!");
		}
	}

	/**
	 * Builds the tree depth-first. For each catalog whose father is fatherId, it opens the
	 * element, recurses into its children, then lists its services and closes the element. For app
	 * → app.a → app.a.b, the call for "app" opens app.a, and the call for "app.a" then opens
	 * app.a.b inside it.
	 */
	private void makeCatalogTreeXml(StringBuffer sb, String fatherId, String systemLevel) {
		Hashtable catalogMap = SoaServiceManager.getInstance().getServiceCatalogMap();
		// Every call scans the whole catalog map, and sibling order follows Hashtable iteration
		// order rather than any sort.
		for (Iterator i = catalogMap.keySet().iterator(); i.hasNext();) {
			ServiceCatalog catalog = (ServiceCatalog) catalogMap.get(i.next());
			if (catalog.getFatherCatalogId().equals(fatherId)) {
				sb.append("  <catalog id=\"").append(catalog.getId()).append("\" name=\"").append(catalog.getName())
						.append("\" fatherCatalogId=\"").append(catalog.getFatherCatalogId()).append("\" description=\"")
						.append(StringUtil.toEncodedXml(catalog.getDescription())).append("\" systemLevel=\""
								+ systemLevel + "\" >\r\n");

				makeCatalogTreeXml(sb, catalog.getId(), systemLevel);

				if (catalog.getServiceList() != null) {
					for (int j = 0; j < catalog.getServiceList().size(); ++j) {
						ServiceDescription sd = (ServiceDescription) catalog.getServiceList().get(j);

						// classExist stays "" for non-choreography services. For choreography
						// services it is "true" or "false" from checkClassFileIsCompiler.
						String classExist = "";
						if (sd.getType().equals("choreography"))
							classExist = new Boolean(DynamicClassUtil.checkClassFileIsCompiler(sd.getId()))
									.toString();

						sb.append("  <service id=\"" + sd.getId() + "\" name=\"" + sd.getName() + "\" type=\""
								+ sd.getType() + "\" description=\"" + StringUtil.toEncodedXml(sd.getDescription())
								+ "\" systemLevel=\"" + sd.isSystemLevel() + "\" agentName=\"" + sd.getAgentName()
								+ "\" classExist=\"" + classExist + "\" visibility=\"" + sd.getVisibility() + "\" />\r\n");
					}
				}

				sb.append("  </catalog>\r\n");
			}
		}
	}

	/**
	 * 监控指定服务实例的状态或监控某一类服务
	 */
	public void monitorServiceInstance(BaseServiceVO serviceVO) {
		// A unique handle id takes precedence and returns that one cached instance. Otherwise all
		// cached instances of monitorServiceId are returned.
		String uniqueHandleID = serviceVO.getRequestParameter("monitorUniqueHandleID");
		if (!StringUtil.isNullString(uniqueHandleID))
			serviceVO.setResponseObject("queryresult", SoaServiceManager.getInstance().getCachedServiceInstance(
					uniqueHandleID));
		else {
			String serviceId = serviceVO.getRequestParameter("monitorServiceId");
			serviceVO.setResponseObject("queryresult", SoaServiceManager.getInstance().getAllCachedServiceInstance(
					serviceId));
		}
	}

	/**
	 * 中止指定的服务实例
	 */
	public void killServiceInstance(BaseServiceVO serviceVO) {
		// Without a handle id nothing is killed and no error is set.
		String uniqueHandleID = serviceVO.getRequestParameter("killUniqueHandleID");
		if (!StringUtil.isNullString(uniqueHandleID))
			SoaServiceManager.getInstance().killServiceInstance(uniqueHandleID);
	}

	/**
	 * 测试服务构件
	 */
	public void testService(BaseServiceVO serviceVO) {
		String serviceId = serviceVO.getRequestParameter("testServiceId");
		// Runs the service under test with the entire request map as input. The returned map
		// replaces the response data wholesale.
		HashMap response = SoaServiceInvoker.getInstance().doService(serviceId, serviceVO.getRequestDataMap());
		// The handle id is also copied under the key _uniqueHandleID, and the original
		// uniqueHandleID entry is kept.
		response.put("_uniqueHandleID", response.get("uniqueHandleID"));
		serviceVO.setResponseDataMap(response);
	}

	/**
	 * 获得系统定义的公共函数列表
	 */
	public void getSoaFunction(BaseServiceVO serviceVO) {
		// The soaFunction key is always set; it is an empty string when the file is missing.
		String file = SoaServiceManager.getInstance().getDatabasePath() + "soaFunction.xml";

		if (FileUtil.exists(file)) {
			serviceVO.setResponseObject("soaFunction", FileUtil.readFile2(file));
		} else
			serviceVO.setResponseObject("soaFunction", "");
	}

	/**
	 * 根据指定的serviceId获取关联该服务的组合服务
	 */
	public void getAssociationService(BaseServiceVO serviceVO) {
		// Reads the id with getRequestObject, not getRequestParameter as most methods here do. A
		// null or empty association list is reported as an error.
		String serviceId = (String) serviceVO.getRequestObject("serviceId");

		ArrayList al = SoaServiceManager.getInstance().getAssociationServiceList(serviceId);
		if (al != null && al.size() > 0) {
			StringBuffer sb = new StringBuffer();

			sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
			sb.append("<root>\r\n");

			for (int i = 0; i < al.size(); i++) {
				ServiceDescription sd = (ServiceDescription) al.get(i);

				sb.append("  <service id=\"" + sd.getId() + "\" name=\"" + sd.getName() + "\" type=\""
						+ sd.getType() + "\" description=\"" + StringUtil.toEncodedXml(sd.getDescription())
						+ "\" systemLevel=\"" + sd.isSystemLevel() + "\" catalogId=\"" + sd.getCatalogId() + "\" />\r\n");
			}
			sb.append("</root>");

			serviceVO.setResponseObject("associationService", sb.toString());
		} else {
			serviceVO.setError("没有找到任何关联服务[" + serviceId + "]的组合服务构件!");
		}
	}

	/**
	 * 导出服务定义，输入为目录ID或以逗号分隔的服务ID
	 */
	public void exportService(BaseServiceVO serviceVO) {
		// serviceId takes precedence over catalogId. serviceId may hold several comma-separated
		// ids, for example "a,b".
		String id = (String) serviceVO.getRequestObject("serviceId");
		String catalogId = (String) serviceVO.getRequestObject("catalogId");

		ServiceDescription sd;
		ServiceChoreography sc;

		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
		sb.append("<root>\r\n");

		ArrayList al = null;
		if (!StringUtil.isNullString(id)) {
			al = SysUtil.translateStringToArrayList(id, ",");

			for (int i = 0; i < al.size(); i++) {
				String serviceId = (String) al.get(i);

				sd = SoaServiceManager.getInstance().getServiceDescription(serviceId);
				// One unknown id stops the whole export with an error, and no serviceXml is set,
				// even for ids already appended.
				if (sd == null) {
					serviceVO.setError("没有找到服务[" + serviceId + "]的描述!");
					return;
				}

				sb.append("<serviceDefinition id=\"" + serviceId + "\" name=\"" + sd.getName() + "\">\r\n");

				// 目录树
				sb.append("<catalogTree>\r\n");
				sb.append(SoaServiceManager.getInstance().getServiceCatalog(sd.getCatalogId()).getFullXml());
				sb.append("</catalogTree>\r\n");

				// 添加服务描述
				sb.append(sd);

				// 添加规约语义
				if (!sd.isBasicService()) {
					sc = SoaServiceManager.getInstance().getServiceChoreography(serviceId);
					if (sc != null)
						sb.append(sc);
				}

				sb.append("</serviceDefinition>");
			}
		} else {
			// 把目录ID下的所有服务取出来
			sb.append(loadServiceDefinition(catalogId));
		}
		sb.append("</root>");

		serviceVO.setResponseObject("serviceXml", sb.toString());
	}

	/**
	 * 加载服务定义
	 */
	private String loadServiceDefinition(String catalogId) {
		ServiceDescription sd;
		ServiceChoreography sc;
		StringBuffer sb = new StringBuffer();

		ServiceCatalog serviceCatalog = SoaServiceManager.getInstance().getServiceCatalog(catalogId);
		if (serviceCatalog.getServiceList() != null) {
			ArrayList al = serviceCatalog.getServiceList();

			for (int i = 0; i < al.size(); i++) {
				sd = (ServiceDescription) al.get(i);
				// Null entries in the service list are logged and skipped instead of stopping the
				// export.
				if (sd == null) {
					LogMgr.error(getClass(), "没有找到服务描述!");
					continue;
				}

				sb.append("<serviceDefinition id=\"" + sd.getId() + "\" name=\"" + sd.getName() + "\">\r\n");

				// 目录树
				sb.append("<catalogTree>\r\n");
				sb.append(SoaServiceManager.getInstance().getServiceCatalog(sd.getCatalogId()).getFullXml());
				sb.append("</catalogTree>\r\n");

				// 添加服务描述
				sb.append(sd);

				// 添加规约语义
				if (!sd.isBasicService()) {
					sc = SoaServiceManager.getInstance().getServiceChoreography(sd.getId());
					if (sc != null)
						sb.append(sc);
				}

				sb.append("</serviceDefinition>");
			}
		}

		for (int i = 0; i < serviceCatalog.getChildCatalogIdList().size(); i++) {
			sb.append(loadServiceDefinition((String) serviceCatalog.getChildCatalogIdList().get(i)));
		}

		return sb.toString();
	}

	/**
	 * 导入服务定义
	 */
	public void importService(BaseServiceVO serviceVO) {
		// The system check is a plain substring search for "<catalogId>system." in the posted
		// text.
		String xml = (String) serviceVO.getRequestObject("serviceXml");

		if (xml.indexOf("<catalogId>system.") != -1) {
			serviceVO.setError("含有系统级目录的服务,系统拒绝导入!");
			return;
		}

		// 更新serviceCatalog
		String temp = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceCatalog.xml";
		if (isReadonly(temp)) {
			serviceVO.setError("文件[" + temp + "]只读!");
			return;
		}

		// 先保存服务目录树
		SoaServiceManager.getInstance().loadServiceCatalogConfig(xml);
		SoaServiceManager.getInstance().saveCatalogConfig();

		// 服务描述
		temp = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceDescriptionApp.xml";
		if (isReadonly(temp)) {
			serviceVO.setError("文件[" + temp + "]只读!");
			return;
		}

		SoaServiceManager.getInstance().loadServiceDescriptionConfig(xml, false);
		SoaServiceManager.getInstance().saveAppServiceDescriptionConfig();

		// 服务编排语义
		if (xml.indexOf("</choreography>") != -1) {
			temp = SoaServiceManager.getInstance().getDatabasePath() + "soaServiceChoreographyApp.xml";
			if (isReadonly(temp)) {
				serviceVO.setError("文件[" + temp + "]只读!");
				return;
			}

			SoaServiceManager.getInstance().loadServiceChoreographyConfig(xml, false);
			SoaServiceManager.getInstance().saveAppServiceChoreographyConfig();
		}
	}

	/**
	 * 把被check out的数据库文件的内容提交到SCMS上相应的file_id版本
	 */
	public void saveDatabaseToScms(BaseServiceVO serviceVO) {
		// Both values come from AppEnv parameters. The query selects files in dirId that are
		// flagged as checked out.
		String serverUrl = AppEnv.getParameter("scmsServerUrl");
		String dirId = AppEnv.getParameter("scmsDirId");

		// The column order in this select defines the indexes read below: 0 file_id, 1 file_name,
		// 2 latest_version, 3 check_out_user.
		DAOResult drs = DAOManager.getInstance().executeSelectSqlClauseByDatabase(
				"scmsdb",
				"",
				"select file_id, file_name,latest_version,check_out_user, file_description, create_user, create_date, is_valid, is_check_out, check_out_date, delete_user, delete_date, full_path from vss_file where is_check_out='1' and dir_id='"
						+ dirId + "' ");

		if (!drs.isSuccess()) {
			serviceVO.setError(drs.getError());
			LogMgr.error(getClass(), drs.getError());
			return;
		}

		// isEmpty(0) tests the first result set, the only one this query produces.
		if (drs.isEmpty(0)) {
			String error = "没有任何checkout的文件";
			serviceVO.setError(error);
			LogMgr.error(getClass(), error);
			return;
		}

		// Local copies are looked up by file name under SoaContainer/database/. Files without a
		// local copy are skipped silently.
		String path = AppEnv.getAppFilePath() + "SoaContainer/database/";
		ArrayList al = drs.getFirstSqlResultList();
		for (int i = 0; i < al.size(); i++) {
			ArrayList tm = (ArrayList) al.get(i);
			String fileId = (String) tm.get(0);
			String fileName = (String) tm.get(1);
			String version = (String) tm.get(2);
			String user = (String) tm.get(3);

			if (FileUtil.exists(path + fileName)) {
				try {
					// The first failed upload ends the loop with an error. Files sent before it
					// stay submitted.
					checkInKeepCheckOutOneFile(serverUrl, user, dirId, fileId, fileName, version, path);
				} catch (Exception ex) {
					serviceVO.setError("文件[" + fileName + "]更新失败," + ex.getMessage());
					LogMgr.error(getClass(), ex.getMessage(), ex);
					return;
				}
			}

		}
	}

	private void checkInKeepCheckOutOneFile(String serverUrl, String user, String dirId, String fileId, String fileName,
			String version, String path) throws Exception {
		// A built-in server URL is used when the scmsServerUrl parameter is empty.
		if (StringUtil.isNullString(serverUrl)) {
			serverUrl = "http://203.0.113.10:7001/businessServlet";
		}
		String action = "3305";
		HashMap request = new HashMap();
		// The request is a GBK-encoded request.xml listing one file, plus the file bytes under
		// "<fileId>.dat". For file id 42 the key is "42.dat".
		String requestXml = "<?xml version=\"1.0\" encoding=\"GBK\"?>"
				+ "<ROOT>" + "    <USER_ID>" + user + "</USER_ID>"
				+ "    <FILE_LIST>" + "    <FILE file_id=\"" + fileId
				+ "\" dir_id=\"" + dirId + "\" file_name=\""
				+ StringUtil.toEncodedXml(fileName) + "\" action=\"7\" file_version=\"" + version
				+ "\" />" + "    </FILE_LIST>" + "</ROOT>";
		request.put("request.xml", requestXml.getBytes("GBK"));
		request.put(fileId + ".dat", FileUtil.readFileToBytes(path + fileName));
		HashMap response = SysUtil.sendRequestToSlpt(serverUrl, user, action, request);

		// The response parts are decoded with the platform default charset and only logged.
		// Nothing from them is returned to the caller.
		String headFile = new String((byte[]) (byte[]) response.get("SB_HEAD.xml"));
		LogMgr.debug(getClass(), headFile);

		String resFile = new String((byte[]) (byte[]) response.get("response.xml"));
		LogMgr.debug(getClass(), resFile);
	}

	/**
	 * RestartProgram runs on its own thread, so this call, and deployServiceJAR after it, return
	 * without waiting.
	 */
	public void restart(BaseServiceVO serviceVO) {
		// 另起线程重启程序
		new Thread(new RestartProgram()).start();
	}

	/**
	 * 部署服务JAR文件.
	 */
	public void deployServiceJAR(BaseServiceVO serviceVO) {
		try {
			// Both values are read with getRequestObject. The content is expected as a Base64
			// string.
			String jarFileName = (String) serviceVO.getRequestObject("jarFileName");
			String jarFileContent = (String) serviceVO.getRequestObject("jarFileContent");

			String libPath = AppEnv.getAppFilePath() + "lib/";
			String jarFile = libPath + jarFileName;
			// The name must resolve strictly inside lib/. "../x.jar" and an empty name are both
			// refused.
			if (StringUtil.isNullString(jarFileName) || !isInsideFolder(libPath, jarFile)) {
				serviceVO.setError("JAR文件名[" + jarFileName + "]非法!");
				return;
			}

			byte[] jarBytes = Base64.decode(jarFileContent);
			// Writes the decoded bytes to lib/<name>, replacing any JAR with the same name, and
			// then triggers a restart. Any exception, including a Base64 decode failure, becomes
			// the error message.
			FileUtil.writeBytesToFile(jarFile, jarBytes);

			debug("写入JAR文件[" + jarFile + "]成功,开始重启服务!");

			restart(serviceVO);
		} catch (Exception ex) {
			serviceVO.setError(ex.getMessage());
			log.error("系统错误，错误信息", ex);
		}
	}

	/**
	 * Canonicalizes both paths and requires the target to start with the base plus a separator and
	 * to be longer than that prefix. With base /app/lib the prefix is "/app/lib/":
	 * "/app/lib/a.jar" passes, while "/app/lib2/a.jar" and "/app/lib" itself fail.
	 */
	private boolean isInsideFolder(String folder, String f) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = new File(f).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix) && target.length() > prefix.length();
	}

	/**
	 * 定时任务增加、修改、删除
	 */
	public void configTimerTask(BaseServiceVO serviceVO) {
		String action = serviceVO.getRequestParameter("action");
		// 判断文件是否以读的方式打开
		String temp = TimerTaskManager.getInstance().getTimerTaskFile();
		// Only add, modify, delete and import check the task file. The other actions run even when
		// it is read-only.
		if (("add".equals(action) || "modify".equals(action) || "delete".equals(action) || "import".equals(action))
				&& isReadonly(temp)) {
			serviceVO.setError("文件[" + temp + "]只读!");
			return;
		}

		// Every exception from TimerTaskManager is caught here, logged, and returned as the error
		// message.
		try {
			if ("add".equals(action)) {
				TimerTaskManager.getInstance().addTask(
						serviceVO.getRequestParameter("name"),
						serviceVO.getRequestParameter("script"),
						serviceVO.getRequestParameter("cronExpression"),
						SysUtil.getBoolean(serviceVO.getRequestParameter("autoStart")),
						serviceVO.getRequestParameter("description"));
			} else if ("modify".equals(action)) {
				TimerTaskManager.getInstance().editTask(
						serviceVO.getRequestParameter("name"),
						serviceVO.getRequestParameter("script"),
						serviceVO.getRequestParameter("cronExpression"),
						SysUtil.getBoolean(serviceVO.getRequestParameter("autoStart")),
						serviceVO.getRequestParameter("description"));
			} else if ("delete".equals(action)) {
				TimerTaskManager.getInstance().deleteTask(serviceVO.getRequestParameter("name"));
			} else if ("import".equals(action)) {
				// Of all the actions, only import is followed by an explicit saveTask call in this
				// method.
				TimerTaskManager.getInstance().importTask(serviceVO.getRequestParameter("xml"));
				TimerTaskManager.getInstance().saveTask();
			} else if ("export".equals(action)) {
				String sss = TimerTaskManager.getInstance().exportTask(serviceVO.getRequestParameter("name"));
				serviceVO.setResponseObject("taskXml", sss);
			} else if ("start".equals(action)) {
				TimerTaskManager.getInstance().startTask(serviceVO.getRequestParameter("name"));
			} else if ("stop".equals(action)) {
				TimerTaskManager.getInstance().stopTask(serviceVO.getRequestParameter("name"));
			} else if ("pause".equals(action)) {
				TimerTaskManager.getInstance().pauseTask(serviceVO.getRequestParameter("name"));
			} else if ("resume".equals(action)) {
				TimerTaskManager.getInstance().resumeTask(serviceVO.getRequestParameter("name"));
			} else if ("query".equals(action)) {
				serviceVO.setResponseObject("taskXml", TimerTaskManager.getInstance().getAllTask());
			} else {
				serviceVO.setError("非法的ACTION[" + action + "]!");
			}
		} catch (Exception ex) {
			log.error("系统错误，错误信息", ex);
			serviceVO.setError(ex.getMessage());
		}
	}

	/**
	 * 系统参数的新增、修改及删除
	 */
	public void configSystemParam(BaseServiceVO serviceVO) {
		try {
			// Accepted actions are query, add, modify and delete. An unknown action does nothing
			// and sets no error.
			String action = serviceVO.getRequestParameter("action");
			String appConfigFile = AppEnv.getAppFilePath() + "SoaContainer/config/AppConfig.xml";

			// 判断文件是否以读的方式打开
			String temp = appConfigFile;
			if (!"query".equals(action) && isReadonly(temp)) {
				serviceVO.setError("文件[" + temp + "]只读!");
				return;
			}

			// A missing AppConfig.xml is treated as empty text, so query returns "" and add or
			// modify start a new file.
			String xml = "";
			if (FileUtil.exists(appConfigFile))
				xml = FileUtil.readFile2(appConfigFile);

			if ("query".equals(action)) {
				serviceVO.setResponseObject("queryresult", xml);
			} else if ("add".equals(action) || "modify".equals(action)) {
				String name = serviceVO.getRequestParameter("name");
				String value = serviceVO.getRequestParameter("value");
				String desc = serviceVO.getRequestParameter("desc");

				// Rebuilds the whole file. Each app-param is copied verbatim, except the one whose
				// param-name matches ignoring case, which is replaced; if none matches, a new
				// entry is appended. Existing "Timeout" plus request "timeout" is replaced and
				// stored as "timeout".
				XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "app-param");
				// The rewritten file holds only root and the app-param entries. Value and desc are
				// XML-encoded, while the name is written as given.
				StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n<root>\r\n");
				if (nodes != null) {
					String tempName;
					boolean found = false;
					for (int i = 0; i < nodes.length; ++i) {
						tempName = XmlUtil.getFirstElementNode(nodes[i].getNodeStr(), "param-name").getValueStr();
						if (tempName.equalsIgnoreCase(name)) {
							found = true;
							sb.append("  <app-param>\r\n");
							sb.append("    <param-name>" + name + "</param-name>\r\n");
							sb.append("    <param-value>" + StringUtil.toEncodedXml(value) + "</param-value>\r\n");
							sb.append("    <param-desc>" + StringUtil.toEncodedXml(desc) + "</param-desc>\r\n");
							sb.append("  </app-param>\r\n");
						} else {
							sb.append("  ").append(nodes[i].getNodeStr()).append("\r\n");
						}
					}

					if (!found) {
						sb.append("  <app-param>\r\n");
						sb.append("    <param-name>" + name + "</param-name>\r\n");
						sb.append("    <param-value>" + StringUtil.toEncodedXml(value) + "</param-value>\r\n");
						sb.append("    <param-desc>" + StringUtil.toEncodedXml(desc) + "</param-desc>\r\n");
						sb.append("  </app-param>\r\n");
					}

				} else {
					sb.append("  <app-param>\r\n");
					sb.append("    <param-name>" + name + "</param-name>\r\n");
					sb.append("    <param-value>" + StringUtil.toEncodedXml(value) + "</param-value>\r\n");
					sb.append("    <param-desc>" + StringUtil.toEncodedXml(desc) + "</param-desc>\r\n");
					sb.append("  </app-param>\r\n");
				}
				sb.append("</root>");
				FileUtil.writeFile(appConfigFile, sb.toString());
				// Updates the in-memory AppEnv after the write, so the new value is visible
				// without a restart.
				AppEnv.setObject(name, value);

				if ("add".equals(action))
					debug("增加系统参数成功!");
				else
					debug("修改系统参数成功!");
			} else if ("delete".equals(action)) {
				String name = serviceVO.getRequestParameter("name");

				// Delete keeps every entry whose name differs ignoring case. If the file has no
				// app-param nodes, nothing is written and AppEnv is unchanged.
				XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "app-param");
				if (nodes != null) {
					StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n<root>\r\n");
					String tempName;
					for (int i = 0; i < nodes.length; ++i) {
						tempName = XmlUtil.getFirstElementNode(nodes[i].getNodeStr(), "param-name").getValueStr();
						if (!tempName.equalsIgnoreCase(name)) {
							sb.append("  ").append(nodes[i].getNodeStr()).append("\r\n");
						}
					}
					sb.append("</root>");
					FileUtil.writeFile(appConfigFile, sb.toString());
					AppEnv.deleteParameter(name);
				}
			}
		} catch (Exception ex) {
			log.error("系统错误，错误信息", ex);
			serviceVO.setError(ex.getMessage());
		}
	}

	/**
	 * 测试用主函数
	 */
	public static void main(String[] args) {
		// Runs the same upload as checkInKeepCheckOutOneFile with fixed values. Unlike that
		// method, request.xml is encoded with the platform default charset rather than GBK.
		AppEnv.setConfigFilePath("c:/temp/");

		// Both instances are created and immediately discarded.
		new SoaConfigService();
		new BaseServiceVO();

		String serverUrl = "http://203.0.113.10:7001/businessServlet";
		String user = "testuser";
		String fileId = "422598";
		String dirId = "48421";
		String fileName = "测试用户_2008年工作日志.xls";
		String action = "3305";
		String version = "40";
		String path = "c:/123456/";
		HashMap request = new HashMap();
		String requestXml = "<?xml version=\"1.0\" encoding=\"GBK\"?>"
				+ "<ROOT>" + "    <USER_ID>" + user + "</USER_ID>"
				+ "    <FILE_LIST>" + "    <FILE file_id=\"" + fileId
				+ "\" dir_id=\"" + dirId + "\" file_name=\""
				+ StringUtil.toEncodedXml(fileName) + "\" action=\"7\" file_version=\"" + version
				+ "\" />" + "    </FILE_LIST>" + "</ROOT>";
		request.put("request.xml", requestXml.getBytes());
		request.put(fileId + ".dat", FileUtil.readFileToBytes(path + fileName));
		try {
			// The response parts are printed to standard output instead of the log, and any
			// failure prints its stack trace.
			HashMap response = SysUtil.sendRequestToSlpt(serverUrl, user, action, request);

			String headFile = new String((byte[]) (byte[]) response.get("SB_HEAD.xml"));
			System.out.println(headFile);

			String resFile = new String((byte[]) (byte[]) response.get("response.xml"));
			System.out.println(resFile);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
