package cn.com.lanbemex.foundation.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import cn.com.lanbemex.foundation.TestApp;
import cn.com.lanbemex.foundation.cache.CacheManager;
import cn.com.lanbemex.foundation.cache.ICacheObject;
import cn.com.lanbemex.foundation.cache.listeners.DayCacheListener;
import cn.com.lanbemex.foundation.cache.objects.DAOCacheObject;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.verifyparser.VerifyParseResult;
import cn.com.lanbemex.foundation.verifyparser.VerifyRulesParser;
import cn.com.lanbemex.foundation.xml.SimpleXmlParser;
import cn.com.lanbemex.foundation.xml.XmlFileRuleGenerator;
import cn.com.lanbemex.foundation.xml.XmlParseResult;
import cn.com.lanbemex.foundation.xml.XmlTranslator;
import cn.com.lanbemex.foundation.xml.XmlTranslatorResult;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the loaders of AppConfig.xml's slpt block leave in AppEnv once the program has started:
 * SimpleXmlParser (slpt/xmlrule), VerifyRulesParser (slpt/verify), XmlTranslator (slpt/xmlmod) and
 * 004's CacheManager (slpt/cache/CacheConfig.xml); and the rule files XmlFileRuleGenerator writes
 * from the command line, read as SimpleXmlParserLoader reads its own.
 */
public class SlptLoadersTest {
    /**
     * One folder is shared by all tests. TemporaryFolder.newFile fails on a name that already
     * exists, so file names must differ across tests.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        TestApp.start();
    }

    /**
     * Writes UTF-8 while the samples declare GBK. The two agree only because the content passed in
     * is ASCII.
     */
    private static String file(String name, String xml) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /**
     * Keys are tree indexes from the loaded rules: 00 reads the first child, NSRSBH, and 01 reads
     * the second, YNSE. SBXX names the rule set.
     */
    private static VerifyParseResult verify(XmlParseResult doc) {
        HashMap data = new HashMap();
        data.put("NSRSBH", doc.getValue("00"));
        data.put("YNSE", doc.getValue("01"));
        return ((VerifyRulesParser) AppEnv.getObject("VerifyParser")).parse(data, "SBXX");
    }

    @Test(timeout = 60000)
    public void documentIsReadVerifiedAndTranslated() throws Exception {
        SimpleXmlParser parser = (SimpleXmlParser) AppEnv.getObject("SimpleXmlParser");
        XmlParseResult doc = parser.parseRead(file("SB_1.xml",
                "<?xml version=\"1.0\" encoding=\"GBK\"?><SBXX><NSRSBH>310101000000002</NSRSBH><YNSE>88.20</YNSE></SBXX>"), "SBXX");
        assertTrue(doc.getErrorMsg(), doc.isSuccess());

        VerifyParseResult verified = verify(doc);
        assertTrue(verified.getResultMsg(), verified.isSuccess());

        HashMap docs = new HashMap();
        docs.put("SBXX", doc);
        XmlTranslatorResult out = ((XmlTranslator) AppEnv.getObject("XmlTranslator")).translate(docs, "SBXX_OUT.xml");
        assertTrue(out.getResultMsg(), out.isSuccess());
        assertTrue(out.getContent(), out.getContent().contains("<OUT><ID>310101000000002</ID><SE>88.20</SE></OUT>"));
    }

