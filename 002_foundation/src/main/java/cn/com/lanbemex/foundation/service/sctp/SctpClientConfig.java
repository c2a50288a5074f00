/*
 * Holds per-server protocol versions and attribute maps loaded from SCTPClient.xml in the
 * application config directory, keyed by "ip:port". The getters load the file lazily on first use.
 * The root SCTP element supplies the default version and attributes, and each SCTP_SERVER element
 * supplies one per-server entry. Lookups for servers not listed fall back to those defaults.
 */
package cn.com.lanbemex.foundation.service.sctp;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SctpClientConfig
{
  /**
   * Starts at 1 and is replaced only by a valid sctpProtocol on the root element. Reloading does
   * not reset it, so a value from an earlier file persists.
   */
  private static byte DEFATUL_VERSION = 1;
  private static Map DEFAULT_PROPERTIES = new HashMap();
  private static Map serverVersion;
  private static Map serverProperties;
  public static String INITAIL_CONNECTION_NUMBER_PROPERTY = "initConnectionNum";

  public static String IP_PROPERTY = "ip";

  public static String PORT_PROPERTY = "port";

  public static synchronized void initail()
  {
    String filepath = AppEnv.getConfigFilePath() + "/SCTPClient.xml";
    initail(filepath);
  }

  public static synchronized void initail(String filepath)
  {
    // Both maps are replaced before the file check, so a missing file leaves them empty but
    // non-null, and the getters do not reload on every call.
    serverVersion = new HashMap();
    serverProperties = new HashMap();
    
    if (FileUtil.exists(filepath)) {
      LogMgr.debug(SctpClientConfig.class, 
        "存在文件[" + filepath + "],开始初始化SCTP通信协议相关信息...");
    }
    else {
      return;
    }
    String fileContext = FileUtil.readFile2(filepath);

    setDefaultProperty(fileContext);

    XmlNode[] serverNode = XmlUtil.getElementNodeList(fileContext, "SCTP_SERVER");
    if (serverNode != null)
      for (int i = 0; i < serverNode.length; i++)
        setServerCommunitProperty(serverNode[i]);
  }

  private static void setServerCommunitProperty(XmlNode serverNode)
  {
    String ip = serverNode.getAttribute("ip");
    String port = serverNode.getAttribute("port");
    String serverVerion = serverNode.getAttribute("sctpProtocol");
    if (CommunityHandlerFactory.isValidVersion(serverVerion)) {
      // The key joins the raw attribute strings, so it matches a lookup only if the XML port text
      // equals the int's decimal form; a port written "08080" never matches 8080.
      serverVersion.put(ip + ":" + port, new Byte(Byte.parseByte(serverVerion)));
      serverProperties.put(ip + ":" + port, serverNode.getAttributeMap());
    }
    else {
      LogMgr.debug(SctpClientConfig.class, "为默认服务器:'ip=" + ip + 
        ";port=" + port + "'设置的通信版本号无效，为了兼容将通信版本，强制设置为最高版本");
      // An invalid per-server version is stored as 1, while an invalid root version leaves the
      // default unchanged.
      serverVersion.put(ip + ":" + port, new Byte((byte) 1));
      serverProperties.put(ip + ":" + port, serverNode.getAttributeMap());
    }
  }

  private static void setDefaultProperty(String fileContext)
  {
    XmlNode root = XmlUtil.getFirstElementNode(fileContext, "SCTP");
    if (root == null) {
      return;
    }
    String version = root.getAttribute("sctpProtocol");
    if (CommunityHandlerFactory.isValidVersion(version))
      DEFATUL_VERSION = Byte.parseByte(version);
    else {
      LogMgr.error(SctpClientConfig.class, 
        "为默认服务器设置的通信版本号无效，为了兼容将通信版本设置为最高版");
    }
    DEFAULT_PROPERTIES = root.getAttributeMap();
  }

  public static byte getServerVersion(String IP, int port) {
    if (serverVersion == null)
      initail();
    if (serverVersion.get(IP + ":" + port) != null) {
      return Byte.parseByte(serverVersion.get(IP + ":" + port).toString());
    }
    return DEFATUL_VERSION;
  }

  public static Map getServerCommunitProperties(String IP, int port)
  {
    if (serverProperties == null)
      initail();
    if (serverProperties.get(IP + ":" + port) != null)
    {
      return (Map)serverProperties.get(IP + ":" + port);
    }
    return DEFAULT_PROPERTIES;
  }

  /**
   * Returns one String[3] of ip, port and initConnectionNum per configured server, in no fixed
   * order, with each item null when its attribute is absent; the root defaults are not included.
   */
  public static List getServerInitialProperty()
  {
    List ll = new ArrayList();

    if (serverProperties == null) {
      initail();
    }
    Iterator iterator = serverProperties.keySet().iterator();

    while (iterator.hasNext()) {
      String key = (String)iterator.next();
      Map peroperty = (Map)serverProperties.get(key);
      String[] items = new String[3];
      items[0] = ((String)peroperty.get(IP_PROPERTY));
      items[1] = ((String)peroperty.get(PORT_PROPERTY));
      items[2] = ((String)peroperty.get(INITAIL_CONNECTION_NUMBER_PROPERTY));
      ll.add(items);
    }
    return ll;
  }
}
