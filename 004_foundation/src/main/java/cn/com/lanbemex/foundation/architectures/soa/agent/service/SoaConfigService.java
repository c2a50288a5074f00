/*
 * Handles administrative requests for an SOA container, one public method per request kind. Each
 * method reads its inputs from a BaseServiceVO, acts mostly on the SoaServiceManager singleton or
 * on files under its database path, and reports back on the same object through setResponseObject
 * or setError. Edits to service descriptions, choreographies, agents and catalogs follow one
 * order: load the posted XML into the manager, then call the matching save method so memory and
 * disk agree. Other handlers manage timer tasks, rewrite AppConfig.xml parameters, deploy a JAR
 * into lib and restart, and send checked-out database files to a remote server over HTTP.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.architectures.soa.manager.SoaServiceManager;
import cn.com.lanbemex.foundation.architectures.soa.manager.TimerTaskManager;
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
import java.util.Iterator;

/**
 * Holds no fields of its own, so each handler depends only on the request object it is given, the
 * manager singletons and the files they point to. Errors are returned as text through setError
 * rather than thrown to the caller, except where a handler does not catch the exception.
 */
public class SoaConfigService extends BaseService {
    /**
     * Succeeds only when both request values equal the credentials held by SoaServiceManager. On
     * success the response carries "USERNAME" with the value "1". On failure it carries an error
     * message instead.
     */
    public void login(BaseServiceVO serviceVO) {
        String user = serviceVO.getRequestParameter("user");
        String passeord = serviceVO.getRequestParameter("password");

        // The stored values are the receivers of equals, so a request that leaves out user or
        // password gets false from String.equals and falls into the failure branch rather than
        // throwing.
        if (SoaServiceManager.getInstance().getUser().equals(user) &&
            SoaServiceManager.getInstance().getPassword().equals(passeord)) {
            serviceVO.setResponseObject("USERNAME", "1");
            debug("登录成功!");
        } else {
            serviceVO.setError("登录失败!");
            debug("登录失败!");
        }
    }

    /**
     * Re-reads the whole service database into the manager. It sets no response object, so the
     * caller sees success unless the load itself throws.
     */
    public void reload(BaseServiceVO serviceVO) {
        SoaServiceManager.getInstance().loadServiceDatabase();
    }

    /**
     * Dispatches on the "action" parameter. Only the add, modify, changeCatalog and delete
     * branches change state and save it to disk. The query and queryAll branches only read.
     */
    public void configServiceDescription(BaseServiceVO serviceVO) {
        String action = serviceVO.getRequestParameter("action");

        // Add and modify take the same path: the posted XML is merged into the manager with the
        // flag false and the app description file is then saved. The two actions differ only in
        // the debug message.
        if ("add".equals(action) || "modify".equals(action)) {
            String serviceDescription = serviceVO.getRequestParameter(
                    "serviceDescription");
            SoaServiceManager.getInstance()
                             .loadServiceDescriptionConfig(serviceDescription,
                                                           false);
            SoaServiceManager.getInstance().saveAppServiceDescriptionConfig();

            if ("add".equals(action)) {
                debug("增加服务成功!");
            } else {
                debug("修改服务成功!");
            }
        } else if ("changeCatalog".equals(action)) {
            // Moves one service between catalogs. It uses the stored description, so serviceId
            // must already be known to the manager.
            String serviceId = serviceVO.getRequestParameter("serviceId");
            String catalogId = serviceVO.getRequestParameter("catalogId");

            ServiceDescription sd = SoaServiceManager.getInstance()
                                                     .getServiceDescription(serviceId);
            // The description is removed from its old catalog before its catalog id is
            // overwritten, because the old id is what locates that catalog. If the two steps were
            // swapped, the service would stay listed in the old catalog as well.
            SoaServiceManager.getInstance()
                             .getServiceCatalog(sd.getCatalogId())
                             .removeService(serviceId);
            sd.setCatalogId(catalogId);
            // The same description object is added to the new catalog after its id is changed, so
            // catalog membership and the description's own catalogId agree before the file is
            // saved.
            SoaServiceManager.getInstance()
                             .getServiceCatalog(catalogId)
                             .addService(sd);
            SoaServiceManager.getInstance().saveAppServiceDescriptionConfig();

            debug(new StringBuffer().append("更改服务[").append(serviceId).append(
                                                    "]的目录ID成功!").toString());
        } else if ("delete".equals(action)) {
            String serviceId = serviceVO.getRequestParameter("serviceId");

            // Whether the service is composite is read before removal, while the description can
            // still be looked up. Only in that case is the choreography file saved again as well.
            boolean isChore = !SoaServiceManager.getInstance()
                                                .getServiceDescription(
                                                        serviceId)
                                                .isBasicService();

            // Removal and both saves happen in memory first and then on disk. A non-basic service
            // therefore rewrites two files: descriptions, then choreographies.
            SoaServiceManager.getInstance().removeAppServiceDescriptionConfig(serviceId);
            SoaServiceManager.getInstance().saveAppServiceDescriptionConfig();

            if (isChore) {
                SoaServiceManager.getInstance().saveAppServiceChoreographyConfig();
            }

            debug(new StringBuffer().append("删除服务[").append(serviceId).append(
                                                    "]成功!").toString());
        } else if ("query".equals(action)) {
            // Returns one description as XML text. The body is the description's own string form
            // with an XML declaration added in front.
            String serviceId = serviceVO.getRequestParameter("serviceId");
            ServiceDescription sd = SoaServiceManager.getInstance()
                                                     .getServiceDescription(serviceId);

            // An unknown serviceId becomes an error message that names the id, and no queryresult
            // is set.
            if (sd == null) {
                serviceVO.setError(new StringBuffer().append(
                                           "没有找到服务构件[").append(serviceId).append(
                                           "]的描述信息!").toString());
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
                sb.append(sd);
                serviceVO.setResponseObject("queryresult", sb.toString());

                debug(new StringBuffer().append("查询服务[").append(serviceId).append(
                                                        "]描述成功!").toString());
            }
        } else if ("queryAll".equals(action)) {
            // Both paths are the database path with a fixed file name appended directly, so
            // getDatabasePath must already end with a separator.
            String appFile = new StringBuffer().append(SoaServiceManager.getInstance()
                                                                        .getDatabasePath())
                                               .append("soaServiceDescriptionApp.xml")
                                               .toString();
            String systemFile = new StringBuffer().append(SoaServiceManager.getInstance()
                                                                           .getDatabasePath())
                                                  .append("soaServiceDescriptionSystem.xml")
                                                  .toString();

            // Each file is returned only if it exists. A missing file leaves its response key
            // unset rather than setting it to an empty string.
            if (FileUtil.exists(appFile)) {
                serviceVO.setResponseObject("appServiceDescription",
                                            FileUtil.readFile(appFile));
            }

            if (FileUtil.exists(systemFile)) {
                serviceVO.setResponseObject("systemServiceDescription",
                                            FileUtil.readFile(systemFile));
            }

            debug("查询全部服务描述成功!");
        } else {
            // Any other action, including a missing one, is rejected with a message that shows the
            // action as received; a null action prints as "null".
            serviceVO.setError(new StringBuffer().append("未定义的ACTION[")
                  .append(action).append("]!").toString());
        }
    }