    @Test(timeout = 60000)
    public void failuresAreNamed() throws Exception {
        SimpleXmlParser parser = (SimpleXmlParser) AppEnv.getObject("SimpleXmlParser");
        XmlParseResult bad = parser.parseRead(file("SB_2.xml",
                "<?xml version=\"1.0\" encoding=\"GBK\"?><SBXX><NSRSBH></NSRSBH><YNSE>-3</YNSE></SBXX>"), "SBXX");
        // An empty NSRSBH and a negative YNSE still parse: reading checks that elements are
        // present, and the values are judged by the verify rules.
        assertTrue(bad.getErrorMsg(), bad.isSuccess());
        VerifyParseResult refused = verify(bad);
        assertFalse(refused.isSuccess());
        assertTrue(refused.getResultMsg(), refused.getResultMsg().contains("字段[NSRSBH]纳税人识别号不能为空"));
        assertTrue(refused.getResultMsg(), refused.getResultMsg().contains("字段[YNSE]应纳税额-3不能小于0"));
        // An unknown rule set gives null, not a failed result.
        assertNull(((VerifyRulesParser) AppEnv.getObject("VerifyParser")).parse(new HashMap(), "NO_SUCH_RULE"));

        XmlParseResult missing = parser.parseRead(file("SB_3.xml",
                "<?xml version=\"1.0\" encoding=\"GBK\"?><SBXX><NSRSBH>310101000000002</NSRSBH></SBXX>"), "SBXX");
        assertFalse(missing.isSuccess());
        assertTrue(missing.getErrorMsg(), missing.getErrorMsg().contains("YNSE"));

        // Called without a rule name, the parse fails and reports that no matching rule was found.
        XmlParseResult unnamed = parser.parseRead(file("SB_4.xml", "<SBXX/>"));
        assertFalse(unnamed.isSuccess());
        assertTrue(unnamed.getErrorMsg(), unnamed.getErrorMsg().contains("对应的解析规则"));

        XmlTranslatorResult noMod = ((XmlTranslator) AppEnv.getObject("XmlTranslator")).translate(new HashMap(), "NO_SUCH.xml");
        assertFalse(noMod.isSuccess());
        assertTrue(noMod.getResultMsg(), noMod.getResultMsg().contains("没有找到模板[NO_SUCH.xml]"));
    }

    private static String name(ICacheObject o) {
        return ((DAOResult) o.getDataObject()).getFirstSqlResultFirstCell();
    }

    @Test(timeout = 60000)
    public void cacheHoldsQueriesAndItsListenerRefreshesThem() throws Exception {
        DAOManager dao = DAOManager.getInstance(); // the H2 file under target/ outlives a run
        assertTrue(dao.executeUpdateSqlClauseByDatabase("main", null, "drop table if exists T_SLPT_CACHE").isSuccess());
        assertTrue(dao.executeUpdateSqlClauseByDatabase("main", null, "create table T_SLPT_CACHE (ID varchar2(8), NAME varchar2(20))").isSuccess());
        assertTrue(dao.executeUpdateSqlClauseByDatabase("main", null, "insert into T_SLPT_CACHE values ('c1', 'before')").isSuccess());
        assertTrue(dao.executeUpdateSqlClauseByDatabase("main", null, "create table T_SLPT_GONE (NAME varchar2(20))").isSuccess());

        CacheManager cache = (CacheManager) AppEnv.getObject("CacheManager");
        assertTrue(CacheManager.existCache("DAOCache"));
        // The wait below reads held, not a fresh lookup, so the refresh must update this cached
        // object in place.
        ICacheObject held = cache.getObjectInstance("DAOCache", new DAOCacheObject("main", null, "select NAME from T_SLPT_CACHE where ID='c1'", null));
        assertEquals("before", name(held));
        DAOCacheObject gone = new DAOCacheObject("main", null, "select NAME from T_SLPT_GONE", null);
        // A second entry whose table is dropped below. After the refresh the container may hold
        // only the first entry.
        cache.getObjectInstance("DAOCache", gone);

        assertTrue(dao.executeUpdateSqlClauseByDatabase("main", null, "update T_SLPT_CACHE set NAME='after' where ID='c1'").isSuccess());
        assertTrue(dao.executeUpdateSqlClauseByDatabase("main", null, "drop table T_SLPT_GONE").isSuccess());
        ICacheObject again = cache.getObjectInstance("DAOCache", new DAOCacheObject("main", null, "select NAME from T_SLPT_CACHE where ID='c1'", null));
        assertEquals("before", name(again)); // served from the cache until a refresh

        DayCacheListener listener = new DayCacheListener(); // the configured listener type, due at once
        HashMap params = new HashMap();
        params.put("beginTime", "0");
        listener.setParamMap(params);
        listener.setCacheContainer(cache.getCacheElement("DAOCache").getCacheContainer());
        // A daemon thread, so the listener does not keep the JVM alive after the run.
        listener.setDaemon(true);
        // startListen returns at once. If the refresh never happens, only the 60 second test
        // timeout ends the wait below.
        listener.startListen();
        // the refresh runs on the listener's thread: the query that now fails leaves the cache
        while (cache.getCacheElement("DAOCache").getCacheContainer().getSize() > 1 || !"after".equals(name(held))) {
            Thread.sleep(100);
        }
    }

