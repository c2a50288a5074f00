package cn.com.lanbemex.foundation.architectures.command;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.action.BaseVO;
import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.commands.ECommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.lanbemex.foundation.architectures.command.listeners.FileChangeListener;
import cn.com.lanbemex.foundation.architectures.command.receivers.BaseReceiver;
import cn.com.lanbemex.foundation.architectures.command.targets.ETaxNoTxTarget;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.architectures.command.util.ConfigReader;
import cn.com.lanbemex.foundation.security.JdlsCAInvoker;
import cn.com.lanbemex.foundation.security.SecurityResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import jdlsca.CaServer;
import standin.ComAdapterServer;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command architecture as the program joins it: CommandLoader reads WEB-INF/config/CommandConfig.xml, the
 * commands answer over /ajaxservlet (ActionHandlerForCommand), the gate posts its VOs to /NetGateServlet, the MDB
 * stand-in of web.xml runs the request/response queues, part 001's /BusinessServlet answers packages.
 */
public class CommandTest {
    private static final String HANDLER = "cn.com.lanbemex.foundation.architectures.command.jms.";
    /** ids for rows added by this run (the H2 database outlives it) */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
    }

    private static String ajax(String query) throws Exception {
        return TestApp.get("/ajaxservlet?" + query).body;
    }

    private static String user(String id) throws Exception {
        return ajax("mapping-action-name=CommonAction&logic-name=user_get&id=" + id);
    }

    private static String waitForUser(String id) throws Exception {
        String answer = user(id);
        for (int i = 0; i < 100 && !answer.contains("[" + id + ","); i++) {
            Thread.sleep(100);
            answer = user(id);
        }
        return answer;
    }

    /** a BaseVO as the gate sends it: "@name" keys go to its object map (messageHandler), the rest to its request map */
    private static byte[] vo(String... kv) throws Exception {
        BaseVO vo = new BaseVO();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i].startsWith("@")) vo.setObject(kv[i].substring(1), kv[i + 1]);
            else vo.setRequestObject(kv[i], kv[i + 1]);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new ObjectOutputStream(b).writeObject(vo);
        return b.toByteArray();
    }

    private static String netGate(byte[] body) throws Exception {
        return TestApp.post("/NetGateServlet", "application/octet-stream", body).body.trim();
    }

    /** a command built from CommandConfig.xml's action and run by the executor, in the started program */
    private static BaseCommand exec(String action, String... kv) throws Exception {
        HashMap in = new HashMap();
        for (int i = 0; i < kv.length; i += 2) in.put(kv[i], kv[i + 1]);
        return CommandExecutor.getInstance().executeCom(CommandFactory.getInstance().getCommand(action, in));
    }

    private static String monitorPage(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:17400/" + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** an action runs on its target through its receiver and the output comes back as XML; an unknown one answers the error XML */
    @Test
    public void commandAnswersItsOutputAsXml() throws Exception {
        String answer = user("u1");
        assertTrue(answer, answer.contains("<error>0</error>") && answer.contains("[u1, admin, admin, 30, seed]"));
        answer = ajax("mapping-action-name=NoSuchAction&id=u1");
        assertTrue(answer, answer.contains("<error>抱歉!COMMAND对象创建失败!</error>"));
    }

    /** the sender's prefix (TargerSelector.properties) and the in-turn list pick the ETax targets, whose beans run behind their JNDI homes */
    @Test
    public void selectorsPickTheEtaxTargets() throws Exception {
        BaseCommand c = exec("readFileBySender", "sender", "320100", "logic-name", "user_get", "id", "u2");
        assertEquals("etaxNoTx", c.getTarget());
        assertTrue(String.valueOf(c.getClientCommand().getOutputObject("user")).contains("[u2, guest"));
        assertEquals("etax", exec("readFileBySender", "sender", "310100", "logic-name", "user_get", "id", "u2").getTarget());
        HashSet turns = new HashSet(Arrays.asList(exec("readFileInTurn", "logic-name", "user_get", "id", "u1").getTarget(),
            exec("readFileInTurn", "logic-name", "user_get", "id", "u1").getTarget()));
        assertEquals(new HashSet(Arrays.asList("etax", "etaxNoTx")), turns);
        String answer = ajax("mapping-action-name=readFileBySender&sender=999&logic-name=user_get&id=u2");
        assertTrue(answer, answer.contains("抱歉!后台执行出错!") && !answer.contains("[u2,"));
        try {
            CommandExecutor.getInstance().executeCom(CommandFactory.getInstance().getCommand("readFileBySender", new HashMap()), "noSuchTarget");
            fail();
        } catch (CommandException e) {
            assertEquals("Target[noSuchTarget]未配置或无法创建!", e.getDiscription());
        }
    }

    /** ETaxNoTxTarget: a home name JNDI doesn't know is the naming error 10000 */
    @Test
    public void etaxTargetUnknownHomeIsNamingError() throws Exception {
        Properties p = new Properties();
        p.setProperty("contextFactoroy", "weblogic.jndi.WLInitialContextFactory");
        p.setProperty("url", "t3://127.0.0.1:17101");
        p.setProperty("lookupName", "NoSuchHome");
        p.setProperty("remote", "false");
        try {
            new ETaxNoTxTarget(p).executeCommand(new ECommand());
            fail();
        } catch (CommandException e) {
            assertEquals("10000", e.getErrorcode());
        }
    }

    /** SoaReceiver on the local target runs the SOA service the input names */
    @Test
    public void soaReceiverRunsTheNamedService() throws Exception {
        String answer = ajax("mapping-action-name=soaLocal&_soa_serviceId=app.echo&name=tom");
        for (int i = 0; i < 60 && answer.contains("99999984"); i++) { // until the SOA manager finds its agent up
            Thread.sleep(500);
            answer = ajax("mapping-action-name=soaLocal&_soa_serviceId=app.echo&name=tom");
        }
        assertTrue(answer, answer.contains("<re>ww</re>") && answer.contains("<error>0</error>"));
        answer = ajax("mapping-action-name=soaLocal&_soa_serviceId=app.nosuch&name=tom");
        assertTrue(answer, answer.contains(cn.com.lanbemex.foundation.architectures.soa.Constants.JDLS_SOA_ERROR_HANDLE_SERVICE_NOT_FOUND));
    }

    /**
     * NetGateServlet hands the gate's VO to its message handler; the inside handler runs the VO's action_code; no body
     * is refused, and so is a VO whose handler fails (here: its class doesn't exist), so the gate keeps the data
     */
    @Test
    public void netGateRunsTheVosAction() throws Exception {
        String id = "g" + RUN;
        assertEquals("accept_statue=0", netGate(vo("@messageHandler", HANDLER + "RequestInsideQueueMessageHandler",
            "action_code", "CommonAction", "logic-name", "user_add", "id", id, "name", "gate", "password", "p", "age", "7")));
        assertTrue(user(id).contains("[" + id + ", gate, p, 7"));
        assertEquals("accept_statue=-1", netGate(new byte[0]));
        assertEquals("accept_statue=-1", netGate(vo("@messageHandler", HANDLER + "NoSuchMessageHandler",
            "action_code", "CommonAction", "logic-name", "user_get", "id", "u1")));
        // a class that is not a message handler is refused before it is created
        assertEquals("accept_statue=-1", netGate(vo("@messageHandler", NotAMessageHandler.class.getName(), "action_code", "CommonAction")));
        assertEquals(0, NotAMessageHandler.created);
    }

    /** not a message handler: the gate's VO must not create it */
    public static class NotAMessageHandler {
        static int created;

        public NotAMessageHandler() {
            created++;
        }
    }

    /** the outside handler sends the request through RequestMiddleQueue to RequestInsideQueue, where JdlsMDBBean runs it */
    @Test
    public void queuesCarryTheRequestInside() throws Exception {
        String id = "j" + RUN;
        assertEquals("accept_statue=0", netGate(vo("@messageHandler", HANDLER + "RequestOutsideQueueMessageHandler",
            "action_code", "CommonAction", "logic-name", "user_add", "id", id, "name", "queued", "password", "p", "age", "8")));
        String answer = waitForUser(id);
        assertTrue(answer, answer.contains("[" + id + ", queued, p, 8"));
    }

    /** the inside handler sends an answer through ResponseMiddleQueue to ResponseOutsideQueue, whose handler runs the action's "_response" command */
    @Test
    public void responseQueuesCarryTheAnswerOut() throws Exception {
        Path config = Files.createTempFile("answer", ".xml");
        Files.writeString(config, "<commandConfig><actions><mappingAction name=\"answer_response\" command=\"LogicCommand\" receiver=\""
            + AnswerReceiver.class.getName() + "\" method=\"handle\"/></actions></commandConfig>");
        ConfigReader.readCommandConfigFile(config.toString());
        assertEquals("accept_statue=0", netGate(vo("@messageHandler", HANDLER + "ResponseInsideQueueMessageHandler", "action_code", "answer", "id", RUN)));
        BaseVO answer = (BaseVO) AnswerReceiver.ANSWERS.poll(10, TimeUnit.SECONDS);
        assertEquals(RUN, answer.getRequestParameter("id"));
        assertEquals(HANDLER + "ResponseOutsideQueueMessageHandler", answer.getParameter("messageHandler"));
    }

    /** the application's receiver of an action's answer */
    public static class AnswerReceiver extends BaseReceiver {
        static final BlockingQueue ANSWERS = new LinkedBlockingQueue();

        public Clientcommand handle() {
            ANSWERS.add(getParamObject("vo"));
            return getClientCommand();
        }
    }

    /** JMSTarget puts the command on its queue and hands no answer back */
    @Test
    public void jmsTargetSendsTheCommandToItsQueue() throws Exception {
        ActiveMQConnectionFactory f = new ActiveMQConnectionFactory("vm://localhost?create=false");
        f.setTrustAllPackages(true);
        Connection conn = f.createConnection();
        try {
            conn.start();
            Session s = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer queue = s.createConsumer(s.createQueue("CommandQueue"));
            String answer = ajax("mapping-action-name=readFileJms&logic-name=user_get&id=u1");
            assertTrue(answer, answer.contains("抱歉!后台执行出错!") && !answer.contains("[u1,"));
            BaseCommand sent = (BaseCommand) ((ObjectMessage) queue.receive(10000)).getObject();
            assertEquals("readFileJms", sent.getActionName());
            assertEquals("u1", sent.getClientCommand().getInputObject("id"));
        } finally {
            conn.close();
        }
    }

    /** SoaAdapterForWindowsCOM: no adapter server gives the connect error; the adapter's answer comes back in the output */
    @Test
    public void comTargetCallsTheAdapterServer() throws Exception {
        BaseCommand c = exec("soaService", "_jdlsSoaServiceId", "app.excel", "x", "42");
        assertEquals("连接目标服务器[127.0.0.1:17102]失败!", c.getClientCommand().getOutputObject("error"));
        ComAdapterServer server = new ComAdapterServer(17102, "command");
        Thread t = new Thread(server::run);
        t.setDaemon(true);
        t.start();
        c = exec("soaService", "_jdlsSoaServiceId", "app.excel", "x", "42");
        assertEquals("0", c.getClientCommand().getOutputObject("error"));
        assertEquals("42", c.getClientCommand().getOutputObject("x"));
    }

    /** the monitor server lists the configured actions with their last run, and the commands that ran */
    @Test
    public void monitorListsTheCommands() throws Exception {
        user("u1");
        String actions = monitorPage("ftl/command.ftl");
        assertTrue(actions, actions.matches("(?s).*<td>LogicCommand</td><td>CommonAction</td><td>[^<]*</td><td>handle</td><td>\\d{4}-\\d\\d-\\d\\d .*"));
        String ran = monitorPage("commandclass%20cn.com.lanbemex.foundation.architectures.command.startup.RunningCommand");
        assertTrue(ran, ran.contains("<td>user_get</td><td>LogicCommand</td><td>CommonAction</td>"));
    }

    /** FileChangeListener runs each VO file of its folder through NetGateAction and removes it; as a program it names its arguments */
    @Test
    public void fileChangeListenerRunsTheDroppedFiles() throws Exception {
        String id = "f" + RUN;
        Path dir = Files.createTempDirectory("filechange");
        Path file = Files.write(dir.resolve("a.vo"), vo("@messageHandler", HANDLER + "RequestInsideQueueMessageHandler",
            "action_code", "CommonAction", "logic-name", "user_add", "id", id, "name", "file", "password", "p", "age", "9"));
        FileChangeListener listener = new FileChangeListener(200, dir.toString());
        listener.setDaemon(true);
        listener.start();
        String answer = waitForUser(id);
        assertTrue(answer, answer.contains("[" + id + ", file, p, 9"));
        assertFalse(Files.exists(file));

        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            FileChangeListener.main(new String[] {"CommandConfig.xml"});
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString("UTF-8").contains("[CommandConfigFile,listenerTimer,listenerPath]"));
    }

    /** BusinessServlet: the package is decrypted, unzipped, dispatched, zipped and encrypted for its sender; one not longer than its 40-byte head is refused */
    @Test
    public void businessServletAnswersThePackage() throws Exception {
        CaServer ca = new CaServer("127.0.0.1", 17103, "12345").start();
        try {
            String sender = "3100000000000000000001";
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(zip)) {
                z.putNextEntry(new ZipEntry("sb.txt"));
                z.write("申报数据".getBytes("UTF-8"));
            }
            JdlsCAInvoker invoker = JdlsCAInvoker.getInstance("127.0.0.1", 17103);
            SecurityResult enc = invoker.encrypt("client", sender, zip.toByteArray());
            assertTrue(enc.getResultMsg(), enc.isSuccess());
            ByteArrayOutputStream pkg = new ByteArrayOutputStream();
            pkg.write((sender + "000111    20261212").getBytes());
            pkg.write(enc.getOutData());
            byte[] answer = TestApp.post("/BusinessServlet", "application/octet-stream", pkg.toByteArray()).bytes;
            assertTrue(answer.length > 40);
            assertTrue(new String(answer, 0, 40), new String(answer, 0, 40).startsWith(sender + "000011"));
            SecurityResult dec = invoker.decrypt(sender, "", Arrays.copyOfRange(answer, 40, answer.length));
            assertTrue(dec.getResultMsg(), dec.isSuccess());
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(dec.getOutData()));
            assertEquals("sb.txt", in.getNextEntry().getName());
            assertEquals("申报数据", new String(in.readAllBytes(), "UTF-8"));

            TestApp.Answer refused = TestApp.post("/BusinessServlet", "application/octet-stream", Arrays.copyOf(pkg.toByteArray(), 40));
            assertEquals(200, refused.status);
            assertEquals(0, refused.bytes.length);

            // compressed, not encrypted: the zip is unpacked all the same
            ByteArrayOutputStream zipOnly = new ByteArrayOutputStream();
            zipOnly.write((sender + "000101    20261212").getBytes());
            zipOnly.write(zip.toByteArray());
            byte[] zipAnswer = TestApp.post("/BusinessServlet", "application/octet-stream", zipOnly.toByteArray()).bytes;
            SecurityResult zipDec = invoker.decrypt(sender, "", Arrays.copyOfRange(zipAnswer, 40, zipAnswer.length));
            ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(zipDec.getOutData()));
            assertEquals("sb.txt", zipIn.getNextEntry().getName());
            assertEquals("申报数据", new String(zipIn.readAllBytes(), "UTF-8"));
        } finally {
            ca.stop();
        }
    }

    /** the Castor bindings read and write the client command XML, and check its required parts */
    @Test
    public void clientCommandXml() throws Exception {
        String xml = "<clientcommand><input><inputfieldset name='s'><inputrow name='r'><inputfield name='f' value='v'/></inputrow></inputfieldset></input>"
            + "<output/><errors/><audits>a</audits></clientcommand>";
        Clientcommand c = Clientcommand.unmarshal(new StringReader(xml));
        assertEquals("v", c.getInput().getInputfieldset(0).getInputrow(0).getInputfield(0).getValue());
        StringWriter w = new StringWriter();
        c.marshal(w);
        assertTrue(w.toString(), w.toString().contains("<inputfield"));
        try {
            new Clientcommand().validate();
            fail();
        } catch (org.exolab.castor.xml.ValidationException expected) {
        }
    }
}
