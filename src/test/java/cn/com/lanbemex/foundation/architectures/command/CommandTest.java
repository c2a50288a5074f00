package cn.com.lanbemex.foundation.architectures.command;

import static org.junit.Assert.*;

import cn.com.lanbemex.foundation.architectures.command.commands.ECommand;
import cn.com.lanbemex.foundation.architectures.command.commands.xml.command.Clientcommand;
import cn.com.dalderix.common.servlets.BusinessServlet;
import cn.com.lanbemex.foundation.architectures.command.listeners.FileChangeListener;
import cn.com.lanbemex.foundation.architectures.command.targets.ETaxNoTxTarget;
import cn.com.lanbemex.foundation.architectures.command.targets.SoaAdapterForWindowsCOM;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.io.StringWriter;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * Only paths that do not load SysUtil/FileUtil/AppEnv/AppMgr/LogMgr.debug: their licence check ends the
 * JVM here, so NetGateServlet, CommandLoader and the executor can't run in a test.
 */
public class CommandTest {

    /** the tfields of target "etaxNoTx" in WEB-INF/config/CommandConfig.xml, as CatchTarget hands them on */
    private static Properties target() {
        Properties p = new Properties();
        p.setProperty("contextFactoroy", "weblogic.jndi.WLInitialContextFactory");
        p.setProperty("url", "t3://127.0.0.1:17101");
        p.setProperty("lookupName", "cn.com.lanbemex.foundation.architectures.command.ejb.TaxCommandNoTxHome");
        p.setProperty("remote", "false");
        return p;
    }

    /** ETaxNoTxTarget looks up TaxCommandNoTxHome through JNDI; TaxCommandNoTxBean runs the command */
    @Test
    public void etaxTargetRunsBeanBehindHome() throws Exception {
        ECommand cmd = new ECommand();
        cmd.setClientCommand(new Clientcommand());
        cmd.getClientCommand().getOutPutDataMap().put("error", "0");
        assertSame(cmd, new ETaxNoTxTarget(target()).executeCommand(cmd));
        assertEquals("0", cmd.getClientCommand().getOutputObject("error"));
    }

    @Test
    public void etaxTargetUnknownHomeIsNamingError() throws Exception {
        Properties p = target();
        p.setProperty("lookupName", "NoSuchHome");
        try {
            new ETaxNoTxTarget(p).executeCommand(new ECommand());
            fail();
        } catch (CommandException e) {
            assertEquals("10000", e.getErrorcode());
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
        } catch (com.unicsolutions.xml.xml.ValidationException expected) {
        }
    }

    /** SoaAdapterForWindowsCOM: no COM adapter answering on the configured port gives the connect error */
    @Test
    public void comTargetWithoutServerAnswersError() throws Exception {
        Properties p = new Properties();
        p.setProperty("serverIp", "127.0.0.1");
        p.setProperty("serverPort", "17199");
        p.setProperty("loginPassword", "command");
        ECommand cmd = new ECommand();
        cmd.setClientCommand(new Clientcommand());
        new SoaAdapterForWindowsCOM(p).executeCommand(cmd);
        assertEquals("连接目标服务器[127.0.0.1:17199]失败!", cmd.getClientCommand().getOutputObject("error"));
    }

    /** BusinessServlet refuses a package not longer than its 40-byte head, answering nothing */
    @Test
    public void businessServletRefusesShortPackage() throws Exception {
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
            (pr, m, a) -> m.getName().equals("getContentLength") ? (Object) 40 : m.getName().equals("getRemoteAddr") ? "127.0.0.1" : null);
        boolean[] answered = {false};
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class},
            (pr, m, a) -> { answered[0] = true; return null; });
        new BusinessServlet().doPost(req, res);
        assertFalse(answered[0]);
    }

    /** FileChangeListener as a command-line program names its arguments when given too few */
    @Test
    public void fileChangeListenerNeedsThreeArguments() throws Exception {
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
}
