package cn.com.lanbemex.foundation.slpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.security.SecurityResult;
import cn.com.lanbemex.foundation.util.SysUtil;

import jdlsca.CaServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SLPT requests posted to /slpt as web.xml joins it: ProtocolFilter forwards by the TaxId header to
 * BusinessServlet or BusinessServletMIME, the command of CommandConfig.xml runs BusinessReceiver, and
 * the action chain of ActionConfig.xml (ParseRequestExecutor, HeadXmlBuilderExecutor,
 * BuildupResponseExecutor) builds the answer. Action 1002 is answered encrypted (EncryptActionList)
 * through the CA stand-in at CaServerIP/CaServerPort of AppConfig.xml.
 */
public class SlptServletTest {
    /**
     * The same number is the NSRSBH inside SBXX and is expected back in every answer head.
     */
    private static final String SENDER = "310101000000001";
    /**
     * The text is declared GBK but posted as UTF-8; it is all ASCII, so both encodings give the
     * same bytes.
     */
    private static final String SBXX = "<?xml version=\"1.0\" encoding=\"GBK\"?><SBXX><NSRSBH>310101000000001</NSRSBH><YNSE>100.50</YNSE></SBXX>";
    private static CaServer ca;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
        ca = new CaServer("127.0.0.1", 17103, "12345").start();
    }

    @AfterClass
    public static void stop() throws Exception {
        ca.stop();
    }

    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Closing the zip stream writes the central directory; the bytes are read only after that.
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content);
        }
        return b.toByteArray();
    }

    /** the files of a zipped answer body, by name, as the GBK text that their XML declares */
    private static HashMap<String, String> unzip(byte[] data) throws Exception {
        HashMap<String, String> files = new HashMap<>();
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                files.put(e.getName(), new String(z.readAllBytes(), "GBK"));
            }
        }
        return files;
    }

    /** posts one SLPT packet (64-byte header, then the body) and splits the answer the same way */
    private static HashMap send(String action, String crypt, String compress, String reserve, byte[] data) throws Exception {
        HashMap request = new HashMap();
        request.put("sender", SENDER);
        request.put("action_code", action);
        request.put("has_body", "1");
        request.put("is_crypt", crypt);
        request.put("is_compress", compress);
        request.put("reserve", reserve);
        request.put("create_date", "20261212");
        request.put("data", data);
        TestApp.Answer a = TestApp.post("/slpt", "application/octet-stream", SysUtil.hashMapToBytes(request));
        assertEquals(200, a.status);
        return SysUtil.bytesToHashMap(a.bytes);
    }

    @Test(timeout = 60000)
    public void requestRunsTheActionChain() throws Exception {
        // is_compress 1, so the body is a zip holding the file.
        HashMap answer = send("1001", "0", "1", "", zip("SBXX.xml", SBXX.getBytes(StandardCharsets.UTF_8)));
        assertEquals("7000", answer.get("action_code"));
        assertEquals("0", answer.get("is_crypt"));
        String head = unzip((byte[]) answer.get("data")).get("SB_HEAD.xml");
        // QQID starts with sender_action_ and varies after that, so only the prefix is checked.
        assertTrue(head, head.contains("<TBXX><NSRSBH>" + SENDER + "</NSRSBH><QQID>" + SENDER + "_1001_"));
        // A successful answer has no GGCW element; the error answers carry one, with a code.
        assertTrue(head, !head.contains("<GGCW>"));
    }

    @Test(timeout = 60000)
    public void encryptedRequestAndAnswerThroughTheCa() throws Exception {
        JdlsCAInvoker client = JdlsCAInvoker.getInstance("127.0.0.1", 17103);
        // The request is sealed before posting with is_crypt 1, and the answer is opened with the
        // same sender and "default".
        SecurityResult sealed = client.encrypt(SENDER, "default", zip("SBXX.xml", SBXX.getBytes(StandardCharsets.UTF_8)));
        assertTrue(sealed.getResultMsg(), sealed.isSuccess());
        HashMap answer = send("1002", "1", "1", "", sealed.getOutData());
        assertEquals("7000", answer.get("action_code"));
        assertEquals("1", answer.get("is_crypt"));
        SecurityResult opened = client.decrypt(SENDER, "default", (byte[]) answer.get("data"));
        assertTrue(opened.getResultMsg(), opened.isSuccess());
        assertTrue(unzip(opened.getOutData()).get("SB_HEAD.xml").contains("<QQID>" + SENDER + "_1002_"));
    }

    @Test(timeout = 60000)
    public void multipartRequestGoesToTheMimeServlet() throws Exception {
        String boundary = "slptboundary";
        StringBuilder form = new StringBuilder();
        String[][] fields = {{"sender", SENDER}, {"action_code", "1001"}, {"has_body", "1"}, {"is_crypt", "0"},
                {"is_compress", "0"}, {"reserve", "SBXX.xml"}, {"create_date", "20261212"}};
        for (String[] f : fields) {
            form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
                    .append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"data\"; filename=\"SBXX.xml\"\r\n")
                .append("Content-Type: text/xml\r\n\r\n").append(SBXX).append("\r\n--").append(boundary).append("--\r\n");
        String answer = postMime(form.toString().getBytes(StandardCharsets.UTF_8), "multipart/form-data; boundary=" + boundary);
        assertTrue(answer, answer.contains("<action_code>7000</action_code>"));
        // The data element holds Base64 of a zip; 6 is the length of "<data>".
        String data = answer.substring(answer.indexOf("<data>") + 6, answer.indexOf("</data>"));
        assertTrue(unzip(Base64.getDecoder().decode(data)).get("SB_HEAD.xml").contains("<QQID>" + SENDER + "_1001_"));
    }

    /** POST /slpt with the TaxId header 06; the answer's text */
    private static String postMime(byte[] body, String contentType) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(TestApp.start() + "/slpt").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        // TaxId 06 sends the request to BusinessServletMIME instead of BusinessServlet.
        c.setRequestProperty("TaxId", "06");
        c.getOutputStream().write(body);
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test(timeout = 60000)
    public void malformedRequestsGetTheProtocolError() throws Exception {
        // Declared compressed but not a zip: error 9002.
        HashMap notZip = send("1001", "0", "1", "", "not a zip".getBytes(StandardCharsets.UTF_8));
        assertEquals("8001", notZip.get("action_code"));
        assertTrue(unzip((byte[]) notZip.get("data")).get("SB_HEAD.xml").contains("<GGCWDM>9002</GGCWDM><GGCWXX>数据解压缩失败!</GGCWXX>"));

        // 300 zero bytes are not sealed data: error 9001.
        HashMap notSealed = send("1002", "1", "1", "", new byte[300]);
        assertEquals("8001", notSealed.get("action_code"));
        assertEquals("0", notSealed.get("is_crypt")); // the error answer stays readable
        assertTrue(unzip((byte[]) notSealed.get("data")).get("SB_HEAD.xml").contains("<GGCWDM>9001</GGCWDM><GGCWXX>数据解密失败["));

        // A reserve name that climbs out of the request directory is refused with 9999.
        HashMap outside = send("1001", "0", "0", "../../SBXX.xml", SBXX.getBytes(StandardCharsets.UTF_8));
        assertEquals("8001", outside.get("action_code"));
        assertTrue(unzip((byte[]) outside.get("data")).get("SB_HEAD.xml").contains("<GGCWDM>9999</GGCWDM><GGCWXX>不明错误[请求文件名不在请求目录内!]!"));

        // 15 digits plus " 1001" make 20 bytes, well short of the 64-byte header.
        TestApp.Answer shortPacket = TestApp.post("/slpt", "application/octet-stream", (SENDER + " 1001").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, shortPacket.status);
        assertEquals(0, shortPacket.bytes.length); // fewer than 64 bytes: refused without an answer
    }
}
