/*
 * Parses an XML file with JDOM into nested ArrayLists and prints how long each parsing phase took.
 * parse builds the document and hands the root element to addArrayList. addArrayList recurses down
 * the tree, turning leaf text into String entries and each element with children into a new inner
 * list. debugArrayList prints one level of such a list for inspection.
 */
package cn.com.lanbemex.foundation.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 类说明:用jdom解析xml，将节点内容转成嵌套的ArrayList，并输出各阶段耗时。
 */
public class Testjdom {

	/**
	 * Appends to array either the element's text, when it has no child elements, or one new list
	 * holding its children's results; for example <a><b>x</b><c>y</c></a> yields [["x","y"]].
	 */
	public static void addArrayList(Element e, ArrayList array) {
		if (e.getChildren().isEmpty()) {
			array.add(e.getText());
		} else {
			List list = e.getChildren();
			ArrayList child = new ArrayList();
			array.add(child);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Element element = (Element) list.get(i);
				String stemp = element.getName();

				// Looks up grandchildren that share this child's own name; when more than one
				// exists, each gets its own nested list inside child, otherwise the child itself
				// is recursed into child.
				List tempList = element.getChildren(stemp);
				int tempSize = tempList.size();
				if (tempSize > 1) {

					for (int j = 0; j < tempSize; j++) {
						ArrayList temp2 = new ArrayList();
						child.add(temp2);
						Element etemp = (Element) tempList.get(j);
						addArrayList(etemp, temp2);
					}
				} else {
					addArrayList(element, child);
				}
			}
		}
	}

	public static void debugArrayList(ArrayList list) {
		debugArrayList(list, 0);
	}

	/**
	 * Prints each entry on its own line with two spaces of indentation per parentCounter level, a
	 * 1-based index, the simple class name and the value; nested lists are printed through their
	 * toString rather than recursed into.
	 */
	public static void debugArrayList(ArrayList list, int parentCounter) {
		String temp = "";
		String allSpace = "";
		for (int i = 0; i < parentCounter; i++) {
			allSpace = allSpace + "  ";
		}
		if (list == null) {
			System.out.println(allSpace + "null!");
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == null)
				temp = "NULL";
			else
				temp = list.get(i).getClass().getName();
			// lastIndexOf returns -1 when there is no dot, so "NULL" is kept whole.
			temp = temp.substring(temp.lastIndexOf(".") + 1);
			System.out.println(allSpace + (i + 1) + ":" + temp + ":"
					+ list.get(i));
		}
	}

	/**
	 * 方法说明：测试解析文件的时间 输入参数：无 返回类型：void
	 */
	public static void main(String[] args) {
		parse("d:/demo/test/fb34.xml");
	}

	/**
	 * 函数说明:解析xml文档
	 * 
	 * @param s
	 *            参数1：xml设置文件名
	 * @return : 返回类型:ArrayList
	 */
	public static ArrayList parse(String s) {
		ArrayList arraylist = new ArrayList();
		Document document = null;
		try {
			long time = System.currentTimeMillis();
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities from the parsed file
			builder.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			builder.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(s));
			long time2 = System.currentTimeMillis();
			System.out.println("NEW SAXBuilder BufferedInputStream WASTE:"
					+ (time2 - time));
			document = builder.build(in);
			long time3 = System.currentTimeMillis();
			System.out.println("build WASTE:" + (time3 - time2));
			Element el = document.getRootElement();
			addArrayList(el, arraylist);
			long time4 = System.currentTimeMillis();
			System.out.println("==========total WASTE:" + (time4 - time));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return arraylist;
	}
}
