package cn.com.lanbemex.foundation.web;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.http.HttpSession;
import jxl.Sheet;
import jxl.Workbook;
import org.junit.Test;

/** The web servlets and filters as web.xml declares them, over a fake container. */
public class WebServletsTest {

    static WebFakes.Answer call(String servlet, String method, String uri, Map<String, String> params, HttpSession session) throws Exception {
        WebFakes.Answer ans = new WebFakes.Answer();
        WebFakes.servlet(servlet).service(WebFakes.request(method, uri, params, session), WebFakes.response(ans));
        return ans;
    }

    @Test
    public void showImageServletAnswersAJpegOfTheCodeKeptInTheSession() throws Exception {
        HttpSession session = WebFakes.session();
        WebFakes.Answer ans = call("ShowImageServlet", "GET", "/showimageservlet", new HashMap<>(), session);
        assertEquals("image/jpeg", ans.contentType);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(ans.bytes.toByteArray()));
        assertEquals(36, img.getWidth());
        assertTrue(((String) session.getAttribute("VERIFYCODE")).matches("\\d{4}"));
    }

    @Test
    public void reportImageServletServesTheReportsImageFromTheSession() throws Exception {
        HttpSession session = WebFakes.session();
        Map<String, byte[]> images = new HashMap<>();
        images.put("img_0", new byte[]{1, 2, 3});
        session.setAttribute("IMAGES_MAP", images);
        Map<String, String> p = new HashMap<>();
        p.put("image", "img_0");
        assertArrayEquals(new byte[]{1, 2, 3}, call("ReportImageServlet", "GET", "/report_image", p, session).bytes.toByteArray());
    }

    @Test
    public void buildExcelFileServletTurnsTheTableIntoAWorkbook() throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("strRows", "3");
        p.put("content", "<!-- ks --><TABLE><TR><TD colSpan=2>Title</TD></TR><TR><TD>name</TD><TD>age</TD></TR>"
                + "<TR><TD>admin</TD><TD>30</TD></TR></TABLE><!-- js -->");
        WebFakes.Answer ans = call("BuildExcelFileServlet", "POST", "/buildexcelfileservlet", p, WebFakes.session());
        assertTrue(ans.contentType.startsWith("application/vnd.ms-excel"));
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(ans.bytes.toByteArray())).getSheet(0);
        assertEquals("Title", sheet.getCell(0, 0).getContents());
        assertEquals("age", sheet.getCell(1, 1).getContents());
        assertEquals("admin", sheet.getCell(0, 2).getContents());
    }

    @Test
    public void searchEngineRedirectsToTheEngineAndRefusesAMissingSearchString() throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("searchString", "a b");
        p.put("searchEngine", "Google");
        WebFakes.Answer ans = call("SearchEngine", "GET", "/searchengine", p, WebFakes.session());
        assertEquals("http://www.google.com/search?q=a+b&num=10", ans.redirect);
        p.remove("searchString");
        assertEquals(404, call("SearchEngine", "GET", "/searchengine", p, WebFakes.session()).status);
    }

    static boolean[] passed = new boolean[1];

    static WebFakes.Answer filter(String name, String uri, HttpSession session) throws Exception {
        Filter f = WebFakes.filter(name);
        WebFakes.Answer ans = new WebFakes.Answer();
        passed[0] = false;
        FilterChain chain = (req, res) -> passed[0] = true;
        f.doFilter(WebFakes.request("GET", uri, new HashMap<>(), session), WebFakes.response(ans), chain);
        return ans;
    }

    @Test
    public void qxkzFilterLetsASignedInUserThroughAndSendsOthersToTheLoginPage() throws Exception {
        HttpSession session = WebFakes.session();
        WebFakes.FORWARDED.clear();
        filter("QxkzFilter", "/secure/page.html", session);
        assertFalse(passed[0]);
        assertEquals("/login.html", WebFakes.FORWARDED.get(0));
        session.setAttribute("USERNAME", "admin");
        filter("QxkzFilter", "/secure/page.html", session);
        assertTrue(passed[0]);
    }

    @Test
    public void responseHeaderFilterSetsItsHeaders() throws Exception {
        WebFakes.Answer ans = filter("ResponseHeaderFilter", "/demo/user.webfaster", WebFakes.session());
        assertTrue(passed[0]);
        assertEquals("no-cache", ans.headers.get("Cache-Control"));
    }
}
