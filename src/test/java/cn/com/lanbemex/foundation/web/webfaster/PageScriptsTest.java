package cn.com.lanbemex.foundation.web.webfaster;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.webfaster.WebfasterScriptParser;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.htmlunit.ScriptException;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlCheckBoxInput;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.SilentJavaScriptErrorListener;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The framework's page scripts (javascriptservlet) as a browser runs them on the pages the program writes. */
public class PageScriptsTest {
    final List<String> alerts = new ArrayList<>();
    final List<String> scriptErrors = new ArrayList<>();
    WebClient browser;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
    }

    @Before
    public void openBrowser() {
        browser = new WebClient();
        browser.getOptions().setCssEnabled(false);
        // Script errors do not throw. The listener collects them and closeBrowser fails the test
        // if any were seen.
        browser.getOptions().setThrowExceptionOnScriptError(false);
        browser.setAlertHandler((page, message) -> alerts.add(message));
        // Every confirm is accepted, so delete goes ahead.
        browser.setConfirmHandler((page, message) -> true);
        browser.setJavaScriptErrorListener(new SilentJavaScriptErrorListener() {
            public void scriptException(HtmlPage page, ScriptException e) {
                scriptErrors.add(e.getMessage());
            }

            public void loadScriptError(HtmlPage page, URL url, Exception e) {
                scriptErrors.add(url + " " + e);
            }
        });
    }

    @After
    public void closeBrowser() {
        browser.close();
        // Runs after every test, so each page's scripts must run without an error.
        assertEquals(List.of(), scriptErrors);
    }

    /** the page, after checking that each of its scripts answers */
    HtmlPage open(String path) throws Exception {
        HtmlPage page = browser.getPage(TestApp.start() + path);
        // Every script src must answer 200. A leading slash is dropped before "/" is added, so
        // relative and absolute srcs are both fetched from the root.
        for (DomElement script : page.getElementsByTagName("script")) {
            String src = script.getAttribute("src");
            if (!src.isEmpty()) assertEquals(src, 200, TestApp.get("/" + src.replaceFirst("^/", "")).status);
        }
        return page;
    }

    static void sql(String sql) throws Exception {
        // Plain, unencrypted SQL through sqlLogic. The answer is not checked.
        TestApp.get("/ajaxservlet?logic-name=sqlLogic&database=main&sql=" + URLEncoder.encode(sql, "UTF-8"));
    }

    @Test
    public void crudPagesRefuseAnEmptyRequiredFieldSaveTheFilledFormAndDeleteFromTheList() throws Exception {
        // h1 is deleted before and, in finally, after, so a rerun or a failed step leaves the
        // table as it was.
        sql("delete from T_DEMO_USER where ID='h1'");
        try {
            HtmlPage add = open("/crudservlet?crudId=demoUser&crudAction=add");
            HtmlForm form = add.getFormByName("crudForm");
            form.getInputByName("savebtn").click();
            // One alert names both empty required fields.
            assertEquals(List.of("id不能为空!\nname不能为空!"), alerts);
            assertEquals("id", form.getInputByName("ID").getAttribute("title"));

            form.getInputByName("ID").type("h1");
            form.getInputByName("ID").type('\n');
            assertEquals("Enter goes on to the next field", form.getInputByName("NAME"), add.getFocusedElement());
            form.getInputByName("NAME").type("html");
            form.getInputByName("AGE").type("4a1");
            // The letter is dropped as it is typed: "4a1" gives "41".
            assertEquals("double refuses a letter", "41", form.getInputByName("AGE").getValue());
            form.getInputByName("savebtn").click();
            // Only the last alert is checked, since the earlier required-field alert is still in
            // the list.
            assertEquals("saved", alerts.get(alerts.size() - 1));

            HtmlForm modify = open("/crudservlet?crudId=demoUser&crudAction=modify&key=h1").getFormByName("crudForm");
            assertEquals("html", modify.getInputByName("NAME").getValue());
            assertEquals("41", modify.getInputByName("AGE").getValue());

            HtmlPage list = open("/crudservlet?crudId=demoUser&queryAction=execute&ID=h1");
            HtmlPage after = ((HtmlAnchor) list.getFirstByXPath("//a[@href='javascript:deleteOne(\"h1\")']")).click();
            // After delete the list reloads without the h1 row.
            assertEquals("deleted, the list comes again", List.of(), after.getByXPath("//input[@name='cbxValue']"));
        } finally {
            sql("delete from T_DEMO_USER where ID='h1'");
        }
    }

    @Test
    public void crudListSelectAllChecksEveryRow() throws Exception {
        HtmlPage list = open("/crudservlet?crudId=demoUser&queryAction=execute");
        HtmlCheckBoxInput all = list.getElementByName("cbxTitle");
        List<DomElement> rows = list.getElementsByName("cbxValue");
        // At least two rows are needed for unchecking one to mean something.
        assertTrue(rows.size() >= 2);
        all.click();
        for (DomElement row : rows) assertTrue(((HtmlCheckBoxInput) row).isChecked());
        rows.get(0).click();
        assertFalse("one row unchecked unchecks select-all", all.isChecked());
        rows.get(0).click();
        assertTrue(all.isChecked());
    }

    @Test
    public void fastQueryDoubleConditionRefusesAWrongKey() throws Exception {
        HtmlPage query = open("/fastqueryservlet?queryId=demoUser");
        HtmlInput age = query.getFormByName("queryForm").getInputByName("age");
        age.type("2a5x");
        assertEquals("25", age.getValue());
        HtmlPage result = query.getFormByName("queryForm").getInputByName("queryBtn").click();
        String ids = result.asNormalizedText();
        assertTrue(ids, ids.contains("u1") && !ids.contains("u2"));
    }

    @Test
    public void webfasterTagValidatesItsFormAndItsCalendarWritesTheDate() throws Exception {
        HtmlPage page = open("/webfaster_tag.jsp");
        HtmlForm form = page.getFormByName("userForm");
        // An invalid form is not submitted, so the same page comes back.
        assertSame(page, form.getInputByName("savebtn").click());
        assertEquals(List.of("姓名不能为空!"), alerts);

        form.getInputByName("birthday").click();
        ((HtmlElement) page.getFirstByXPath("//div[@id='jdlsCalendar']//td[text()='15']")).click();
        assertTrue(form.getInputByName("birthday").getValue(), form.getInputByName("birthday").getValue().matches("\\d{4}-\\d{2}-15"));
        assertNull("the calendar closes", page.getElementById("jdlsCalendar"));
        form.getInputByName("name").type("admin");
        assertNotSame("a valid form is submitted", page, form.getInputByName("savebtn").click());
        assertEquals(1, alerts.size());
    }

    @Test
    public void webfasterTreeWithADataURLNeedsNoDataElement() {
        // A tree with a dataURL fetches its data by GET through SendRequest.
        String js = WebfasterScriptParser.translateWebfasterScript("<webfaster:script type=\"control\"><event type=\"tree\" name=\"dept\" treeType=\"radio\" dataURL=\"/ajaxservlet?logic-name=dept_tree\"></event></webfaster:script>");
        assertTrue(js, js.contains("var dept_data=webfaster.SendRequest(\"/ajaxservlet?logic-name=dept_tree\",\"\",\"GET\");"));
    }
}
