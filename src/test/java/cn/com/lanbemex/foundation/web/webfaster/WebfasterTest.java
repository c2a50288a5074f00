package cn.com.lanbemex.foundation.web.webfaster;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.action.ActionControler;
import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.action.TestVO;
import cn.com.lanbemex.foundation.developtool.WebfasterTool;
import cn.com.lanbemex.foundation.webfaster.JSDisturber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** Webfaster actions, the Ajax/JSON/script servlets, the filters, the action engine and the command-line tools, in the running program. */
public class WebfasterTest {
    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    @Test
    public void commandActionRunsItsLogicAndAnswersThroughItsForward() throws Exception {
        assertTrue(TestApp.get("/demo/user.webfaster?id=u1").body.contains("id:u1 name:admin rows:1 error:<"));
        assertTrue(TestApp.get("/demo/none.webfaster").body.contains("非法请求URL[/demo/none.webfaster],系统拒绝处理!"));
    }

    @Test
    public void soaActionHandsItsInputToTheServiceAndAnswersTheRefusalOnItsFailPage() throws Exception {
        String body = TestApp.get("/demo/soa.webfaster").body;
        assertTrue(body, body.contains("error:99999987服务构件[ID:app.echo"));
        assertTrue(body, body.contains("参数[id:name,name:名称]的值不能为空!"));
    }

    @Test
    public void ajaxAndJsonServletsAnswerTheLogicsData() throws Exception {
        String xml = TestApp.get("/ajaxservlet?logic-name=user_get&id=u1").body;
        assertTrue(xml, xml.contains("<error>0</error>") && xml.contains("[[u1, admin, admin, 30, seed]]</user>"));
        String json = TestApp.get("/jsonservlet?logic-name=user_get&id=u2").body;
        assertTrue(json, json.startsWith("{") && json.contains("\"error\" : \"0\"") && json.contains("[[u2, guest, guest, 20, seed]]"));
        assertTrue(TestApp.get("/ajaxservlet?logic-name=nosuch").body.contains("<error>系统找不到LOGIC[nosuch]!</error>"));
    }