    @Test(timeout = 60000)
    public void generatedRuleFileIsReadByTheParser() throws Exception {
        String data = file("SB.2026.xml", "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<DZSBB><NSRXX><NSRSBH>310101000000001</NSRSBH><NSRMC>Demo</NSRMC></NSRXX>"
                + "<SBMX><HC>1</HC><JE>10.00</JE></SBMX><SBMX><HC>2</HC><JE>20.00</JE></SBMX><BZ/></DZSBB>\n");
        XmlFileRuleGenerator.main(new String[] {data});

        File rules = new File(tmp.getRoot(), "SB_DZSBB_RULE.xml"); // <name before its first dot>_<root>_RULE.xml, beside the data
        String text = new String(Files.readAllBytes(rules.toPath()), StandardCharsets.UTF_8);
        // Lines end in \r\n with six-space indents. Repeated SBMX elements share one rule typed
        // ArrayList. JE's 011 is SBMX's 01 plus JE's position 1 under it.
        assertTrue(text, text.contains("<NAME>SBMX</NAME>\r\n      <DESCRIPTION>SBMX</DESCRIPTION>\r\n      <TREE_INDEX>01</TREE_INDEX>\r\n      <TYPE>ArrayList</TYPE>"));
        assertTrue(text, text.contains("<NAME>JE</NAME>\r\n      <DESCRIPTION>JE</DESCRIPTION>\r\n      <TREE_INDEX>011</TREE_INDEX>\r\n      <TYPE>String</TYPE>"));
        assertTrue(text, text.contains("<NAME>BZ</NAME>\r\n      <DESCRIPTION>BZ</DESCRIPTION>\r\n      <TREE_INDEX>02</TREE_INDEX>"));

        // Kept so the finally block can point the parser back at the rules the loader read.
        String loaded = ((SimpleXmlParser) AppEnv.getObject("SimpleXmlParser")).getXmlRulesFilePath();
        try {
            SimpleXmlParser parser = SimpleXmlParser.getInstance(rules.getPath());
            XmlParseResult read = parser.parseRead(data, "DZSBB");
            assertTrue(read.getErrorMsg(), read.isSuccess());
            // 01(1)1 means SBMX (01), its second occurrence counting from 0, then child 1, JE: the
            // 20.00 of the second line.
            assertEquals("20.00", read.getValue("01(1)1"));

            // NSRMC is absent from this sample, and the error must name it.
            XmlParseResult missing = parser.parseRead(file("SB_BAD.xml", "<DZSBB><NSRXX><NSRSBH>1</NSRSBH></NSRXX><BZ/></DZSBB>"), "DZSBB");
            assertFalse(missing.isSuccess());
            assertTrue(missing.getErrorMsg(), missing.getErrorMsg().contains("NSRMC"));
        } finally {
            SimpleXmlParser.getInstance(loaded); // the loaded rules back for the other tests
        }
    }

    /** a sample with a DOCTYPE line: the line is skipped and the rules name the real root */
    @Test(timeout = 20000)
    public void doctypeLineIsSkipped() throws Exception {
        // From DT.xml the generator writes DT_DZSBB_RULE.xml beside it.
        String data = file("DT.xml", "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<!DOCTYPE DZSBB>\n<DZSBB><NSRSBH>310101000000001</NSRSBH></DZSBB>\n");
        XmlFileRuleGenerator.main(new String[] {data});

        String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "DT_DZSBB_RULE.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<XML_FILE_RULE>\r\n    <NAME>DZSBB</NAME>\r\n"));
        assertTrue(text, text.contains("<NAME>NSRSBH</NAME>\r\n      <DESCRIPTION>NSRSBH</DESCRIPTION>\r\n      <TREE_INDEX>00</TREE_INDEX>"));
        assertFalse(text, text.contains("DOCTYPE"));
    }
}
