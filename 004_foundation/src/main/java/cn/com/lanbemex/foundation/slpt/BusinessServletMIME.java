/*
 * Receives multipart (MIME) POST uploads and runs each as a command. Form fields and the first
 * uploaded file are parsed with SmartUpload into a map. The command named by action_code is built
 * by CommandFactory and run by CommandExecutor. The reply is a GBK-declared XML document.
 * getOutParamList fills its header fields from the command's output map, applying defaults and
 * fixed-width padding. The output's data bytes are Base64-encoded inside the data element. Unlike
 * BusinessServlet, init loads no command configuration and no minimum body length is checked.
 */
package cn.com.lanbemex.foundation.slpt;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.util.Base64;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import com.jspsmart.upload.File;
import com.jspsmart.upload.SmartUpload;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * @descs
 *         业务servlet，接收的是MIME格式，具有入口的作用
 */
public class BusinessServletMIME extends HttpServlet {

    private static final String CONTENT_TYPE = "text/html; charset=GBK";
    private static String CommandConfig = "CommandConfig.xml";
    /**
     * Single log4j logger shared by every instance of this servlet.
     */
    private static Logger log = Logger.getLogger(BusinessServletMIME.class.getName());

    public void init() throws ServletException {
        log.debug("BusinessServletMIME服务启动,开始监听...");
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        log.debug(new StringBuffer().append("====BusinessServletMIME成功收到用户[")
                                    .append(request.getRemoteAddr())
                                    .append("]的GET请求，本次交易结束!")
                                    .toString());
    }