    /**
     * Unlike the description handler, this one first requires a non-empty serviceId that has a
     * stored description. Every action, add included, is refused for a service whose description
     * has not been loaded yet.
     */
    public void configServiceChoreography(BaseServiceVO serviceVO) {
        String serviceId = serviceVO.getRequestParameter("serviceId");

        if (StringUtil.isNullString(serviceId)) {
            serviceVO.setError("传入的serviceId参数为空!");
        } else {
            ServiceDescription sd = SoaServiceManager.getInstance()
                                                     .getServiceDescription(serviceId);

            if (sd == null) {
                serviceVO.setError(new StringBuffer().append(
                                           "没有找到服务构件[").append(serviceId).append(
                                           "]的描述信息!").toString());
            } else {
                String action = serviceVO.getRequestParameter("action");

                // The choreography XML is merged with the flag false and saved right away. Image
                // data is handled afterwards, so a failure while unzipping happens after the
                // choreography has already been saved.
                if ("add".equals(action) || "modify".equals(action)) {
                    String serviceChoreography = serviceVO.getRequestParameter(
                            "serviceChoreography");
                    SoaServiceManager.getInstance()
                                     .loadServiceChoreographyConfig(
                            serviceChoreography, false);
                    SoaServiceManager.getInstance().saveAppServiceChoreographyConfig();

                    // bmpData is optional. When present it is treated as Base64 text of a zip
                    // archive whose entries go into a ServiceChoreographyImages folder.
                    String bmpData = serviceVO.getRequestParameter("bmpData");

                    if (!StringUtil.isNullString(bmpData)) {
                        // The image folder sits beside the application file path, under its parent
                        // directory, rather than inside it.
                        String imagePath = FileUtil.formatFilePath(new StringBuffer().append(new File(
                                                                                                     AppEnv.getAppFilePath()).getParent())
                                                                                     .append("/ServiceChoreographyImages/")
                                                                                     .toString());
                        byte[] data = Base64.decode(bmpData);
                        // The archive is first written to a temporary file named after the service
                        // id in the config path, for example "<configPath>/S001.zip" for serviceId
                        // S001. It is unzipped from there and then deleted. Using the id in the
                        // name keeps requests for different services from sharing one temporary
                        // file.
                        String zipFile = new StringBuffer().append(AppEnv.getConfigFilePath())
                                                           .append("/")
                                                           .append(serviceId)
                                                           .append(".zip")
                                                           .toString();
                        FileUtil.writeBytesToFile(zipFile, data);
                        FileUtil.unzipFile(zipFile, imagePath);
                        FileUtil.deleteFile(zipFile);
                    }

                    if ("add".equals(action)) {
                        debug("增加服务编排语义成功!");
                    } else {
                        debug("修改服务编排语义成功!");
                    }
                } else if ("delete".equals(action)) {
                    // Removes the choreography from memory, then rewrites the app choreography
                    // file. The description itself is left in place.
                    SoaServiceManager.getInstance()
                                     .removeAppServiceChoreographyConfig(serviceId);
                    SoaServiceManager.getInstance().saveAppServiceChoreographyConfig();

                    debug(new StringBuffer().append("删除服务[").append(
                                                            serviceId).append(
                                                            "]编排语义成功!")
                          .toString());
                } else if ("query".equals(action)) {
                    // Returns early with an error when the service has a description but no
                    // choreography, so queryresult is set only when one exists.
                    ServiceChoreography sc = SoaServiceManager.getInstance()
                                                              .getServiceChoreography(serviceId);

                    if (sc == null) {
                        serviceVO.setError(new StringBuffer().append(
                                                   "没有找到服务构件[").append(serviceId)
                                                   .append(
                                                           "]的编排语义信息!")
                                  .toString());

                        return;
                    }

                    StringBuffer sb = new StringBuffer();
                    sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
                    sb.append(sc);
                    serviceVO.setResponseObject("queryresult", sb.toString());

                    debug(new StringBuffer().append("查询服务[").append(
                                                            serviceId).append(
                                                            "]编排语义成功!")
                          .toString());
                } else if ("queryAll".equals(action)) {
                    // Works like the description queryAll branch: raw file contents, with each key
                    // set only when its file exists.
                    String appFile = new StringBuffer().append(SoaServiceManager.getInstance()
                                                                                .getDatabasePath())
                                                       .append("soaServiceChoreographyApp.xml")
                                                       .toString();
                    String systemFile = new StringBuffer().append(SoaServiceManager.getInstance()
                                                                                   .getDatabasePath())
                                                          .append("soaServiceChoreographySystem.xml")
                                                          .toString();

                    if (FileUtil.exists(appFile)) {
                        serviceVO.setResponseObject("appServiceChoreography",
                                                    FileUtil.readFile(
                                                            appFile));
                    }

                    if (FileUtil.exists(systemFile)) {
                        serviceVO.setResponseObject("systemServiceChoreography",
                                                    FileUtil.readFile(
                                                            systemFile));
                    }

                    debug("查询全部服务编排语义成功!");
                } else {
                    // The unknown-action error is only reached after serviceId has been validated.
                    // An empty serviceId reports that problem first, whatever the action.
                    serviceVO.setError(new StringBuffer().append(
                                               "未定义的ACTION[").append(action).append(
                                               "]!")
                          .toString());
                }
            }
        }
    }

