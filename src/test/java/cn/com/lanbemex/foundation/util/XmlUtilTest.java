package cn.com.lanbemex.foundation.util;

import static org.junit.Assert.*;

import org.junit.Test;

import cn.com.lanbemex.foundation.xml.XmlNode;

/**
 * AppMgr读取AppConfig.xml的方式:逐层取结点内容再查找子结点
 */
public class XmlUtilTest {

	private static final String APP_CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
			+ "<app-config>\r\n  <debug>true</debug>\r\n"
			+ "  <app-param><param-name>p1</param-name><param-value>a &amp; b</param-value></app-param>\r\n"
			+ "  <loader><name>LogLoader</name><type>x.LogLoader</type>\r\n"
			+ "    <loader-param><param-name>LogConfigFileName</param-name><param-value>Log4jConfig.properties</param-value></loader-param>\r\n"
			+ "  </loader>\r\n"
			+ "  <loader><name>PoolLoader</name><type>x.PoolLoader</type><enable>false</enable></loader>\r\n"
			+ "</app-config>";

	@Test
	public void readsAppConfigAsAppMgrDoes() {
		// getValueStr returns the raw content with entities kept; the caller decodes them, as the
		// p1 check shows.
		assertEquals("true", XmlUtil.getFirstElementNode(APP_CONFIG, "debug").getValueStr());
		XmlNode[] params = XmlUtil.getElementNodeList(APP_CONFIG, "app-param");
		assertEquals(1, params.length);
		assertEquals("a & b", StringUtil.toUnEncodedXml(
				XmlUtil.getFirstElementNode(params[0].getValueStr(), "param-value").getValueStr()));

		// Each loader's own content is searched below, so one loader's name or type never comes
		// from the next loader.
		XmlNode[] loaders = XmlUtil.getElementNodeList(APP_CONFIG, "loader");
		assertEquals(2, loaders.length);
		String first = loaders[0].getValueStr();
		assertEquals("LogLoader", XmlUtil.getFirstElementNode(first, "name").getValueStr());
		// A missing child gives null, not an empty value.
		assertNull(XmlUtil.getFirstElementNode(first, "enable"));
		XmlNode[] lp = XmlUtil.getElementNodeList(first, "loader-param");
		assertEquals("Log4jConfig.properties", XmlUtil.getFirstElementNode(lp[0].getValueStr(), "param-value").getValueStr());
		String second = loaders[1].getValueStr();
		assertEquals("x.PoolLoader", XmlUtil.getFirstElementNode(second, "type").getValueStr());
		assertEquals("false", XmlUtil.getFirstElementNode(second, "enable").getValueStr());
		// No matching node gives null rather than an empty array, so callers must check for null.
		assertNull(XmlUtil.getElementNodeList(second, "loader-param"));
	}
}
