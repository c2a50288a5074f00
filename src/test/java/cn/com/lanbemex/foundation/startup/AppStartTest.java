package cn.com.lanbemex.foundation.startup;

import static org.junit.Assert.assertTrue;

import cn.com.lanbemex.foundation.TestApp;

import org.junit.BeforeClass;
import org.junit.Test;

public class AppStartTest {
    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
    }

    @Test
    public void startRunsEveryLoader() throws Exception {
        assertTrue(AppMgr.isSystemInitSucess());
        TestApp.Answer a = TestApp.get("/AppServlet?password=ADMIN_PASSWORD&action=getEnv");
        assertTrue(a.toString(), a.body.contains("<success>true</success>"));
    }
}