    /**
     * Same dispatch pattern as the description handler, applied to service agents, which are
     * identified by the "name" parameter instead of a service id.
     */
    public void configServiceAgent(BaseServiceVO serviceVO) {
        String action = serviceVO.getRequestParameter("action");

        // loadServiceAgentConfig takes no merge flag here, unlike the description and choreography
        // loaders. The agent file is saved immediately after the load.
        if ("add".equals(action) || "modify".equals(action)) {
            String serviceAgent = serviceVO.getRequestParameter(
                    "serviceAgent");
            SoaServiceManager.getInstance().loadServiceAgentConfig(serviceAgent);
            SoaServiceManager.getInstance().saveAgentConfig();

            if ("add".equals(action)) {
                debug("增加服务代理成功!");
            } else {
                debug("修改服务代理成功!");
            }
        } else if ("delete".equals(action)) {
            // Deletes the agent in memory and then rewrites the agent file. Whether an unknown
            // name is reported depends on removeServiceAgent, which is not visible from this
            // class.
            String name = serviceVO.getRequestParameter("name");
            SoaServiceManager.getInstance().removeServiceAgent(name);
            SoaServiceManager.getInstance().saveAgentConfig();

            debug(new StringBuffer().append("删除代理[").append(name).append("]成功!")
                  .toString());
        } else if ("query".equals(action)) {
            String name = serviceVO.getRequestParameter("name");
            ServiceAgent sa = SoaServiceManager.getInstance().getServiceAgent(name);

            if (sa == null) {
                serviceVO.setError(new StringBuffer().append(
                                           "没有找到服务代理[").append(name).append(
                                           "]的信息!").toString());
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
                sb.append(sa);
                serviceVO.setResponseObject("queryresult", sb.toString());

                debug(new StringBuffer().append("查询服务代理[").append(name).append(
                                                        "]成功!").toString());
            }
        } else if ("queryAll".equals(action)) {
            // Returns the raw agent file. If the file does not exist, only the debug message is
            // produced and no response key is set.
            String file = new StringBuffer().append(SoaServiceManager.getInstance()
                                                                     .getDatabasePath())
                                            .append("soaServiceAgent.xml")
                                            .toString();

            if (FileUtil.exists(file)) {
                serviceVO.setResponseObject("serviceAgent",
                                            FileUtil.readFile(file));
            }

            debug("查询全部服务代理成功!");
        } else {
            serviceVO.setError(new StringBuffer().append("未定义的ACTION[")
                  .append(action).append("]!").toString());
        }
    }

    /**
     * Handles catalogs. Add and modify run the same load and save, and differ in one step after
     * it.
     */
    public void configServiceCatalog(BaseServiceVO serviceVO) {
        String action = serviceVO.getRequestParameter("action");

        if ("add".equals(action)) {
            String serviceCatalog = serviceVO.getRequestParameter(
                    "serviceCatalog");
            SoaServiceManager.getInstance().loadServiceCatalogConfig(serviceCatalog);
            SoaServiceManager.getInstance().saveCatalogConfig();

            debug("增加目录成功!");
        } else if ("modify".equals(action)) {
            String serviceCatalog = serviceVO.getRequestParameter(
                    "serviceCatalog");
            // After saving, modify also reloads the whole service database, so the in-memory
            // catalogs and services are rebuilt from the files just written. Add skips the reload.
            SoaServiceManager.getInstance().loadServiceCatalogConfig(serviceCatalog);
            SoaServiceManager.getInstance().saveCatalogConfig();
            SoaServiceManager.getInstance().loadServiceDatabase();

            debug("修改目录成功!");
        } else if ("delete".equals(action)) {
            // A catalog is deleted only when its own service list is null or empty. Otherwise the
            // request fails with an error naming the catalog id.
            String id = serviceVO.getRequestParameter("id");
            // getServiceCatalog is dereferenced without a null test, so the id must name an
            // existing catalog.
            ServiceCatalog serviceCatalog = SoaServiceManager.getInstance()
                                                             .getServiceCatalog(id);

            if ((serviceCatalog.getServiceList() != null) &&
                serviceCatalog.getServiceList().size() > 0) {
                serviceVO.setError(new StringBuffer().append("目录[").append(id)
                                                     .append(
                                                             "]下还有服务构件,你无法删除该目录!")
                          .toString());
            } else {
                SoaServiceManager.getInstance().removeServiceCatalog(id);
                SoaServiceManager.getInstance().saveCatalogConfig();

                debug(new StringBuffer().append("删除目录[").append(id).append(
                                                        "]成功!").toString());
            }
        } else if ("query".equals(action)) {
            String id = serviceVO.getRequestParameter("id");
            ServiceCatalog sc = SoaServiceManager.getInstance()
                                                 .getServiceCatalog(id);

            if (sc == null) {
                serviceVO.setError(new StringBuffer().append("没有找到目录[")
                      .append(id).append("]的信息!").toString());
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
                sb.append(sc);
                serviceVO.setResponseObject("queryresult", sb.toString());

                debug(new StringBuffer().append("查询目录[").append(id).append(
                                                        "]成功!").toString());
            }
        } else if ("queryAll".equals(action)) {
            // When the catalog file exists, two results are returned: the raw file as
            // serviceCatalog and a nested tree built from memory as serviceCatalogTree. When the
            // file is missing, neither is set.
            String file = new StringBuffer().append(SoaServiceManager.getInstance()
                                                                     .getDatabasePath())
                                            .append("soaServiceCatalog.xml")
                                            .toString();

            if (FileUtil.exists(file)) {
                serviceVO.setResponseObject("serviceCatalog",
                                            FileUtil.readFile(file));

                StringBuffer sb = new StringBuffer();
                sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
                // The tree always has two fixed roots, "app" and "system". Each root holds its
                // child catalogs, built recursively, followed by the services listed directly in
                // that root.
                sb.append("<soaServiceCatalog>\r\n");
                sb.append(
                        "<catalog id=\"app\" name=\"应用目录\" fatherCatalogId=\"\" description=\"应用目录\" systemLevel=\"false\">");
                // The string "false" passed here is copied onto every catalog nested under app.
                // Service elements instead take systemLevel from each description's own
                // isSystemLevel.
                makeCatalogTreeXml(sb, "app", "false");

                // getServiceCatalog("app") is used without a null test, so this branch expects the
                // manager to always hold an "app" catalog, and later a "system" catalog.
                ServiceCatalog catalog = SoaServiceManager.getInstance()
                                                          .getServiceCatalog(
                                                                  "app");

                if (catalog.getServiceList() != null) {
                    for (int j = 0; j < catalog.getServiceList().size(); j++) {
                        ServiceDescription sd = (ServiceDescription) catalog.getServiceList()
                                                                            .get(j);
                        // Each service becomes one self-closing element. Only the description goes
                        // through toEncodedXml; id, name and type are appended as they are.
                        sb.append(new StringBuffer().append("  <service id=\"")
                                                    .append(sd.getId())
                                                    .append("\" name=\"")
                                                    .append(sd.getName())
                                                    .append("\" type=\"")
                                                    .append(sd.getType())
                                                    .append("\" description=\"")
                                                    .append(StringUtil.toEncodedXml(
                                                                    sd.getDescription()))
                                                    .append(
                                                        "\" systemLevel=\"")
                                                    .append(sd.isSystemLevel())
                                                    .append("\" />\r\n")
                                                    .toString());
                    }
                }

                sb.append("</catalog>");

                sb.append(
                        "<catalog id=\"system\" name=\"系统目录\" fatherCatalogId=\"\" description=\"系统目录\" systemLevel=\"true\">");
                // The system root repeats the app steps with "system" and "true". For example, a
                // child catalog s1 whose father is "system" appears nested inside the system
                // element with systemLevel="true".
                makeCatalogTreeXml(sb, "system", "true");
                catalog = SoaServiceManager.getInstance().getServiceCatalog(
                        "system");

                if (catalog.getServiceList() != null) {
                    for (int j = 0; j < catalog.getServiceList().size(); j++) {
                        ServiceDescription sd = (ServiceDescription) catalog.getServiceList()
                                                                            .get(j);
                        sb.append(new StringBuffer().append("  <service id=\"")
                                                    .append(sd.getId())
                                                    .append("\" name=\"")
                                                    .append(sd.getName())
                                                    .append("\" type=\"")
                                                    .append(sd.getType())
                                                    .append("\" description=\"")
                                                    .append(StringUtil.toEncodedXml(
                                                                    sd.getDescription()))
                                                    .append(
                                                        "\" systemLevel=\"")
                                                    .append(sd.isSystemLevel())
                                                    .append("\" />\r\n")
                                                    .toString());
                    }
                }

                sb.append("</catalog>");
                sb.append("</soaServiceCatalog>\r\n");
                serviceVO.setResponseObject("serviceCatalogTree", sb.toString());
            }

            debug("查询全部目录成功!");
        } else {
            serviceVO.setError(new StringBuffer().append("未定义的ACTION[")
                  .append(action).append("]!").toString());
        }
    }

