package cn.com.lanbemex.foundation.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.spring.test.IHelloWorldService;
import cn.com.lanbemex.foundation.startup.AppEnv;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Once the program has started, SpringLoader (AppConfig.xml, SpringConfigFilePath=SpringConfig) has
 * loaded WEB-INF/config/SpringConfig and left its SpringManager in AppEnv; code of the program reaches
 * a bean by name through it, as spring/test's Test does.
 */
public class SpringAppTest {
    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
    }

    @Test
    public void theConfiguredHelloWorldBeanIsHandedOutByNameAndAnswers() {
        SpringManager manager = (SpringManager) AppEnv.getObject("SpringManager");
        // The manager left in AppEnv is the same object as the singleton.
        assertSame(manager, SpringManager.getInstance());
        assertTrue(SpringManager.isInited());

        IHelloWorldService greetingService = (IHelloWorldService) SpringManager.getInstance().getBean("greetingService");
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // sayGreeting prints, so System.out is captured with autoflush and restored in finally,
        // even if the call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            greetingService.sayGreeting();
        } finally {
            System.setOut(console);
        }
        assertEquals("Hello World!", printed.toString().trim());

        // A name one letter off from the configured one must find nothing.
        assertFalse(manager.containsBean("greetingServise"));
        try {
            manager.getBean("greetingServise");
            fail("an unknown bean name is handed out");
        } catch (NoSuchBeanDefinitionException expected) {
        }
    }
}