    @Test
    public void javascriptServletServesTheScriptJSDisturberWrote() throws Exception {
        File src = new File("target/js-src/page.js");
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), "// add two numbers\nfunction add(first, second) {\n  var total = first + second; /* sum */\n  return total;\n}\n".getBytes("GBK"));
        File js = new File("target/test-classes/cn/com/lanbemex/foundation/webfaster/js");
        js.mkdirs();
        JSDisturber.main(new String[]{src.getPath(), "-e", "-i", "2", "-f", "-d", js.getPath()});
        String script = TestApp.get("/javascriptservlet?fileName=page.js").body;
        assertTrue(script, script.contains("function add(") && script.contains("return "));
        assertFalse(script, script.contains("add two numbers") || script.contains("sum") || script.contains("first") || script.contains("total"));
        assertEquals("", TestApp.get("/javascriptservlet?fileName=../js/page.js").body.trim());

        // a script with Windows line endings keeps one CR per line, however many names are renamed
        File crlf = new File("target/js-src/crlf.js");
        Files.write(crlf.toPath(), "function add(first, second) {\r\n  var total = first + second;\r\n  return total;\r\n}\r\n".getBytes("GBK"));
        new File("target/js-crlf").mkdirs();
        JSDisturber.main(new String[]{crlf.getPath(), "-i", "2", "-f", "-d", "target/js-crlf"});
        String renamed = new String(Files.readAllBytes(new File("target/js-crlf/crlf.js").toPath()), "GBK");
        assertFalse(renamed, renamed.contains("\r\r") || renamed.contains("first"));

        // trimming removes the runs of spaces and keeps the operators, brackets and braces after them
        File spaced = new File("target/js-src/spaced.js");
        Files.write(spaced.toPath(), "function f(a) {\n    var total  = a  + 1;\n    return  [total,  a];  \n}\n".getBytes("GBK"));
        JSDisturber.main(new String[]{spaced.getPath(), "-t", "-f", "-d", "target/js-crlf"});
        String trimmed = new String(Files.readAllBytes(new File("target/js-crlf/spaced.js").toPath()), "GBK");
        assertEquals("function f(a) {\nvar total= a+ 1;\nreturn[total,a];\n}\n", trimmed);

        // removing comments keeps a "//" inside a string, and a file may end right after "*/"
        File comments = new File("target/js-src/comments.js");
        Files.write(comments.toPath(), "var url = \"http://host/x\"; // the site\nvar a = 1; /* end */".getBytes("GBK"));
        JSDisturber.main(new String[]{comments.getPath(), "-e", "-f", "-d", "target/js-crlf"});
        assertEquals("var url = \"http://host/x\";\nvar a = 1; ", new String(Files.readAllBytes(new File("target/js-crlf/comments.js").toPath()), "GBK"));

        // renaming keeps a name inside a string and renames it at the start and end of a line
        File names = new File("target/js-src/names.js");
        Files.write(names.toPath(), "function f(p) {\nvar s = \"p:\" + p;\np = p + 1;\nreturn s + p\n}\n".getBytes("GBK"));
        JSDisturber.main(new String[]{names.getPath(), "-i", "1", "-f", "-d", "target/js-crlf"});
        String named = new String(Files.readAllBytes(new File("target/js-crlf/names.js").toPath()), "GBK");
        String newName = named.substring(named.indexOf('(') + 1, named.indexOf(')'));
        assertEquals("function f(N) {\r\nvar s = \"p:\" + N;\r\nN = N + 1;\r\nreturn s + N\r\n}\r\n".replace("N", newName), named);

        // without -f each overwrite is asked, and each answer is one line
        File asked = Files.createTempDirectory(new File("target").toPath(), "js-asked").toFile();
        InputStream stdin = System.in;
        System.setIn(new ByteArrayInputStream("y\ny\n".getBytes()));
        try {
            for (String name : new String[]{"asked1.js", "asked2.js"}) {
                Files.write(new File("target/js-src", name).toPath(), "var x = 1;\n".getBytes());
                Files.write(new File(asked, name).toPath(), "old".getBytes());
            }
            JSDisturber.main(new String[]{"target/js-src/asked1.js", "target/js-src/asked2.js", "-u", "-d", asked.getPath()});
        } finally {
            System.setIn(stdin);
        }
        assertEquals("var x = 1;\n", new String(Files.readAllBytes(new File(asked, "asked2.js").toPath())));

        // a filter's "*" takes the dots and hyphens of a file name
        File filtered = new File("target/js-filtered");
        filtered.mkdirs();
        Files.write(new File("target/js-src/my-page.v2.js").toPath(), "var y = 2;\n".getBytes());
        JSDisturber.main(new String[]{"target/js-src/my-page.v2.js", "-l", "my-*.js", "-u", "-f", "-d", filtered.getPath()});
        assertTrue(new File(filtered, "my-page.v2.js").exists());
        assertFalse(new File(filtered, "page.js").exists());
    }

    @Test
    public void webfasterToolWritesTheConfigOfThePagesUnderTheRootItIsGiven() throws Exception {
        File root = new File("target/wf-root").getAbsoluteFile();
        new File(root, "pages").mkdirs();
        Files.write(new File(root, "pages/list.html").toPath(), "<html></html>".getBytes());
        Files.write(new File(root, "notes.txt").toPath(), "x".getBytes());
        WebfasterTool.main(new String[]{root.getPath()});
        File config = new File(root, "WEB-INF/webfaster-config");
        String actions = new String(Files.readAllBytes(new File(config, "action.xml").toPath()));
        assertTrue(actions, actions.contains("<action  name=\"list\" path=\"/pages/list.webfaster\" success-forward=\"list\"/>"));
        assertFalse(actions.contains("notes"));
        assertTrue(new String(Files.readAllBytes(new File(config, "forward.xml").toPath())).contains("path=\"/pages/list.html\""));
        assertTrue(new File(config, "handler.xml").exists());
    }

    @Test
    public void signingInLetsQxkzFilterPassTheSecurePages() throws Exception {
        assertTrue(TestApp.get("/secure/index.html").body.contains("action=\"/login.webfaster\""));
        assertTrue(TestApp.get("/login.webfaster?name=admin&password=wrong").body.contains("error:登陆失败!用户名或口令错误!"));
        assertTrue(TestApp.get("/secure/index.html").body.contains("action=\"/login.webfaster\""));
        assertTrue(TestApp.get("/login.webfaster?name=admin&password=admin").body.contains("signed in:admin"));
        assertTrue(TestApp.get("/secure/index.html").body.contains("signed-in users only"));
    }

    @Test
    public void responseHeaderFilterSetsItsHeaderOnWebfasterPages() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.start() + "/demo/none.webfaster").openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals("no-cache", c.getHeaderField("Cache-Control"));
        c.getInputStream().close();
    }

    /** runs action demo of action/ActionConfig.xml with the role given; the lines its executors print */
    static boolean runDemoAction(String role, List printed) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BaseVO vo = new TestVO();
        HashMap roles = new HashMap();
        roles.put(role, role);
        vo.setObject("roles", roles);
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            return ActionControler.getInstance().executeAction("demo", vo).isSuccess();
        } finally {
            System.setOut(old);
            printed.addAll(Arrays.asList(out.toString().split("\\R")));
        }
    }

    @Test
    public void actionChainRunsItsExecutorsAndTakesTheFailBranchAtAnUnmetPrecondition() throws Exception {
        List admin = new ArrayList();
        assertTrue(runDemoAction("admin", admin));
        assertTrue(admin.toString(), admin.contains("succes1") && admin.contains("succ2") && !admin.contains("fail"));
        List guest = new ArrayList();
        assertFalse(runDemoAction("guest", guest));
        assertTrue(guest.toString(), guest.contains("fail") && !guest.contains("succes1") && !guest.contains("succ2"));
        assertTrue(TestApp.get("/ajaxservlet?logic-name=action&action_code=nosuch").body.contains("找不到Action[code:nosuch]"));
    }
}
