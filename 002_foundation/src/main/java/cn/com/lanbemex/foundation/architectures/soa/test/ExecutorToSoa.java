/*
 * Scans a folder of action configuration XML files, collects every distinct TYPE element value as
 * an executor class name, and writes one service descriptor per class into a single XML file. main
 * does the scanning and writing, and getSoaDesc turns one class name into one service element.
 * Classes appear in the order they are first seen in the files that FileUtil.readFileList returns.
 */
package cn.com.lanbemex.foundation.architectures.soa.test;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;

public class ExecutorToSoa{
	private static String getSoaDesc(String catalogId,String serviceIdPrefix,String className){
		StringBuffer sb =  new StringBuffer();
		// If the name has no dot, lastIndexOf returns -1 and substring(0) keeps the whole name;
		// "a.b.FooExecutor" yields "FooExecutor".
		int i = className.lastIndexOf(".");
		String name = className.substring(i+1);
		sb.append("<service>");
		// The id joins the prefix and the simple name, such as "jdls.soa.sb.executor.FooExecutor",
		// so two classes with the same simple name in different packages get the same id.
		sb.append("<id>"+serviceIdPrefix+"."+name+"</id>");
		sb.append("<name>"+name+"</name>");
		sb.append("<catalogId>"+catalogId+"</catalogId>");
		sb.append("<type>basic</type>");
		sb.append("<VOClass>cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO</VOClass>");
		sb.append("<implementationClass>"+className+"</implementationClass>");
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
		// The output section declares a single boolean "success" parameter, and the input section
		// stays empty.
		sb.append("  <param id=\"success\" name=\"是否成功\" type=\"boolean\" defaultValue=\"\" description=\"是否成功\" />");
		sb.append("</output>");
		sb.append("<changeLog>");
		sb.append("</changeLog>");
		sb.append("</service>");
		return sb.toString();
	}
	public static void main(String[] args){
		StringBuffer sb = new StringBuffer();
		String actionPath = "E:\\MyJavaProject\\JdlsETax3.0\\deploy\\setup\\Ejb\\JdlsApp\\config\\ActionConfig";
		ArrayList executorList = new ArrayList();
		ArrayList al = new ArrayList();
		// readFileList fills al with file paths, and the extension check below skips everything
		// except xml.
		FileUtil.readFileList(al,actionPath);
		for(int i=0;i<al.size();i++){
			if(FileUtil.isValidExtendName((String)al.get(i),"xml")){
				String t = FileUtil.readFile((String)al.get(i));
				XmlNode[] nodes = XmlUtil.getElementNodeList(t,"TYPE");
				// collect distinct executor class names
				for(int j=0;j<nodes.length;j++){
					// contains compares with String.equals, so a class named in several files or
					// several times in one file is added only once.
					if(!executorList.contains(nodes[j].getValueStr()))
						executorList.add(nodes[j].getValueStr());
				}
			}
		}		
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
		sb.append("<root>");
		for(int i=0;i<executorList.size();i++){
			// Every entry shares the same catalog id and id prefix; only the class name changes.
			sb.append(getSoaDesc("app.test.executor.sb","jdls.soa.sb.executor",(String)executorList.get(i)));
		}
		sb.append("</root>");	
		// The output path is fixed, and each run writes the whole document again.
		FileUtil.writeFile("c:/temp/executor.xml",sb.toString());
	}
}