    /**
     * Appends, depth first, every catalog whose father id equals fatherId. Under each one it first
     * recurses into that catalog's own children and then lists its services. Example: for catalogs
     * a1 (father app) and a2 (father a1), a call with "app" writes a1's opening tag, then a2 with
     * a2's services, a2's closing tag, then a1's services and a1's closing tag.
     */
    private void makeCatalogTreeXml(StringBuffer sb, String fatherId,
                                    String systemLevel) {
        // Each call scans the entire catalog map to find children, so building the tree costs
        // about one full scan per catalog visited. Sibling order follows the HashMap's iteration
        // order, which is not sorted.
        HashMap catalogMap = SoaServiceManager.getInstance()
                                              .getServiceCatalogMap();
        Iterator i = catalogMap.keySet().iterator();

        while (i.hasNext()) {
            ServiceCatalog catalog = (ServiceCatalog) catalogMap.get(
                    i.next());

            // The recursion ends because each call descends only to catalogs whose father is the
            // current one. This relies on the father ids forming a tree; a catalog that was its
            // own ancestor would make the calls repeat without end. Every catalog is expected to
            // have a non-null father id, since equals is called on it.
            if (catalog.getFatherCatalogId().equals(fatherId)) {
                sb.append("  <catalog id=\"")
                  .append(catalog.getId())
                  .append("\" name=\"")
                  .append(catalog.getName())
                  .append("\" fatherCatalogId=\"")
                  .append(catalog.getFatherCatalogId())
                  .append("\" description=\"")
                  .append(StringUtil.toEncodedXml(
                                  catalog.getDescription()))
                  .append(new StringBuffer().append("\" systemLevel=\"")
                                            .append(systemLevel)
                                            .append("\" >\r\n")
                                            .toString());

                makeCatalogTreeXml(sb, catalog.getId(), systemLevel);

                if (catalog.getServiceList() != null) {
                    for (int j = 0; j < catalog.getServiceList().size();
                         j++) {
                        ServiceDescription sd = (ServiceDescription) catalog.getServiceList()
                                                                            .get(j);
                        sb.append(new StringBuffer().append("  <service id=\"")
                                                    .append(sd.getId())
                                                    .append("\" name=\"")
                                                    .append(sd.getName())
                                                    .append("\" type=\"")
                                                    .append(sd.getType())
                                                    .append("\" description=\"")
                                                    .append(StringUtil.toEncodedXml(
                                                                    sd.getDescription()))
                                                    .append(
                                                        "\" systemLevel=\"")
                                                    .append(sd.isSystemLevel())
                                                    .append("\" />\r\n")
                                                    .toString());
                    }
                }

                // The closing tag is written after both the nested catalogs and the services, so
                // the children of a catalog always precede its services in the output.
                sb.append("  </catalog>\r\n");
            }
        }
    }

