/*
 * Scans a directory of action configuration files and collects the distinct values of their TYPE
 * elements. It then writes one service descriptor per value into a single XML document under a
 * root element. main gathers the names in first-seen order, and getSoaDesc turns each name into a
 * service block that has fixed defaults.
 */
package cn.com.lanbemex.foundation.architectures.soa.test;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

public class ExecutorToSoa {

	/**
	 * The short name is the text after the last dot, so "a.b.FooExecutor" gives name "FooExecutor"
	 * and id "prefix.FooExecutor". With no dot, lastIndexOf returns -1 and substring(0) keeps the
	 * whole class name.
	 */
	private static String getSoaDesc(String catalogId,String serviceIdPrefix,String className){
		StringBuffer sb = new StringBuffer();
		int i = className.lastIndexOf(".");
		String name = className.substring(i + 1);
		sb.append("<service>");
		sb.append("<id>" + serviceIdPrefix + "." + name + "</id>");
		sb.append("<name>" + name + "</name>");
		sb.append("<catalogId>" + catalogId + "</catalogId>");
		sb.append("<type>basic</type>");
		sb.append("<VOClass>cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO</VOClass>");		
		sb.append("<implementationClass>" + className + "</implementationClass>");
		sb.append("<implementationMethod></implementationMethod>");
		sb.append("<implementationWay>Action框架的Executor</implementationWay>");
		sb.append("<description></description>");
		sb.append("<systemLevel>false</systemLevel>");
		sb.append("<resource>");
		sb.append("</resource>");
		sb.append("<event>");
		sb.append("  <onBeforeService></onBeforeService>");
		sb.append("  <onAfterService></onAfterService>");
		sb.append("</event>");
		sb.append("<config>");
		sb.append("</config>");
		sb.append("<input>");
		sb.append("</input>");
		sb.append("<output>");
		// Every generated descriptor declares the same single boolean output parameter, "success",
		// and leaves input empty.
		sb.append("  <param id=\"success\" name=\"是否成功\" type=\"boolean\" defaultValue=\"\" description=\"是否成功\" />");
		sb.append("</output>");
		sb.append("<changeLog>");
		sb.append("</changeLog>");	
		sb.append("</service>");
		return sb.toString();
	}
    public static void main(String[] args) {    	
    	StringBuffer sb = new StringBuffer();
    	String actionPath = "E:\\MyJavaProject\\JdlsETax3.0\\deploy\\setup\\Ejb\\JdlsApp\\config\\ActionConfig";
    	ArrayList executorList = new ArrayList();
    	ArrayList fileList = new ArrayList();
    	FileUtil.readFileList(fileList,actionPath);
    	for (int i = 0; i < fileList.size(); i++) {
    		// Files without an xml extension in the listing are ignored.
    		if(!FileUtil.isValidExtendName((String)fileList.get(i),"xml")){continue;}
    		String content = FileUtil.readFile((String)fileList.get(i));
    		XmlNode[] nodes = XmlUtil.getElementNodeList(content,"TYPE");
    		for (int j = 0; j < nodes.length; j++) {
    			// The contains check keeps each TYPE value once, in the order it is first met
    			// across files, so a type used in many files yields one service.
    			if(!executorList.contains(nodes[j].getValueStr())){executorList.add(nodes[j].getValueStr());}
			}
		}
		// The declaration must come before root, and every service block is appended between the
		// root tags.
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
		sb.append("<root>");
		for (int i = 0; i < executorList.size(); i++) {
			// Catalog id and id prefix are the same for every descriptor; only the class name
			// varies.
			sb.append(getSoaDesc("app.test.executor.sb","jdls.soa.sb.executor",(String)executorList.get(i)));
		}
		sb.append("</root>");
		FileUtil.writeFile("c:/temp/executor.xml",sb.toString());
    }
}
