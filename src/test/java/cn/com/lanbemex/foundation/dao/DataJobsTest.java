package cn.com.lanbemex.foundation.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.lanbemex.foundation.BehindCheck;
import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.dao.orm.ORMTool;
import cn.com.lanbemex.foundation.dao.syn.SynTableManager;
import cn.com.lanbemex.foundation.jms.JmsManagerExt;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data jobs in the running program (TestApp: every loader of AppConfig.xml, the servlets
 * of web.xml): DAOManager through the logic handlers of logic/BusinessLogic.xml behind /jsonservlet,
 * /ajaxservlet and /jdlsreportservlet, transactions, the connection pool's status,
 * the ORM generator, DB sync to a receiving database, JMS through the configured senders and receivers,
 * and the test cases of testcase/TestCaseConfig.xml through the SOA service app.test.
 */
public class DataJobsTest {
    private static final String RECEIVE_DB = "jdbc:h2:./target/h2/lanbemex_receive;MODE=Oracle";

    /** the receiving side of DB sync, as run from the command line: SynTableManager's main behind the check */
    public static void main(String[] args) throws Exception {
        BehindCheck.install();
        SynTableManager.main(args);
    }

    @BeforeClass
    public static void start() throws Exception {
        // DB sync packages chain on the previous one: both databases and the transfer folders start empty
        for (String dir : new String[] {"target/h2", "target/syn", "target/orm", "syn_control_temp_path"}) {
            Path p = Paths.get(dir);
            if (Files.exists(p)) {
                try (Stream<Path> s = Files.walk(p)) {
                    s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
        TestApp.start();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "GBK");
    }

    private static String json(String query) throws Exception {
        TestApp.Answer a = TestApp.get("/jsonservlet?" + query);
        assertEquals(a.toString(), 200, a.status);
        return a.body;
    }

    /** /ajaxservlet answers every entry of the response map as XML, the error included */
    private static String ajax(String query) throws Exception {
        TestApp.Answer a = TestApp.get("/ajaxservlet?" + query);
        assertEquals(a.toString(), 200, a.status);
        return a.body;
    }

    private static String sql(String database, String sql) throws Exception {
        return ajax("logic-name=sqlLogic&database=" + database + "&sql=" + enc(sql));
    }

    private static String webfaster(String action) throws Exception {
        return TestApp.post("/ajaxservlet", "application/x-www-form-urlencoded",
                ("WEBFASTER-ACTION=" + enc(action)).getBytes(StandardCharsets.ISO_8859_1)).body;
    }

    private static String unique(String prefix) {
        return prefix + System.nanoTime() % 100000000L;
    }

    @Test
    public void daoManagerQueriesAndUpdatesBothDatabasesAndReportsBadSql() throws Exception {
        String id = unique("q");
        assertTrue(sql("main", "insert into T_DEMO_USER(ID,NAME,AGE) values('" + id + "','dao',7)").contains("<resultvalue>[1]</resultvalue>"));
        assertTrue(sql("main", "update T_DEMO_USER set AGE=8 where ID='" + id + "'").contains("<resultvalue>[1]</resultvalue>"));
        String rows = sql("main", "select ID,AGE from T_DEMO_USER where ID='" + id + "'");
        assertTrue(rows, rows.contains("AGE=&quot;8&quot;"));
        assertTrue(sql("main", "delete from T_DEMO_USER where ID='" + id + "'").contains("<resultvalue>[1]</resultvalue>"));
        rows = sql("appdb", "select ORDER_ID,AMOUNT from T_DEMO_ORDER where ORDER_ID='o1'");
        assertTrue(rows, rows.contains("AMOUNT=&quot;12.5&quot;"));

        String bad = sql("main", "select * from NO_SUCH_TABLE");
        assertTrue(bad, bad.contains("NO_SUCH_TABLE") && bad.contains("not found"));
        assertFalse(bad, bad.contains("<error>0</error>"));
        String noDb = sql("nodb", "select 1 from dual");
        assertTrue(noDb, noDb.contains("nodb"));
    }

    @Test
    public void transactionCommitsBothStatementsOrRollsBackTheFirst() throws Exception {
        String user = unique("t"), order = unique("o");
        String done = webfaster("<WEBFASTER-ACTION type=\"dao\" task=\"demo_user_with_order\"><PARAM><FIELD>" + user
                + "</FIELD><FIELD>tx</FIELD></PARAM><PARAM><FIELD>" + order + "</FIELD><FIELD>" + user
                + "</FIELD><FIELD>3.5</FIELD></PARAM></WEBFASTER-ACTION>");
        assertTrue(done, done.contains("recordcount=&quot;1&quot;"));
        assertTrue(sql("main", "select ORDER_ID from T_DEMO_ORDER where USER_ID='" + user + "'").contains(order));
        sql("main", "delete from T_DEMO_ORDER where ORDER_ID='" + order + "'");
        sql("main", "delete from T_DEMO_USER where ID='" + user + "'");

        String rolledBack = unique("r");
        // the order id exists already: the second insert fails and takes the first one with it
        String failed = webfaster("<WEBFASTER-ACTION type=\"dao\" task=\"demo_user_with_order\"><PARAM><FIELD>" + rolledBack
                + "</FIELD><FIELD>tx</FIELD></PARAM><PARAM><FIELD>o1</FIELD><FIELD>" + rolledBack
                + "</FIELD><FIELD>1</FIELD></PARAM></WEBFASTER-ACTION>");
        assertTrue(failed, failed.contains("T_DEMO_ORDER"));
        assertTrue(sql("main", "select count(*) from T_DEMO_USER where ID='" + rolledBack + "'").contains("=&quot;0&quot;"));

        String plain = webfaster("<WEBFASTER-ACTION type=\"dao\" database=\"main\" sql=\"select * from T_DEMO_USER\"></WEBFASTER-ACTION>");
        assertTrue(plain, plain.contains("你无法执行明文SQL"));
    }

    @Test
    public void poolStatusShowsEveryConnectionTakenBack() throws Exception {
        for (int i = 0; i < 3; i++) {
            sql("main", "select 1 from dual");
        }
        TestApp.Answer a = TestApp.get("/AppServlet?password=ADMIN_PASSWORD&action=status");
        assertEquals(a.toString(), 200, a.status);
        Matcher m = Pattern.compile("h2pool=[^}]*current status:\\[idle:(\\d+)/total:(\\d+)\\]").matcher(a.body);
        assertTrue(a.body, m.find());
        assertTrue(a.body, Integer.parseInt(m.group(2)) > 0);
        assertEquals(a.body, m.group(2), m.group(1));
        assertTrue(a.body, a.body.contains("ObjectPool status..."));
    }

    @Test
    public void addEditDaoTaskAndLoginHandlers() throws Exception {
        String id = unique("h");
        String added = ajax("logic-name=user_add&id=" + id + "&name=hand&password=pw&age=20");
        assertTrue(added, added.contains("<count>1</count>") && added.contains("<error>0</error>"));
        String again = ajax("logic-name=user_add&id=" + id + "&name=hand&password=pw&age=20");
        assertTrue(again, again.contains("AddLogicHandler") && again.contains("primary key violation"));

        String edited = ajax("logic-name=user_edit&id=" + id + "&age=21");
        assertTrue(edited, edited.contains("<count>1</count>"));

        String got = json("logic-name=user_get&id=" + id);
        assertTrue(got, got.contains("[[" + id + ", hand, pw, 21, ]]"));

        assertTrue(ajax("logic-name=user_login&name=hand&password=pw").contains("<USERNAME>1</USERNAME>"));
        String refused = ajax("logic-name=user_login&name=hand&password=wrong");
        assertTrue(refused, refused.contains("登陆失败"));
        assertTrue(ajax("logic-name=no_such_logic").contains("系统找不到LOGIC[no_such_logic]"));
        sql("main", "delete from T_DEMO_USER where ID='" + id + "'");
    }

    @Test
    public void queryStatisticalAndReportHandlers() throws Exception {
        String found = json("logic-name=user_query&name=adm");
        assertTrue(found, found.contains("NAME=\\\"admin\\\"") && !found.contains("NAME=\\\"guest\\\""));
        assertTrue(found, found.contains("\"total\" : \"1\""));
        String none = json("logic-name=user_query&name=" + enc("x'y"));
        assertTrue(none, none.contains("\"total\" : \"0\""));

        String saved = json("logic-name=statistical&type=query_jkxx&zbdm=" + enc("ThreadPool_Concurrent:pool:")
                + "&scsj_s=20000101000000&scsj_z=29991231000000");
        assertTrue(saved, saved.contains("\"zbmc\"") && saved.contains("\"error\" : \"0\""));

        TestApp.Answer report = TestApp.get("/jdlsreportservlet?logic-name=user_report&type=html&min_age=25");
        assertTrue(report.body, report.body.contains(">admin<") && !report.body.contains(">guest<"));
    }

    /** not a logic handler: a request's handler-type must not create it */
    public static class NotAHandler {
        static int created;

        public NotAHandler() {
            created++;
        }
    }

    @Test
    public void handlerTypeOfTheRequestRunsOnlyLogicHandlers() throws Exception {
        String count = ajax("handler-type=cn.com.lanbemex.foundation.logic.handlers.SqlHandler&database=main&sql=" + enc("select count(*) from T_DEMO_USER"));
        assertTrue(count, count.contains("<error>0</error>") && count.contains("COUNT(*)="));
        String refused = ajax("handler-type=" + enc(NotAHandler.class.getName()));
        assertTrue(refused, refused.contains("系统动态创建HANDLER[" + NotAHandler.class.getName() + "]实例时出现异常"));
        assertEquals(0, NotAHandler.created);
    }

    @Test
    public void readFileXmlAndActionDispatchHandlers() throws Exception {
        String read = ajax("logic-name=readfile&file=logic/BusinessLogic.xml");
        assertTrue(read, read.contains("<error>0</error>") && read.contains("<data>[B@"));
        assertTrue(ajax("logic-name=readfile&file=logic/none.xml").contains("logic/none.xml]不存在"));

        String parsed = ajax("logic-name=xml&type=read&xml_rule=SBXX&xml_file=" + enc("src/main/webapp/WEB-INF/config/slpt/xmlrule/SBXX.xml"));
        assertTrue(parsed, parsed.contains("<SBXX>cn.com.lanbemex.foundation.xml.XmlParseResult"));
        assertTrue(ajax("logic-name=xml&type=move&xml_rule=SBXX&xml_file=a.xml").contains("未知操作类型[move]"));

        assertTrue(ajax("logic-name=action&action_code=demo&roles=admin").contains("<error>0</error>"));
        assertTrue(ajax("logic-name=action&action_code=nosuch").contains("找不到Action[code:nosuch]"));
    }

    @Test
    public void ormToolWritesVoAndDaoSourcesOfEachTable() throws Exception {
        // a table whose foreign key names itself
        sql("main", "create table T_DEMO_TREE(ID varchar2(10) primary key, PARENT_ID varchar2(10) references T_DEMO_TREE(ID))");
        try {
            ORMTool.generateAllTable("main", "demo.orm", "target/orm/config", "target/orm/src");
        } finally {
            sql("main", "drop table T_DEMO_TREE");
        }
        assertTrue(new String(Files.readAllBytes(Paths.get("target/orm/src/demo/orm/vo/VO_T_DEMO_TREE.java")), StandardCharsets.UTF_8).contains("t_demo_tree_list"));
        String vo = new String(Files.readAllBytes(Paths.get("target/orm/src/demo/orm/vo/VO_T_DEMO_USER.java")), StandardCharsets.UTF_8);
        assertTrue(vo, vo.contains("package demo.orm.vo;") && vo.contains("private String name;//user name"));
        assertTrue(vo, vo.contains("public void setAge(String age)") && vo.contains("private ArrayList t_demo_order_list;"));
        String dao = new String(Files.readAllBytes(Paths.get("target/orm/src/demo/orm/IDAO_T_DEMO_USER.java")), StandardCharsets.UTF_8);
        assertTrue(dao, dao.contains("public VO_T_DEMO_USER findByPrimaryKey(String id, boolean autoLoadAllRelationRecord) throws DAOException;"));
        String order = new String(Files.readAllBytes(Paths.get("target/orm/src/demo/orm/IDAO_T_DEMO_ORDER.java")), StandardCharsets.UTF_8);
        assertTrue(order, order.contains("findByPrimaryKey(String order_id,"));
    }

    @Test
    public void rowChangedInSynchronisedTableIsAppliedOnTheReceivingSide() throws Exception {
        SynTableManager.initOracleTable("t_syn_demo");
        String id = unique("s");
        assertTrue(sql("main", "insert into T_SYN_DEMO(ID,NAME,AMOUNT) values('" + id + "','one',1.5)").contains("[1]"));
        assertTrue(sql("main", "update T_SYN_DEMO set NAME='two' where ID='" + id + "'").contains("[1]"));

        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dsun.stdout.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
                DataJobsTest.class.getName(), "src/main/webapp/WEB-INF/config/syn/ReceivePoolConfig.xml",
                "src/main/webapp/WEB-INF/config/dao/DAOConfig.xml", "-receive", "1000", "target/syn/transfer")
                .redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            long end = System.currentTimeMillis() + 60000;
            String line;
            // the sending listener (DbSynLoader, every 5 s) packs both changes; the receiver applies them
            while (System.currentTimeMillis() < end && (line = r.readLine()) != null) {
                out.append(line).append('\n');
                if (line.contains("处理成功") || line.contains("处理失败")) {
                    break;
                }
            }
        } finally {
            p.destroy();
            p.waitFor(20, TimeUnit.SECONDS);
        }
        assertTrue(out.toString(), out.toString().contains("处理成功"));
        try (Connection c = DriverManager.getConnection(RECEIVE_DB, "sa", "lanbemex")) {
            ResultSet rs = c.createStatement().executeQuery("select NAME,AMOUNT from T_SYN_DEMO where ID='" + id + "'");
            assertTrue(rs.next());
            assertEquals("two", rs.getString(1));
            assertEquals(1.5, rs.getDouble(2), 0.0001);
            rs = c.createStatement().executeQuery("select count(*) from SYN_CONTROL_RECEIVE_SQL where HANDLE_FLAG<>'1'");
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }

    @Test
    public void textAndObjectMessagesArriveAtTheConfiguredReceivers() throws Exception {
        JmsManagerExt.sendMessage("DemoText", "text message");
        assertEquals("text message", JmsManagerExt.receiveObjectMessage("DemoTextIn"));

        BaseVO vo = new BaseVO();
        vo.setObject("amount", "12");
        JmsManagerExt.sendMessage("DemoObject", vo);
        BaseVO got = (BaseVO) JmsManagerExt.receiveObjectMessage("DemoObjectIn");
        assertEquals("12", got.getObject("amount"));
        assertEquals("", got.getObject("messageHandler"));

        // NetGateServlet's action 9090 puts the VO it is posted on the queue named by AppQueue
        BaseVO posted = new BaseVO();
        posted.setObject("action_code", "9090");
        posted.setObject("AppQueue", "DemoObject");
        posted.setObject("text", "from the gate");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(bytes)) {
            o.writeObject(posted);
        }
        TestApp.Answer a = TestApp.post("/NetGateServlet", "application/octet-stream", bytes.toByteArray());
        assertTrue(a.body, a.body.contains("accept_statue=0"));
        assertEquals("from the gate", ((BaseVO) JmsManagerExt.receiveObjectMessage("DemoObjectIn")).getObject("text"));

        try {
            JmsManagerExt.sendMessage("NoSuchQueue", "lost");
            fail("a name without its pool was sent");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("NoSuchQueue_pool"));
        }
    }

    @Test
    public void testCasesAndSuitesRunWithEachResultReported() throws Exception {
        String all = null;
        // the SOA manager finds its agent valid once its monitor has reached it (every 10 s)
        for (int i = 0; i < 30; i++) {
            all = json("_jdlsSoaServiceId=app.test&type=all");
            if (!all.contains("99999984")) {
                break;
            }
            Thread.sleep(1000);
        }
        assertTrue(all, all.contains("id=\\\"logic_user_get\\\"") || all.contains("id=\"logic_user_get\""));
        for (String id : new String[] {"logic_user_get", "logic_login", "soa_echo_1"}) {
            assertTrue(all, Pattern.compile("test-case id=\\\\?\"" + id + "\\\\?\" name=[^>]* success=\\\\?\"true").matcher(all).find());
        }
        assertTrue(all, all.contains("\"error\" : \"\"") || all.contains("\"error\" : \"0\""));

        String suite = json("_jdlsSoaServiceId=app.test&type=suite&id=all");
        assertTrue(suite, suite.contains("logic_user_get") && suite.contains("soa_echo_1") && !suite.contains("logic_login"));
        String noCase = json("_jdlsSoaServiceId=app.test&type=case&id=no_such_case");
        assertTrue(noCase, noCase.contains("用例[id:no_such_case,") && noCase.contains("系统找不到TestCase[no_such_case]") && !noCase.contains("未知错误"));
        String unknown = json("_jdlsSoaServiceId=app.test&type=function&id=");
        assertTrue(unknown, unknown.contains("id参数不能为空"));
        String wrongType = json("_jdlsSoaServiceId=app.test&type=everything");
        assertTrue(wrongType, wrongType.contains("非法的测试类型参数everything"));
    }
}