    /**
     * A non-empty monitorUniqueHandleID takes precedence and returns that single cached instance.
     * Otherwise the cached instances for monitorServiceId are returned. Either way the result goes
     * under queryresult as the manager returns it.
     */
    public void monitorServiceInstance(BaseServiceVO serviceVO) {
        String uniqueHandleID = serviceVO.getRequestParameter(
                "monitorUniqueHandleID");

        if (!StringUtil.isNullString(uniqueHandleID)) {
            serviceVO.setResponseObject("queryresult",
                                        SoaServiceManager.getInstance()
                                                         .getCachedServiceInstance(
                                                uniqueHandleID));
        } else {
            String serviceId = serviceVO.getRequestParameter(
                    "monitorServiceId");
            serviceVO.setResponseObject("queryresult",
                                        SoaServiceManager.getInstance()
                                                         .getAllCachedServiceInstance(
                                                serviceId));
        }
    }

    /**
     * Runs the named service through SoaServiceInvoker with the entire request data map as input,
     * then replaces the response data map with the map the service returns.
     */
    public void testService(BaseServiceVO serviceVO) {
        String serviceId = serviceVO.getRequestParameter("testServiceId");
        HashMap response = SoaServiceInvoker.getInstance()
                                            .doService(serviceId,
                                                       serviceVO.getRequestDataMap());
        // The handle stored under "uniqueHandleID" is copied to "_uniqueHandleID" in the same map.
        // If the invoker returns no handle, the copy is simply null.
        response.put("_uniqueHandleID", response.get("uniqueHandleID"));
        serviceVO.setResponseDataMap(response);
    }

    /**
     * Unlike the queryAll branches, a missing soaFunction.xml still sets the key, with an empty
     * string, so callers always receive soaFunction.
     */
    public void getSoaFunction(BaseServiceVO serviceVO) {
        String file = new StringBuffer().append(SoaServiceManager.getInstance()
                                                                 .getDatabasePath())
                                        .append("soaFunction.xml")
                                        .toString();

        if (FileUtil.exists(file)) {
            serviceVO.setResponseObject("soaFunction", FileUtil.readFile(file));
        } else {
            serviceVO.setResponseObject("soaFunction", "");
        }
    }

    /**
     * serviceId is read with getRequestObject rather than getRequestParameter, so it must be
     * stored in the request as a String object.
     */
    public void getAssociationService(BaseServiceVO serviceVO) {
        String serviceId = (String) serviceVO.getRequestObject("serviceId");
        ArrayList al = SoaServiceManager.getInstance()
                                        .getAssociationServiceList(serviceId);

        // A null or empty list is reported as an error. Otherwise each related service is written
        // as one element that, unlike the catalog tree elements, also carries its catalogId.
        if ((al != null) && (al.size() > 0)) {
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
            sb.append("<root>\r\n");

            for (int i = 0; i < al.size(); i++) {
                ServiceDescription sd = (ServiceDescription) al.get(i);
                sb.append(new StringBuffer().append("  <service id=\"")
                                            .append(sd.getId())
                                            .append("\" name=\"")
                                            .append(sd.getName())
                                            .append("\" type=\"")
                                            .append(sd.getType())
                                            .append("\" description=\"")
                                            .append(StringUtil.toEncodedXml(
                                                            sd.getDescription()))
                                            .append("\" systemLevel=\"")
                                            .append(sd.isSystemLevel())
                                            .append("\" catalogId=\"")
                                            .append(sd.getCatalogId())
                                            .append("\" />\r\n")
                                            .toString());
            }

            sb.append("</root>");
            serviceVO.setResponseObject("associationService", sb.toString());
        } else {
            serviceVO.setError(new StringBuffer().append(
                                       "没有找到任何关联服务[").append(serviceId).append(
                                       "]的组合服务构件!")
                  .toString());
        }
    }

    /**
     * Exports a comma-separated list of service ids as one XML document. Each service contributes
     * its description, followed by its choreography when the service is not basic and a
     * choreography exists. Example: "A,B", where B is composite, yields A's description, B's
     * description and B's choreography, all inside root.
     */
    public void exportService(BaseServiceVO serviceVO) {
        String id = (String) serviceVO.getRequestObject("serviceId");
        ArrayList al = SysUtil.translateStringToArrayList(id, ",");
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>\r\n");
        sb.append("<root>\r\n");

        for (int i = 0; i < al.size(); i++) {
            String serviceId = (String) al.get(i);

            ServiceDescription sd = SoaServiceManager.getInstance()
                                                     .getServiceDescription(serviceId);

            // The first unknown id stops the export with an error, and serviceXml is not set at
            // all, so services already appended are discarded.
            if (sd == null) {
                serviceVO.setError(new StringBuffer().append(
                                           "没有找到服务[").append(serviceId).append(
                                           "]的描述!").toString());
                return;
            }

            sb.append(sd);

            if (!sd.isBasicService()) {
                ServiceChoreography sc = SoaServiceManager.getInstance()
                                                          .getServiceChoreography(serviceId);

                if (sc != null) {
                    sb.append(sc);
                }
            }
        }

        sb.append("</root>");
        serviceVO.setResponseObject("serviceXml", sb.toString());
    }

    /**
     * Imports a document of the form exportService produces. The same XML text is fed to both the
     * description loader and, when present, the choreography loader.
     */
    public void importService(BaseServiceVO serviceVO) {
        String xml = (String) serviceVO.getRequestObject("serviceXml");

        // Rejection is a plain substring test on the raw text. Any service whose catalogId element
        // begins with "system." blocks the whole import before anything is loaded.
        if (xml.indexOf("<catalogId>system.") != -1) {
            serviceVO.setError("含有系统级目录的服务,系统拒绝导入!");

            return;
        }

        // Descriptions are loaded and saved before choreographies. The choreography loader runs
        // only when the text contains a closing choreography tag.
        SoaServiceManager.getInstance().loadServiceDescriptionConfig(xml, false);
        SoaServiceManager.getInstance().saveAppServiceDescriptionConfig();

        if (xml.indexOf("</choreography>") != -1) {
            SoaServiceManager.getInstance().loadServiceChoreographyConfig(xml, false);
            SoaServiceManager.getInstance().saveAppServiceChoreographyConfig();
        }
    }

