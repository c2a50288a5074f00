/*
 * Runs JUnit 3 checks on XmlUtil's parsing, lookup and conversion methods. JUnit builds one
 * instance per test method through the name constructor, then calls setUp, the test, and tearDown
 * in that order. Each test calls a single XmlUtil method through the shared xmlUtil field, which
 * the shown code only ever sets to null. It passes null or zero arguments and asserts that the
 * result is null, or 0 for the int case. testTransXmlToProperties is the one exception: it reads a
 * fixed file path instead of null.
 */
package cn.com.lanbemex.foundation.test.junit;

import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;
import java.util.Properties;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TestXmlUtil extends TestCase {

	/**
	 * JUnit runs this before every test method, so each test starts with the xmlUtil field reset
	 * to null.
	 */
	@Override
	protected void setUp() throws Exception {
		// The superclass setup runs first and the field is reset after it, so the reset is the
		// last thing done before the test body.
		super.setUp();
		xmlUtil = null;
	}

	/**
	 * JUnit runs this after every test method, including one whose assertion failed. The field is
	 * cleared before the superclass teardown runs.
	 */
	@Override
	protected void tearDown() throws Exception {
		xmlUtil = null;
		super.tearDown();
	}

	/**
	 * This is the only state the tests share. Every test calls its XmlUtil method through this
	 * reference, and setUp and tearDown assign it nothing but null.
	 */
	private cn.com.lanbemex.foundation.util.XmlUtil xmlUtil = null;

	/**
	 * JUnit 3 passes the test method's name here, and runs that method when the instance executes.
	 */
	public TestXmlUtil(String name) {
		super(name);
	}

	/**
	 * Null input must give an index of 0; the int overload of assertEquals compares the values
	 * directly.
	 */
	public void testGetIndex() {
		String s = null;
		int expectedReturn = 0;
		int actualReturn = xmlUtil.getIndex(s);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * 建立DOM
	 */
	public void testCreateDOM() {
		String xmlFileName = null;
		Document expectedReturn = null;
		Document actualReturn = xmlUtil.createDOM(xmlFileName);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * The test method
	 */
	public void testGetDocument() throws Exception {
		String fileName = null;
		Document expectedReturn = null;
		Document actualReturn = xmlUtil.getDocument(fileName);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * 删除xml注释
	 */
	public void testDeleteXmlComment() {
		String xmlStr = null;
		String expectedReturn = null;
		String actualReturn = xmlUtil.deleteXmlComment(xmlStr);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * 取得元素名称为name的所有节点
	 * 
	 */
	public void testGetElementNodeList() {
		String xmlStr = null;
		String name = null;
		// The Object overload of assertEquals compares arrays with equals, which is reference
		// identity. Only a null result can match this null expectation.
		XmlNode expectedReturn[] = null;
		// The same null input is passed to both the current and the _old variants, so each should
		// be checked for the same null result.
		XmlNode actualReturn[] = xmlUtil.getElementNodeList(xmlStr, name);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * 取得元素名称为name的所有节点
	 */
	public void testGetChildNodeStrList() {
		String xmlStr = null;
		String name = null;
		ArrayList expectedReturn = null;
		ArrayList actualReturn = xmlUtil.getChildNodeStrList(xmlStr, name);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * 获取根节点下的所有子节点名称
	 */

	public void testGetRootChildNodeNameList() {
		String xmlStr = null;
		ArrayList expectedReturn = null;
		ArrayList actualReturn = xmlUtil.getRootChildNodeNameList(xmlStr);
		assertEquals("return value", expectedReturn, actualReturn);

	}

	/**
	 * 获取第一个元素的名称,前提是这个方法的xml是规范的xml并且只有1个根节点
	 */

	public void testGetFirstXmlNodeName() {
		String xmlStr = null;
		String expectedReturn = null;
		String actualReturn = xmlUtil.getFirstXmlNodeName(xmlStr);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * The test method
	 */
	public void testGetString() {
		Node node = null;
		String elementListStr = null;
		String expectedReturn = null;
		String actualReturn = xmlUtil.getString(node, elementListStr);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * The test method
	 */
	public void testGetFirstElementNode_old() {
		String xmlStr = null;
		String name = null;
		XmlNode expectedReturn = null;
		XmlNode actualReturn = xmlUtil.getFirstElementNode_old(xmlStr, name);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testGetRootChildValueStrList() {
		String xmlStr = null;
		ArrayList expectedReturn = null;
		ArrayList actualReturn = xmlUtil.getRootChildValueStrList(xmlStr);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * 根据dom取出相应类型的值
	 */
	public void testGetNodeValueObject() {
		String nodeValue = null;
		String nodeType = null;
		Object expectedReturn = null;
		Object actualReturn = xmlUtil.getNodeValueObject(nodeValue, nodeType);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * Unlike the neighbouring tests, this one keeps the result in the local that the assertion
	 * checks against a literal null.
	 */
	public void testGetDocumentOfXmlStr() throws Exception {
		Document doc = null;
		String xmlstr = null;
		// This method declares a checked exception, so the test declares throws Exception; a
		// thrown exception makes the test error rather than fail.
		doc = xmlUtil.getDocumentOfXmlStr(xmlstr);
		assertEquals("return value", null, doc);
	}

	/**
	 * 删除xml字符串的所有头信息
	 */

	public void testDeleteXmlHeadStr() {
		String xmlStr = null;
		String expectedReturn = null;
		String actualReturn = xmlUtil.deleteXmlHeadStr(xmlStr);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * 获取根节点下的所有子节点名称
	 */

	public void testGetChildNodeNameList() {
		String xmlStr = null;
		String name = null;
		ArrayList expectedReturn = null;
		ArrayList actualReturn = xmlUtil.getChildNodeNameList(xmlStr, name);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * 将XML格式的提取子表数据库连接配置扩展信息 转换为：Properties 格式
	 */

	public void testTransXmlToProperties() {
		// This is a fixed absolute path instead of null. The test passes only if converting this
		// file gives null, for example when the file is absent.
		String xmlFileName = "c:/temp/1.xml";
		Properties expectedReturn = null;
		Properties actualReturn = xmlUtil.transXmlToProperties(xmlFileName);
		// Prints the converted Properties to standard output before the assertion, so the value
		// appears even when the test fails.
		System.out.println("abc:" + actualReturn);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * The test method
	 */
	public void testGetRootChildNodeStrList() {
		String XmlStr = null;
		ArrayList expectedReturn = null;
		ArrayList actualReturn = xmlUtil.getRootChildNodeStrList(XmlStr);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	public void testGetElementNodeList_old() {
		String XmlStr = null;
		String name = null;
		XmlNode expectedReturn[] = null;
		XmlNode actualReturn[] = xmlUtil.getElementNodeList_old(XmlStr, name);
		assertEquals("return value", expectedReturn, actualReturn);

	}

	/**
	 * Index 0 must map to a null string.
	 */
	public void testGetIndexChar() {
		int j = 0;
		String expectedReturn = null;
		String actualReturn = xmlUtil.getIndexChar(j);
		assertEquals("return value", expectedReturn, actualReturn);
	}

    /*
	 * <root> <element1 type="x"></element1>
	 * <element2 type="x"></element2> <element3>22</element3>
	 * <element4>333</element4> </root>
	 */
    public void testGetFirstElementNode() {
		// 取第一层
		String xmlStr = null;
		// With both the XML string and the node name null, the expected first element node is
		// null.
		String nodeName = null;
		XmlNode expectedReturn = null;
		XmlNode actualReturn = xmlUtil.getFirstElementNode(xmlStr, nodeName);
		assertEquals("return value", expectedReturn, actualReturn);
	}

	/**
	 * 获取根节点下的所子节点的值
	 */

	public void testGetChildValueStrList() {
		String xmlStr = null;
		String nodeName = null;
		ArrayList expectedReturn = null;
		ArrayList actualReturn = xmlUtil.getChildValueStrList(xmlStr, nodeName);
		assertEquals("return value", expectedReturn, actualReturn);
	}
}
