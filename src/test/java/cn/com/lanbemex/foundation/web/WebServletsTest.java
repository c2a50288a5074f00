package cn.com.lanbemex.foundation.web;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.TestApp;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import jxl.Sheet;
import jxl.Workbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The CRUD and fast query tools and the web servlets as web.xml joins them, in the running program. */
public class WebServletsTest {
    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    static String form(String path, String... pairs) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            b.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return TestApp.post(path, "application/x-www-form-urlencoded", b.toString().getBytes("UTF-8")).body;
    }

    /** the encrypted SQL a CRUD page holds in its variable */
    static String pageSql(String page, String variable) {
        Matcher m = Pattern.compile("var " + variable + " = \"([^\"]*)\"").matcher(page);
        assertTrue(variable, m.find());
        return m.group(1);
    }

    /** what the CRUD pages' script posts to /ajaxservlet: the page's SQL and its values */
    static String runPageSql(String sql, String... values) throws Exception {
        StringBuilder x = new StringBuilder("<WEBFASTER-ACTION type=\"dao\" database=\"main\" sql=\"" + sql + "\">");
        for (String v : values) x.append("<FIELD>").append(v).append("</FIELD>");
        return form("/ajaxservlet", "WEBFASTER-ACTION", x.append("</WEBFASTER-ACTION>").toString());
    }

    /** the ids of the rows a list page shows */
    static List<String> ids(String page) {
        List<String> ids = new ArrayList<>();
        Matcher m = Pattern.compile("<tr class=\"List_tr\">(?:<td[^>]*><input[^>]*></td>)?<td nowrap >([^<]*)</td>").matcher(page);
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    @Test
    public void crudServletListsAddsEditsAndDeletesRowsOfItsTable() throws Exception {
        String list = TestApp.get("/crudservlet?crudId=demoUser&queryAction=execute").body;
        String delete = pageSql(list, "deleteSql");
        runPageSql(delete, "c9");
        assertTrue(ids(list).containsAll(List.of("u1", "u2")));

        String add = TestApp.get("/crudservlet?crudId=demoUser&crudAction=add").body;
        assertTrue(runPageSql(pageSql(add, "existsSql"), "c9").contains("NUM=&quot;0&quot;"));
        assertTrue(runPageSql(pageSql(add, "insertSql"), "c9", "crudnew", "41").contains("recordcount=&quot;1&quot;"));
        assertTrue(runPageSql(pageSql(add, "existsSql"), "c9").contains("NUM=&quot;1&quot;"));
        assertTrue(runPageSql("insert into T_DEMO_USER(ID) values(?)", "c8").contains("<error>你无法执行明文SQL</error>"));
        String ownSql = java.util.Base64.getEncoder().encodeToString("insert into T_DEMO_USER(ID) values(?)".getBytes());
        assertTrue(runPageSql(ownSql, "c8").contains("<error>你无法执行明文SQL</error>"));
        assertEquals(List.of("c9"), ids(TestApp.get("/crudservlet?crudId=demoUser&queryAction=execute&NAME=crudn").body));

        String modify = TestApp.get("/crudservlet?crudId=demoUser&crudAction=modify&key=c9").body;
        assertTrue(modify.contains("var crudAction = \"modify\", key = \"c9\";") && modify.contains("form.ID.readOnly=true;"));
        assertTrue(runPageSql(pageSql(modify, "updateSql"), "c9", "crudnew", "42", "c9").contains("recordcount=&quot;1&quot;"));
        assertTrue(runPageSql(pageSql(modify, "selectValueSql"), "c9").contains("AGE=&quot;42&quot;"));

        assertTrue(runPageSql(delete, "c9").contains("recordcount=&quot;1&quot;"));
        assertFalse(ids(TestApp.get("/crudservlet?crudId=demoUser&queryAction=execute").body).contains("c9"));
        assertTrue(TestApp.get("/crudservlet?crudId=nosuch").body.contains("crudId[nosuch]不存在!"));
        assertTrue(TestApp.get("/crudservlet").body.contains("清传递crudId参数!"));
    }

    @Test
    public void fastQueryServletRunsItsQueryWithConditionsAndPaging() throws Exception {
        assertEquals(List.of("u1"), ids(TestApp.get("/fastqueryservlet?queryId=demoUser&queryAction=execute&name=adm").body));
        String page = TestApp.get("/fastqueryservlet?queryId=demoUser&queryAction=execute").body;
        List<String> all = ids(page);
        assertTrue(all.toString(), all.containsAll(List.of("u1", "u2")));
        // the page's own row count request (computeRowCount), with its database and its sql
        Matcher count = Pattern.compile("var database = \"([^\"]*)\";\\s*var sql = \"([^\"]*)\";").matcher(page);
        assertTrue(page, count.find());
        String rows = TestApp.post("/tjjls.ajax", "application/x-www-form-urlencoded",
                ("logic-name=sqlLogic&crypt=true&database=" + count.group(1) + "&sql=" + count.group(2)).getBytes("UTF-8")).body;
        // read as the page does: queryresult's ROW, attribute ROWCOUNT_LHY
        String queryresult = xml(rows).getElementsByTagName("queryresult").item(0).getTextContent();
        Element row = (Element) xml(queryresult).getElementsByTagName("ROW").item(0);
        assertEquals(rows, String.valueOf(all.size()), row.getAttribute("ROWCOUNT_LHY"));
        String second = TestApp.get("/fastqueryservlet?queryId=demoUser&queryAction=execute&pageLines=1&pageId=2").body;
        assertEquals(List.of(all.get(1)), ids(second));
        assertTrue(second, second.contains("javascript:showSpecialPage(1,1);"));
        assertTrue(TestApp.get("/fastqueryservlet?queryId=demoUser&queryAction=execute&pageId=x").body.contains("传入的pageId参数[x]非法"));
        assertTrue(TestApp.get("/fastqueryservlet?queryId=nosuch").body.contains("queryId[nosuch]不存在!"));
    }

    static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    static TestApp.Answer upload(String directory, String overWrite, String name, String content) throws Exception {
        String b = "----lanbemexBoundary";
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"Directory\"\r\n\r\n" + directory + "\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"OverWrite\"\r\n\r\n" + overWrite + "\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"upFile\"; filename=\"" + name + "\"\r\nContent-Type: text/plain\r\n\r\n"
                + content + "\r\n--" + b + "--\r\n";
        return TestApp.post("/fileupdownservlet", "multipart/form-data; boundary=" + b, body.getBytes("ISO-8859-1"));
    }

    @Test
    public void fileUpDownServletUploadsListsDownloadsAndDeletesAFile() throws Exception {
        TestApp.get("/fileupdownservlet?action=delete&fileName=upload/t.txt");
        assertTrue(upload("upload/", "false", "t.txt", "hello upload").body.contains("文件上传成功!"));
        assertTrue(upload("upload/", "false", "t.txt", "again").body.contains("对不起,文件已经存在."));
        assertTrue(upload("../", "true", "t.txt", "out").body.contains("Security Error"));
        assertTrue(TestApp.get("/fileupdownservlet?action=list&fileName=upload").body.contains("t.txt"));
        assertEquals("hello upload", TestApp.get("/fileupdownservlet?action=download&fileName=upload/t.txt").body);
        assertTrue(TestApp.get("/fileupdownservlet?action=download&fileName=../pom.xml").body.contains("文件[../pom.xml]不存在!"));
        assertTrue(TestApp.get("/fileupdownservlet?action=delete&fileName=upload/t.txt").body.contains("删除成功!"));
    }

    @Test
    public void openFileServletSendsAConfigFileAndAlertsAMissingOne() throws Exception {
        TestApp.Answer a = TestApp.get("/openfileservlet?file=crud/CRUDDefinition.xml");
        assertEquals("APPLICATION/OCTET-STREAM", a.contentType);
        assertTrue(a.body.contains("<crud id=\"demoUser\""));
        assertTrue(TestApp.get("/openfileservlet?file=nosuch.txt").body.contains("nosuch.txt]不存在!\");"));
    }

    @Test
    public void jdlsReportServletFillsTheReportAndExportsItAsPdfAndHtmlWithItsImages() throws Exception {
        TestApp.Answer pdf = TestApp.get("/jdlsreportservlet?logic-name=user_report&type=pdf");
        assertEquals("application/pdf", pdf.contentType);
        assertTrue(pdf.body.startsWith("%PDF-"));
        String html = TestApp.get("/jdlsreportservlet?logic-name=user_report&type=html").body;
        assertTrue(html.contains("demo users") && html.contains("admin") && html.contains("guest"));
        Matcher img = Pattern.compile("report_image\\?image=([^\"]+)").matcher(html);
        assertTrue(img.find());
        assertEquals(30, ImageIO.read(new ByteArrayInputStream(TestApp.get("/report_image?image=" + img.group(1)).bytes)).getWidth());
        assertTrue(TestApp.get("/jdlsreportservlet?logic-name=user_report&type=doc").body.contains("错误的打印输出类型(doc)"));
        assertTrue(TestApp.get("/jdlsreportservlet?logic-name=nosuch&type=pdf").body.contains("系统找不到LOGIC[nosuch]!"));
    }

    @Test
    public void showImageServletAnswersAVerifyCodeImage() throws Exception {
        TestApp.Answer a = TestApp.get("/showimageservlet");
        assertEquals("image/jpeg", a.contentType);
        assertEquals(36, ImageIO.read(new ByteArrayInputStream(a.bytes)).getWidth());
    }

    @Test
    public void buildExcelFileServletTurnsThePostedTableIntoAWorkbook() throws Exception {
        TestApp.Answer a = TestApp.post("/buildexcelfileservlet", "application/x-www-form-urlencoded", ("strRows=3&content="
                + URLEncoder.encode("<!-- ks --><TABLE><TR><TD colSpan=2>Title</TD></TR><TR><TD>name</TD><TD>age</TD></TR>"
                + "<TR><TD>admin</TD><TD>30</TD></TR></TABLE><!-- js -->", "GBK")).getBytes("GBK"));
        assertTrue(a.contentType.startsWith("application/vnd.ms-excel"));
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(a.bytes)).getSheet(0);
        assertEquals("Title", sheet.getCell(0, 0).getContents());
        assertEquals("age", sheet.getCell(1, 1).getContents());
        assertEquals("admin", sheet.getCell(0, 2).getContents());

        // no strRows, and a second row of one cell
        a = TestApp.post("/buildexcelfileservlet", "application/x-www-form-urlencoded", ("content="
                + URLEncoder.encode("<!-- ks --><TABLE><TR><TD>Title</TD><TD>2026</TD></TR><TR><TD>name</TD></TR></TABLE><!-- js -->", "GBK")).getBytes("GBK"));
        assertTrue(a.toString(), a.bytes.length > 0);
        sheet = Workbook.getWorkbook(new ByteArrayInputStream(a.bytes)).getSheet(0);
        assertEquals("2026", sheet.getCell(1, 0).getContents());
        assertEquals("name", sheet.getCell(0, 1).getContents());
    }

    @Test
    public void xlsServletFillsItsTemplateWithTheRowsTheUsersPageQueried() throws Exception {
        TestApp.Answer a = TestApp.get("/users_xls.jsp?name=adm");
        assertTrue(a.contentType.startsWith("application/vnd.ms-excel"));
        assertTrue(a.body, a.body.contains("<tr><td>u1</td><td>admin</td><td>30</td></tr>") && !a.body.contains("guest") && !a.body.contains("$0$"));
        assertEquals(404, TestApp.get("/users_xls.jsp?xlsfile=../../pom.xml").status);
    }

    /** the text of a PDF's Flate-compressed content streams */
    static String pdfText(byte[] pdf) throws Exception {
        StringBuilder text = new StringBuilder();
        Matcher m = Pattern.compile("/FlateDecode\\s*>>\\s*stream\\r?\\n").matcher(new String(pdf, "ISO-8859-1"));
        while (m.find()) {
            Inflater inflater = new Inflater();
            inflater.setInput(pdf, m.end(), pdf.length - m.end());
            byte[] buf = new byte[65536];
            text.append(new String(buf, 0, inflater.inflate(buf), "ISO-8859-1"));
        }
        return text.toString();
    }

    @Test
    public void pdfServletPrintsTheXmlTheUsersPageQueriedAndAnswersTheErrorPageWithoutIt() throws Exception {
        TestApp.Answer a = TestApp.get("/users_pdf.jsp?name=adm");
        assertEquals("application/pdf", a.contentType);
        String text = pdfText(a.bytes);
        assertTrue(text, text.contains("[(users:) -278.0 (1) ] TJ") && text.contains("(admin)") && !text.contains("(guest)"));
        assertTrue(TestApp.get("/users_pdf.jsp?min_age=abc").body.contains("<h1>生成PDF时出现错误</h1>"));
    }

    @Test
    public void testServletAnswersTheEscapedRequestUriAndTheWebfasterMap() throws Exception {
        String body = TestApp.get("/testservlet/a'b").body;
        assertTrue(body, body.contains("RequestURI::/testservlet/a&#39;b"));
        assertTrue(body, body.contains("WebfasterConfigManager@"));
    }

    @Test
    public void searchEngineSendsTheSearchToTheEngineAndRefusesAMissingString() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.start() + "/searchengine?searchString=a+b&searchEngine=Google&numResults=20").openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        assertEquals("http://www.google.com/search?q=a+b&num=20", c.getHeaderField("Location"));
        assertEquals(404, TestApp.get("/searchengine?searchEngine=Google").status);
    }
}