    /**
     * Finds the files marked as checked out in the configured directory, using the database named
     * scmsdb, and sends each one whose copy exists under SoaContainer/database/ to the remote
     * server. Server URL and directory id come from AppEnv parameters.
     */
    public void saveDatabaseToScms(BaseServiceVO serviceVO) {
        String serverUrl = AppEnv.getParameter("scmsServerUrl");
        String dirId = AppEnv.getParameter("scmsDirId");
        DAOResult drs = DAOManager.getInstance()
                                  .executeSelectSqlClauseByDatabase("scmsdb",
                                                                    "",
                                                                    new StringBuffer().append(
                                                                            "select file_id, file_name,latest_version,check_out_user, file_description, create_user, create_date, is_valid, is_check_out, check_out_date, delete_user, delete_date, full_path from vss_file where is_check_out='1' and dir_id='")
                                                                                      .append(
                                                                            dirId)
                                                                                      .append(
                                                                            "' ")
                                                                                      .toString());

        // A failed query is reported twice, to the caller and to the log, and nothing is sent.
        if (!drs.isSuccess()) {
            serviceVO.setError(drs.getError());
            LogMgr.error(getClass(), drs.getError());

            return;
        }

        // isEmpty(0) tests the first result set. No checked-out rows counts as an error rather
        // than a successful run with nothing to do.
        if (drs.isEmpty(0)) {
            String error = "没有任何checkout的文件";
            serviceVO.setError(error);
            LogMgr.error(getClass(), error);

            return;
        }

        String path = new StringBuffer().append(AppEnv.getAppFilePath())
                                        .append("SoaContainer/database/")
                                        .toString();
        // Each row is a list in the column order of the select, so indexes 0 to 3 are file_id,
        // file_name, latest_version and check_out_user. The remaining selected columns are not
        // read.
        ArrayList al = drs.getFirstSqlResultList();

        for (int i = 0; i < al.size(); i++) {
            ArrayList tm = (ArrayList) al.get(i);
            String fileId = (String) tm.get(0);
            String fileName = (String) tm.get(1);
            String version = (String) tm.get(2);
            String user = (String) tm.get(3);

            // Rows whose file is absent locally are skipped without any message.
            if (FileUtil.exists(new StringBuffer().append(path)
                                                  .append(fileName)
                                                  .toString())) {
                try {
                    // Files go one at a time in row order. The first exception ends the loop with
                    // an error naming that file, and files sent before it stay sent.
                    checkInKeepCheckOutOneFile(serverUrl, user, dirId,
                                               fileId, fileName, version, path);
                } catch (Exception ex) {
                    serviceVO.setError(new StringBuffer().append(
                                               "文件[").append(fileName).append(
                                               "]更新失败,").append(ex.getMessage())
                          .toString());
                    LogMgr.error(getClass(), ex.getMessage());

                    return;
                }
            }
        }
    }

    /**
     * Sends one file in a single request: a GBK XML manifest plus the file's bytes, posted through
     * SysUtil.sendRequestToSlpt with the fixed action code. Both response parts are only logged,
     * so the caller learns of failure only through an exception.
     */
    private void checkInKeepCheckOutOneFile(String serverUrl, String user,
                                            String dirId, String fileId,
                                            String fileName, String version,
                                            String path) throws Exception {
        // An empty or missing server URL is replaced by a fixed default before the request is
        // built.
        if (StringUtil.isNullString(serverUrl)) {
            serverUrl = "http://scms.example:7001/businessServlet";
        }

        String action = "3305";
        HashMap request = new HashMap();
        // The manifest names the user, file id, directory id, file name and version. Only the file
        // name is XML-encoded, and the fixed action attribute is sent as written.
        String requestXml = new StringBuffer().append(
                        "<?xml version=\"1.0\" encoding=\"GBK\"?><ROOT>    <USER_ID>")
                                              .append(user)
                                              .append("</USER_ID>")
                                              .append("    <FILE_LIST>")
                                              .append(
                "    <FILE file_id=\"")
                                              .append(fileId)
                                              .append("\" dir_id=\"")
                                              .append(dirId)
                                              .append("\" file_name=\"")
                                              .append(StringUtil.toEncodedXml(
                                                              fileName))
                                              .append("\" action=\"7\" file_version=\"")
                                              .append(version)
                                              .append("\" />")
                                              .append("    </FILE_LIST>")
                                              .append("</ROOT>")
                                              .toString();
        // The manifest is encoded as GBK, matching the encoding named in its own declaration.
        request.put("request.xml", requestXml.getBytes("GBK"));
        // The file content is stored under the file id plus ".dat". For example, file id 422598
        // gives the key "422598.dat", with the bytes read from path plus fileName.
        request.put(new StringBuffer().append(fileId).append(".dat").toString(),
                    FileUtil.readFileToBytes(new StringBuffer().append(path)
                                                               .append(
                                                             fileName)
                                                               .toString()));

        HashMap response = SysUtil.sendRequestToSlpt(serverUrl, user, action,
                                                     request);

        // The SB_HEAD.xml and response.xml parts are expected as byte arrays and are decoded with
        // the platform default charset before logging.
        String headFile = new String((byte[]) (byte[]) response.get(
                                             "SB_HEAD.xml"));
        LogMgr.debug(getClass(), headFile);

        String resFile = new String((byte[]) (byte[]) response.get(
                                            "response.xml"));
        LogMgr.debug(getClass(), resFile);
    }

    /**
     * The restart runs on a new thread, so this handler returns at once and sets nothing on the
     * response.
     */
    public void restart(BaseServiceVO serviceVO) {
        new Thread(new RestartProgram()).start();
    }

