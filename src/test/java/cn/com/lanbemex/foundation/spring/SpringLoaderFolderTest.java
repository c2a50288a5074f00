package cn.com.lanbemex.foundation.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.com.lanbemex.foundation.BehindCheck;
import cn.com.lanbemex.foundation.startup.AppEnv;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * SpringLoader run on context folders of its own under a temporary config path: a folder with no
 * context file, then a folder of several. Ordered, because SpringManager keeps its context in a
 * static that a failed load leaves as it was.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpringLoaderFolderTest {
    @ClassRule
    public static TemporaryFolder config = new TemporaryFolder();

    @BeforeClass
    public static void behindCheck() {
        BehindCheck.install();
    }

    private static void file(String folder, String name, String text) throws Exception {
        File dir = new File(config.getRoot(), folder);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String context(String id) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<beans xmlns=\"http://www.springframework.org/schema/beans\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd\">\n"
                + "  <bean id=\"" + id + "\" class=\"cn.com.lanbemex.foundation.spring.test.HelloWorldService\">"
                + "<property name=\"greeting\" value=\"" + id + "\"/></bean>\n</beans>\n";
    }

    private static void load(String folder) {
        // Set before every load, so each load reads from this class's temporary root.
        AppEnv.setConfigFilePath(config.getRoot().getPath() + File.separator);
        HashMap params = new HashMap();
        params.put("SpringConfigFilePath", folder);
        // load must return true even when the folder has no context file, as the first test relies
        // on.
        assertTrue(new SpringLoader().load(params));
    }

    /**
     * Runs first by name order, so the failed load comes before any successful one in this class.
     */
    @Test
    public void aFolderWithNoContextFileLeavesTheManagerNotInitedAndLogsTheError() throws Exception {
        // ".xml.txt" does not end in ".xml", so this file must not be loaded.
        file("NoContext", "applicationContext.xml.txt", context("notLoaded"));
        final List errors = new ArrayList();
        Logger logger = Logger.getLogger(SpringManager.class.getName());
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // Only ERROR events are kept, by their rendered message, so the assertion sees
                // exactly the logged errors.
                if (event.getLevel().equals(Level.ERROR)) errors.add(event.getRenderedMessage());
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        logger.addAppender(appender);
        try {
            load("NoContext");
        } finally {
            // Removed in finally, so the appender does not outlive this test.
            logger.removeAppender(appender);
        }
        assertFalse(SpringManager.isInited());
        // The manager is put into AppEnv even when no context was loaded.
        assertNotNull(AppEnv.getObject("SpringManager"));
        assertEquals("[没有发现任何Spring配置文件！]", errors.toString());
    }

    @Test
    public void everyXmlFileOfTheFolderIsLoaded() throws Exception {
        file("Contexts", "first.xml", context("firstService"));
        // ".XML" in upper case is loaded as well, while ".xml.bak" is not: only the ending counts,
        // whatever its case.
        file("Contexts", "second.XML", context("secondService"));
        file("Contexts", "third.xml.bak", context("thirdService"));
        load("Contexts");
        SpringManager manager = (SpringManager) AppEnv.getObject("SpringManager");
        assertSame(manager, SpringManager.getInstance());
        assertTrue(SpringManager.isInited());
        assertTrue(manager.containsBean("firstService"));
        assertTrue(manager.containsBean("secondService"));
        assertFalse(manager.containsBean("thirdService"));
    }
}
