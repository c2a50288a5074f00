/*
 * Keeps a list of monitor servers, keyed by address with a name and description, both in a static
 * in-memory map and in the monitorservers.xml file. The map is filled once from the file when the
 * class loads; getAllMonitorServer reads only the map, while update and delete change the map and
 * then rewrite the file. Every read and write resolves the file path again through
 * getMonitorFilePath, and a missing file is created with an empty servers root.
 */
package cn.com.lanbemex.foundation.monitor.server;

import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jaxen.SimpleVariableContext;

public class MonitorServerPersist {

    private static final String MONITOR_SERVER_FILE = "monitorservers.xml";

    private static SAXReader reader = new SAXReader();

    /**
     * Each value is a map with keys address, name and des; name and des are absent when the
     * element lacks them.
     */
    private static Map allServers = new HashMap();

    private static final Log log = LogFactory.getLog(MonitorServerPersist.class);

    static {
        try {
            // 禁止DOCTYPE声明，防止外部实体注入
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception exp) {
            log.warn("Could not disable DOCTYPE declarations", exp);
        }

        try {
            Document document = readerDocument();
            Element element = document.getRootElement();

            for (Iterator iterator = element.elements().iterator(); iterator.hasNext();) {

                Element server = (Element) iterator.next();
                Map item = new HashMap();
                item.put("address", server.attributeValue("address"));
                if (server.element("name") != null) item.put("name", server.element("name").getData());
                if (server.element("des") != null) item.put("des", server.element("des").getData());
                // A later element with the same address replaces an earlier one in the map.
                allServers.put(server.attributeValue("address"), item);
            }

        } catch (Exception exp) {
            log.error("初始化监控数据时出错，错误信息是:", exp);
        }

    }


    private static String getMonitorFilePath() {
        String filePath = null;
        // A local config path wins outright; otherwise the application directory is used if the
        // file exists there, then the config directory, and if neither has it the application
        // directory is returned so a new file is created there.
        if (AppEnv.getLocalConfigFilePath() == null) {
            filePath = AppEnv.getAppFilePath() + MONITOR_SERVER_FILE;
            if (!new File(filePath).exists()) {
                filePath = AppEnv.getConfigFilePath() + MONITOR_SERVER_FILE;
                if (!new File(filePath).exists())
                    filePath = AppEnv.getAppFilePath() + MONITOR_SERVER_FILE;
            }

        } else
            filePath = AppEnv.getLocalConfigFilePath() + MONITOR_SERVER_FILE;

        return filePath;

    }


    public static List getAllMonitorServer() throws IOException, DocumentException {

        // A new list is returned, but its element maps are the cached ones themselves.
        return new ArrayList(allServers.values());

    }


    public static void deleteMonitorServer(String address) throws IOException, DocumentException {
        if (allServers.containsKey(address)) {
            allServers.remove(address);
        }

        Document document = readerDocument();
        Element element = document.getRootElement();

        // Only the first element with a matching address is removed; the file is rewritten even
        // when none matched.
        for (Iterator iterator = element.elements().iterator(); iterator.hasNext();) {

            Element server = (Element) iterator.next();
            if (address.equals(server.attributeValue("address"))) {
                server.detach();
                break;
            }
        }

        writeDocumentToFile(document);
    }


    public static void updateMonitorServer(String name, String des, String address) throws IOException, DocumentException {
        if (allServers.containsKey(address)) {
            Map item = (Map) allServers.get(address);
            // Both fields count as unchanged when equal or both null; only then is the file left
            // alone.
            if ((name != null && name.equals(item.get("name")) || name == null && item.get("name") == null)
                    && (des != null && des.equals(item.get("des")) || des == null && item.get("des") == null))
                return; // 没有变化，则不更新
        }
        // 更新内存中的缓存数据
        Map item = new HashMap();
        item.put("address", address);
        item.put("name", name);
        item.put("des", des);
        allServers.put(address, item);

        Document document = readerDocument();
        // The address is bound as an XPath variable rather than joined into the expression, so
        // quote characters in it are not parsed as XPath.
        XPath xpath = DocumentHelper.createXPath("/servers/server[@address=$address]");
        SimpleVariableContext variables = new SimpleVariableContext();
        variables.setVariableValue("address", address);
        xpath.setVariableContext(variables);
        Element server = (Element) xpath.selectSingleNode(document);
        if (server != null) { // 删除旧的节点
            // deleteMonitorServer also removes the cache entry and rewrites the file, so the item
            // is put back and the document is read again below before appending.
            deleteMonitorServer(address);
            allServers.put(address, item);
        }

        document = readerDocument();
        server = DocumentFactory.getInstance().createElement("server");
        server.addAttribute("address", address);
        // A null name or description is written as empty CDATA, so after the next class load the
        // map holds "" where it held null, and the no-change check then sees a difference.
        server.addElement("name").addCDATA(name == null ? "" : name);
        server.addElement("des").addCDATA(des == null ? "" : des);

        document.getRootElement().add(server);
        writeDocumentToFile(document);

    }


    private static void writeDocumentToFile(Document document) throws IOException {
        String filePath = getMonitorFilePath();
        File file = new File(filePath);

        Writer out = null;

        try {
            out = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
            XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
            writer.write(document);
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                throw e;
            }
        }
    }


    private static Document readerDocument() throws IOException, DocumentException {
        String filePath = getMonitorFilePath();
        File file = new File(filePath);

        Document document = null;

        if (file.exists()) {

            InputStreamReader ins = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
            java.io.BufferedReader bufreader = new BufferedReader(ins);
            try {
                document = reader.read(bufreader);
            } finally {
                bufreader.close();
            }

        } else {
            // A missing file is written at once with just an empty servers root, so the caller
            // gets a document with a root element.
            Document doc = DocumentFactory.getInstance().createDocument();
            doc.addElement("servers");
            writeDocumentToFile(doc);
            document = doc;

        }

        return document;

    }
}