    /**
     * Reads exactly len bytes in chunks of at most 8192, throwing EOFException with the progress
     * if the stream ends first.
     */
    private byte[] readFromStream(InputStream is, int len) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, 8192));
        byte[] buffer = new byte[8192];
        int has_read = 0;
        while (has_read < len) {
            int i = is.read(buffer, 0, Math.min(buffer.length, len - has_read));
            if (i == -1) {
                throw new EOFException("Unexpected end of stream after " + has_read + " of " + len + " bytes");
            }
            bos.write(buffer, 0, i);
            has_read += i;
        }
        return bos.toByteArray();
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Set at the start so it is in place before any write to the output stream.
        response.setContentType(CONTENT_TYPE);
        log.debug("*******************************************");
        log.debug(new StringBuffer().append("====BusinessServletMIME成功收到用户[")
                                    .append(request.getRemoteAddr())
                                    .append("]的POST请求，正在读取用户数据...")
                                    .toString());

        String taxId = request.getHeader("TaxId");
        String version = request.getHeader("Version");

        // Filled from form fields and the uploaded file; if parsing fails part-way it keeps
        // whatever was added so far.
        HashMap inputMap = new HashMap();

        try {
            SmartUpload mySmartUpload = new SmartUpload();
            mySmartUpload.initialize(getServletConfig(), request, response);
            // Limits each uploaded file to 20,000,000 bytes, a limit SmartUpload checks during
            // upload(); a breach ends up in the catch below.
            mySmartUpload.setMaxFileSize(20000000);
            mySmartUpload.upload();
            // SmartUpload's own request wrapper is used because the container's parameter map is
            // not filled for multipart bodies.
            Enumeration enu = mySmartUpload.getRequest().getParameterNames();

            while (enu.hasMoreElements()) {
                String key = (String) enu.nextElement();
                String value = mySmartUpload.getRequest().getParameter(key);
                // Field names are lowercased, so a form field "Action_Code" is found later under
                // "action_code".
                inputMap.put(key.toLowerCase(), value);
            }

            // Only the first file slot is read; when that part has no file, data is stored as null
            // so the key is still present.
            File myFile = mySmartUpload.getFiles().getFile(0);
            if (!myFile.isMissing()) {
                byte[] b = new byte[myFile.getSize()];

                // Copies the file one byte at a time because the library exposes upload content by
                // index.
                for (int i = 0; i < b.length; i++) {
                    b[i] = myFile.getBinaryData(i);
                }
                inputMap.put("data", b);
            } else {
                inputMap.put("data", null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        inputMap.put("requestDispatcher", "servlet");

        HashMap outPutMap = null;
        BaseCommand responseCommand = null;
        try {
            log.debug("正在创建COMMAND对象...");
            BaseCommand requestCommand = CommandFactory.getInstance().getCommand(
                    (String) inputMap.get("action_code"),
                    inputMap
            );
            log.debug("创建成功,正在将COMMAND提交后台RECEIVER执行...");
            responseCommand = CommandExecutor.getInstance().executeCom(requestCommand);
            log.debug("COMMAND执行结束,成功收到后台RECEIVER执行结果!");
            outPutMap = responseCommand.getClientCommand().getOutPutDataMap();
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error(new StringBuffer().append("执行Action[").append(inputMap.get("action_code")).append("]出错！").append(
                    ex.getMessage()).toString());
            // On command failure an empty map is used so a reply is still built, made entirely of
            // getOutParamList defaults such as sender "unknown" and action_code "9999".
            outPutMap = new HashMap();
        }

        byte[] result = null;
        // Reached only when the command returned a null output map; the method then writes
        // nothing.
        if (outPutMap == null) {
            return;
        }

        //获取返回数据
        ArrayList paramList = getOutParamList(outPutMap);
        // Indexes 0 to 6 are the header strings in the order getOutParamList adds them, and index
        // 7 holds the raw data bytes; null entries become empty strings.
        String resSender = paramList.get(0) == null ? "" : (String) paramList.get(0);
        String resActioncode = paramList.get(1) == null ? "" : (String) paramList.get(1);
        String resHasbody = paramList.get(2) == null ? "" : (String) paramList.get(2);
        String resIscrypt = paramList.get(3) == null ? "" : (String) paramList.get(3);
        String resIscompress = paramList.get(4) == null ? "" : (String) paramList.get(4);
        String resReserve = paramList.get(5) == null ? "" : (String) paramList.get(5);
        String resCreatedate = paramList.get(6) == null ? "" : (String) paramList.get(6);
        byte[] resData = (byte[]) (byte[]) paramList.get(7);

        StringBuffer resBuf = new StringBuffer();
        // Encoding declared as GBK to match CONTENT_TYPE; each element is written in the same
        // order as the request header fields.
        resBuf.append("<?xml version=\"1.0\" encoding=\"GBK\" ?> ");
        resBuf.append("<root>");
        resBuf.append(new StringBuffer().append("<sender>").append(resSender).append("</sender>").toString());
        resBuf.append(new StringBuffer().append("<action_code>").append(resActioncode).append("</action_code>").toString());
        resBuf.append(new StringBuffer().append("<has_body>").append(resHasbody).append("</has_body>").toString());
        resBuf.append(new StringBuffer().append("<is_crypt>").append(resIscrypt).append("</is_crypt>").toString());
        resBuf.append(new StringBuffer().append("<is_compress>")
                                    .append(resIscompress)
                                    .append("</is_compress>")
                                    .toString());
        resBuf.append(new StringBuffer().append("<reserve>").append(resReserve).append("</reserve>").toString());
        resBuf.append(new StringBuffer().append("<create_date>").append(resCreatedate).append("</create_date>").toString());
        resBuf.append("<data>");
        // file1 ends with the opening data tag; the encoded bytes go between it and file2 so the
        // payload sits inside the data element.
        String file1 = resBuf.toString();
        //对返回数据进行Base64编码
        resData = Base64.encode(resData);
        String file2 = "</data></root>";

        // Initial capacity is the exact combined length of the three pieces written below.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(
                file1.getBytes().length + resData.length + file2.getBytes().length
        );
        bos.write(file1.getBytes());
        bos.write(resData);
        bos.write(file2.getBytes());
        result = bos.toByteArray();

        if (result != null) {
            response.getOutputStream().write(result);
        }

        log.debug("本次交易结束!\n****************************************************");
    }

    public void destroy() {
        log.debug("服务退出!");
    }

    /**
     * Builds the eight reply values in a fixed order from the map, falling back to defaults:
     * sender "unknown", action_code "9999", has_body "0", is_crypt "1", is_compress "1", reserve
     * "" and create_date from SysUtil.getSysDate. sender, action_code, reserve and create_date are
     * right-padded with spaces to widths 22, 4, 27 and 8, so action_code "12" becomes "12  ".
     * doPost reads the list back by these same positions.
     */
    private ArrayList getOutParamList(HashMap map) {
        ArrayList rtnList = new ArrayList();

        String sender = StringUtil.padRightSpace((String) SysUtil.getObjectFromHashMap(map, "sender", "unknown"), 22);
        String actionCode = StringUtil.padRightSpace(
                (String) SysUtil.getObjectFromHashMap(map, "action_code", "9999"),
                4
        );
        String has_body = (String) SysUtil.getObjectFromHashMap(map, "has_body", "0");
        String is_crypt = (String) SysUtil.getObjectFromHashMap(map, "is_crypt", "1");
        String is_compress = (String) SysUtil.getObjectFromHashMap(map, "is_compress", "1");
        String reserve = StringUtil.padRightSpace((String) SysUtil.getObjectFromHashMap(map, "reserve", ""), 27);
        String create_date = StringUtil.padRightSpace(
                (String) SysUtil.getObjectFromHashMap(map, "create_date", SysUtil.getSysDate()),
                8
        );
        // Kept as raw bytes and may be null; no default is supplied for data.
        byte[] data = (byte[]) (byte[]) map.get("data");
        rtnList.add(sender);
        rtnList.add(actionCode);
        rtnList.add(has_body);
        rtnList.add(is_crypt);
        rtnList.add(is_compress);
        rtnList.add(reserve);
        rtnList.add(create_date);
        rtnList.add(data);
        return rtnList;
    }
}