    /**
     * Writes a Base64-encoded JAR into the application's lib folder and then triggers restart. Any
     * exception, including a decoding or write failure, is logged and returned as the error
     * message.
     */
    public void deployServiceJAR(BaseServiceVO serviceVO) {
        try {
            String jarFileName = (String) serviceVO.getRequestObject("jarFileName");
            String jarFileContent = (String) serviceVO.getRequestObject("jarFileContent");
            byte[] jarBytes = Base64.decode(jarFileContent);
            String libPath = new StringBuffer().append(AppEnv.getAppFilePath())
                                               .append("lib/")
                                               .toString();
            String jarFile = new StringBuffer().append(libPath)
                                               .append(jarFileName)
                                               .toString();

            // The target is checked before anything is written. For example, a jarFileName of
            // "../x.jar" resolves outside lib and is refused, while "x.jar" is accepted.
            if (!isInsideFolder(new File(libPath), new File(jarFile))) {
                serviceVO.setError(new StringBuffer().append("非法的JAR文件名[")
                      .append(jarFileName).append("]!").toString());

                return;
            }

            // The restart is started only after the write has completed without an exception.
            FileUtil.writeBytesToFile(jarFile, jarBytes);
            debug(new StringBuffer().append("写入JAR文件[").append(jarFile).append(
                                                    "]成功,开始重启服务!").toString());
            restart(serviceVO);
        } catch (Exception ex) {
            serviceVO.setError(ex.getMessage());
            log.error(ex);
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideFolder(File folder, File file)
        throws IOException {
        String base = folder.getCanonicalPath();

        // The trailing separator stops a sibling folder sharing the prefix from passing. With base
        // "/app/lib/", "/app/libx/a.jar" fails. Because of it, the folder itself ("/app/lib") also
        // fails, since it lacks the trailing separator.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }

        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Passes each action straight to TimerTaskManager, with tasks identified by the "name"
     * parameter. autoStart is converted with SysUtil.getBoolean. Exceptions from the manager are
     * logged and returned as the error text.
     */
    public void configTimerTask(BaseServiceVO serviceVO) {
        String action = serviceVO.getRequestParameter("action");

        try {
            if ("add".equals(action)) {
                TimerTaskManager.getInstance()
                                .addTask(serviceVO.getRequestParameter(
                        "name"),
                                         serviceVO.getRequestParameter(
                                                 "script"),
                                         serviceVO.getRequestParameter(
                                                 "cronExpression"),
                                         SysUtil.getBoolean(
                                                 serviceVO.getRequestParameter(
                                                         "autoStart")),
                                         serviceVO.getRequestParameter(
                                                 "description"));

            } else if ("modify".equals(action)) {
                TimerTaskManager.getInstance()
                                .editTask(serviceVO.getRequestParameter(
                        "name"),
                                          serviceVO.getRequestParameter(
                                                  "script"),
                                          serviceVO.getRequestParameter(
                                                  "cronExpression"),
                                          SysUtil.getBoolean(
                                                  serviceVO.getRequestParameter(
                                                          "autoStart")),
                                          serviceVO.getRequestParameter(
                                                  "description"));

            } else if ("delete".equals(action)) {
                TimerTaskManager.getInstance()
                                .deleteTask(serviceVO.getRequestParameter(
                        "name"));
            } else if ("start".equals(action)) {
                TimerTaskManager.getInstance()
                                .startTask(serviceVO.getRequestParameter(
                        "name"));

            } else if ("stop".equals(action)) {
                TimerTaskManager.getInstance()
                                .stopTask(serviceVO.getRequestParameter(
                        "name"));

            } else if ("pause".equals(action)) {
                TimerTaskManager.getInstance()
                                .pauseTask(serviceVO.getRequestParameter(
                        "name"));

            } else if ("resume".equals(action)) {
                TimerTaskManager.getInstance()
                                .resumeTask(serviceVO.getRequestParameter(
                        "name"));
            } else if ("query".equals(action)) {
                // query returns the manager's task list under taskXml. Every other branch sets no
                // response, so success shows only as the absence of an error.
                serviceVO.setResponseObject("taskXml",
                                            TimerTaskManager.getInstance()
                                                            .getAllTask());
            } else {
                // This handler reports unknown actions with its own wording, while the config
                // handlers above each use another wording.
                serviceVO.setError(new StringBuffer().append(
                                           "非法的ACTION[").append(action).append(
                                           "]!")
                          .toString());
            }
        } catch (Exception ex) {
            log.error(ex);
            serviceVO.setError(ex.getMessage());
        }
    }

    /**
     * Reads AppConfig.xml, using an empty string when it is missing, and either returns it or
     * rebuilds it around one app-param entry. The rebuilt file keeps only app-param elements under
     * a new root element and a GBK declaration.
     */
    public void configSystemParam(BaseServiceVO serviceVO) {
        try {
            String action = serviceVO.getRequestParameter("action");
            String appConfigFile = new StringBuffer().append(
                                           AppEnv.getAppFilePath())
                                                     .append(
                                           "SoaContainer/config/AppConfig.xml")
                                                     .toString();
            String xml = "";

            if (FileUtil.exists(appConfigFile)) {
                xml = FileUtil.readFile(appConfigFile);
            }

            // query returns the raw file text, which is empty when the file does not exist.
            if ("query".equals(action)) {
                serviceVO.setResponseObject("queryresult", xml);
            } else if ("add".equals(action) || "modify".equals(action)) {
                String name = serviceVO.getRequestParameter("name");
                String value = serviceVO.getRequestParameter("value");
                String desc = serviceVO.getRequestParameter("desc");

                // If the file has no app-param elements, including when it is missing, nodes is
                // expected to be null and the else branch writes a file holding only the new
                // entry.
                XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "app-param");
                StringBuffer sb = new StringBuffer(
                        "<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n<root>\r\n");

                if (nodes != null) {
                    boolean found = false;

                    for (int i = 0; i < nodes.length; i++) {
                        String tempName = XmlUtil.getFirstElementNode(nodes[i].getNodeStr(),
                                "param-name").getValueStr();

                        // Names match case-insensitively. Example: an existing entry "Timeout" and
                        // a request name "timeout" give found = true, and the rewritten entry
                        // takes the request's spelling. Every matching entry is replaced in this
                        // way, so duplicates become identical copies.
                        if (tempName.equalsIgnoreCase(name)) {
                            found = true;
                            sb.append("  <app-param>\r\n");
                            sb.append(new StringBuffer().append("    <param-name>")
                                                        .append(name)
                                                        .append(
                                          "</param-name>\r\n")
                                                        .toString());
                            sb.append(new StringBuffer().append("    <param-value>")
                                                        .append(
                                                                StringUtil.toEncodedXml(
                                                                        value))
                                                        .append(
                                          "</param-value>\r\n")
                                                        .toString());
                            sb.append(new StringBuffer().append("    <param-desc>")
                                                        .append(StringUtil.toEncodedXml(
                                                                        desc))
                                                        .append(
                                          "</param-desc>\r\n")
                                                        .toString());
                            sb.append("  </app-param>\r\n");
                        } else {
                            // Entries that do not match are copied back verbatim with their
                            // original node text.
                            sb.append("  ")
                              .append(nodes[i].getNodeStr())
                              .append("\r\n");
                        }
                    }

                    // Only when no entry matched is the new one appended, after all existing
                    // entries.
                    if (!found) {
                        sb.append("  <app-param>\r\n");
                        sb.append(new StringBuffer().append("    <param-name>")
                                                    .append(name)
                                                    .append(
                                        "</param-name>\r\n")
                                                    .toString());
                        sb.append(new StringBuffer().append("    <param-value>")
                                                    .append(
                                                            StringUtil.toEncodedXml(
                                                                    value))
                                                    .append(
                                      "</param-value>\r\n")
                                                    .toString());
                        sb.append(new StringBuffer().append("    <param-desc>")
                                                    .append(StringUtil.toEncodedXml(
                                                                    desc))
                                                    .append(
                                      "</param-desc>\r\n")
                                                    .toString());
                        sb.append("  </app-param>\r\n");
                    }
                } else {
                    sb.append("  <app-param>\r\n");
                    sb.append(new StringBuffer().append("    <param-name>")
                                                .append(name)
                                                .append("</param-name>\r\n")
                                                .toString());
                    sb.append(new StringBuffer().append("    <param-value>")
                                                .append(
                                                        StringUtil.toEncodedXml(
                                                                value))
                                                .append(
                                  "</param-value>\r\n")
                                                .toString());
                    sb.append(new StringBuffer().append("    <param-desc>")
                                                .append(StringUtil.toEncodedXml(
                                                                desc))
                                                .append("</param-desc>\r\n")
                                                .toString());
                    sb.append("  </app-param>\r\n");
                }

                sb.append("</root>");
                FileUtil.writeFile(appConfigFile, sb.toString());

                // The file is written before AppEnv is updated, so the running process changes
                // only once the new configuration is on disk.
                AppEnv.setObject(name, value);

                if ("add".equals(action)) {
                    debug("增加系统参数成功!");
                } else {
                    debug("修改系统参数成功!");
                }
            } else if ("delete".equals(action)) {
                // Delete keeps every entry whose name differs case-insensitively and rewrites the
                // file. When the file has no app-param elements, nothing is written and AppEnv is
                // left unchanged.
                String name = serviceVO.getRequestParameter("name");
                XmlNode[] nodes = XmlUtil.getElementNodeList(xml, "app-param");

                if (nodes != null) {
                    StringBuffer sb = new StringBuffer(
                            "<?xml version=\"1.0\" encoding=\"GBK\" ?>\r\n<root>\r\n");

                    for (int i = 0; i < nodes.length; i++) {
                        String tempName = XmlUtil.getFirstElementNode(nodes[i].getNodeStr(),
                                "param-name").getValueStr();

                        if (!tempName.equalsIgnoreCase(name)) {
                            sb.append("  ")
                              .append(nodes[i].getNodeStr())
                              .append("\r\n");
                        }
                    }

                    sb.append("</root>");
                    FileUtil.writeFile(appConfigFile, sb.toString());

                    // The parameter is removed from the running environment only after the file
                    // without it has been written.
                    AppEnv.deleteParameter(name);
                }
            }
        } catch (Exception ex) {
            log.error(ex);
            serviceVO.setError(ex.getMessage());
        }
    }

    /**
     * Standalone entry point that builds the same two-part request as checkInKeepCheckOutOneFile
     * for one fixed file and prints both response parts. It sets a config path first and uses
     * hard-coded ids, version and folder.
     */
    public static void main(String[] args) {
        AppEnv.setConfigFilePath("c:/temp/");

        new SoaConfigService();
        new BaseServiceVO();
        String serverUrl = "http://scms.example:7001/businessServlet";
        String user = "tester";
        String fileId = "422598";
        String dirId = "48421";
        String fileName = "示例用户_工作日志.xls";
        String action = "3305";
        String version = "40";
        String path = "c:/123456/";
        HashMap request = new HashMap();
        String requestXml = new StringBuffer().append(
                        "<?xml version=\"1.0\" encoding=\"GBK\"?><ROOT>    <USER_ID>")
                                              .append(user)
                                              .append("</USER_ID>")
                                              .append("    <FILE_LIST>")
                                              .append(
                "    <FILE file_id=\"")
                                              .append(fileId)
                                              .append("\" dir_id=\"")
                                              .append(dirId)
                                              .append("\" file_name=\"")
                                              .append(StringUtil.toEncodedXml(
                                                              fileName))
                                              .append("\" action=\"7\" file_version=\"")
                                              .append(version)
                                              .append("\" />")
                                              .append("    </FILE_LIST>")
                                              .append("</ROOT>")
                                              .toString();
        // The manifest bytes come from getBytes() with the platform default charset, while the
        // check-in method encodes the same kind of manifest as GBK.
        request.put("request.xml", requestXml.getBytes());
        request.put(new StringBuffer().append(fileId).append(".dat").toString(),
                    FileUtil.readFileToBytes(new StringBuffer().append(path)
                                                               .append(
                                                             fileName)
                                                               .toString()));

        // Only the send and the decoding of the response are inside the try. Reading the local
        // file happens earlier, outside it.
        try {
            HashMap response = SysUtil.sendRequestToSlpt(serverUrl, user,
                    action, request);

            String headFile = new String((byte[]) (byte[]) response.get(
                                                 "SB_HEAD.xml"));
            System.out.println(headFile);

            String resFile = new String((byte[]) (byte[]) response.get(
                                                "response.xml"));
            System.out.println(resFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
