package cn.com.lanbemex.foundation.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.lanbemex.foundation.BehindCheck;
import cn.com.lanbemex.foundation.service.ServiceManager;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The WebLogic startup class brings up AppMgr from its configFilePath startup argument, as WebLogic calls it. */
public class StartupForWeblogicTest {
    @BeforeClass
    public static void behindCheck() {
        BehindCheck.install();
    }

    @Test
    public void startupBringsUpAppMgrFromItsArguments() throws Exception {
        StartupForWeblogic startup = new StartupForWeblogic();
        // Without configFilePath the startup answers fail and AppMgr stays down.
        assertEquals("fail", startup.startup("foundation", new Hashtable()));
        assertFalse(AppMgr.isSystemInitSucess());

        Hashtable params = new Hashtable();
        params.put("configFilePath", "src/main/webapp/WEB-INF/config");
        // The same instance starts successfully afterwards, so a failed start does not block a
        // later one.
        assertEquals("ok", startup.startup("foundation", params));
        assertTrue(AppMgr.isSystemInitSucess());
        // The relative path is stored with a trailing slash.
        assertTrue(AppEnv.getConfigFilePath().endsWith("src/main/webapp/WEB-INF/config/"));
        assertTrue(ServiceManager.isInited());
    }
}
