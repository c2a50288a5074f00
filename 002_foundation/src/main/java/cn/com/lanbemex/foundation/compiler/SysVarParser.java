/*
 * Resolves a variable script written as a call, "method(arg1,arg2,...)", by dispatching on the
 * method name without regard to case. It can translate or read a file, format SQL text held in the
 * data map, or walk nested ArrayLists in that map to return a size or an element. Only single
 * variables are handled; parseComplex throws.
 */
package cn.com.lanbemex.foundation.compiler;

import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.SqlFormat;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SysVarParser extends AbstractVarParser {

	public SysVarParser() {
	}

	@Override
	public String parseSingle(Object data, String var) throws Exception {
		HashMap map = (HashMap) data;

		// param is everything between the first "(" and the last character, which is assumed to be
		// ")". So "readFile(a.txt)" gives method "readFile" and param "a.txt".
		int index1 = var.indexOf("(");
		int index2 = var.length() - 1;
		if (index1 == -1 || index2 == -1)
			throw new Exception("\u7cfb\u7edf\u53d1\u73b0\u975e\u6cd5\u53d8\u5143:" + var + ",\u62d2\u7edd\u89e3\u6790!");
		String method = var.substring(0, index1);

		String param = var.substring(index1 + 1, index2);

		// The split list is used only by the list methods; translate, readFile and sqlFormat take
		// the unsplit param.
		ArrayList paramList = SysUtil.translateStringToArrayList(param, ",");

		// The named file is run as a template over this same data map, so PUT blocks inside it
		// write into that map.
		if (method.equalsIgnoreCase("translate")) {
			/**
			 * 动态模板解析
			 */
			return ParserUtil.translate(map, FileUtil.readFile(param));
		} else if (method.equalsIgnoreCase("readFile")) {
			/**
			 * 读取文件
			 */
			return FileUtil.readFile(param);
		} else if (method.equalsIgnoreCase("sqlFormat")) {
			/**
			 * SQL格式化
			 */
			return SqlFormat.analyseString((String) map.get(param));
		} else if (method.equalsIgnoreCase("getSizeOfArrayList")) {
			int length = paramList.size();
			if (length < 1)
				throw new Exception("\u4f20\u5165getSizeOfArrayList\u65b9\u6cd5\u7684\u53c2\u6570\u4e0d\u8db3!");
			// The first argument is the map key, and each further argument indexes one level
			// deeper. With the demo data, "getSizeOfArrayList(name,0,1)" reaches the three-element
			// list and returns "3".
			ArrayList tmp = (ArrayList) map.get(paramList.get(0));
			int tmpindex = -1;
			for (int i = 1; i < length; i++) {
				// Indexes here go through parseInt, so "1.0" throws, unlike in
				// getValueFromArrayList.
				tmpindex = Integer.parseInt(String.valueOf(paramList.get(i)).trim());
				tmp = (ArrayList) (tmp.get(tmpindex));
			}
			return String.valueOf(tmp.size());
		} else if (method.equalsIgnoreCase("getValueFromArrayList")) {
			int length = paramList.size();
			if (length < 2)
				throw new Exception("\u4f20\u5165getValueFromArrayList\u65b9\u6cd5\u7684\u53c2\u6570\u4e0d\u8db3!");
			// All arguments except the last descend into nested lists, and the last picks the
			// element. Indexes are parsed as doubles and truncated, so "1.0" works. With the demo
			// data, "getValueFromArrayList(name,0,1,2)" returns the third element of the innermost
			// list.
			ArrayList tmp = (ArrayList) map.get(paramList.get(0));
			int tmpindex = -1;
			for (int i = 1; i < length - 1; i++) {
				tmpindex = new Double(String.valueOf(paramList.get(i)).trim()).intValue();
				tmp = (ArrayList) (tmp.get(tmpindex));
			}
			tmpindex = new Double(String.valueOf(paramList.get(length - 1)).trim()).intValue();
			return String.valueOf(tmp.get(tmpindex));
		} else {
			throw new Exception("\u7cfb\u7edf\u53d1\u73b0\u975e\u6cd5\u53d8\u5143:" + var + ",\u62d2\u7edd\u89e3\u6790!");
		}
	}

	@Override
	public ArrayList parseComplex(Object data, String var) throws Exception {
		throw new UnsupportedOperationException(
				"Method parseComplex() not yet implemented.");
	}

	/**
	 * Nothing is kept between calls, so there is nothing to reset.
	 */
	@Override
	public void reset() {
	}

	/**
	 * Manual demo. It loads pool and DAO configuration from fixed local files, builds nested list
	 * data for the list methods, translates a template file and prints the output.
	 */
	public static void main(String[] args) {
		String s = "5.0";
		System.out.println(new Double(s).intValue());

		PoolManager.getPoolManagerInstance(
				"E:\\MyJavaProject\\JdlsFoundation\\src\\cn\\com\\lanbemex\\foundation\\compiler\\PoolConfig.xml");
		DAOManager.getInstance("E:\\MyJavaProject\\TemplateProject\\deploy\\JdlsApp\\config\\DAOConfig");
		HashMap data = new HashMap();

		ArrayList tmplist0 = new ArrayList();

		ArrayList tmplist1 = new ArrayList();
		tmplist0.add(tmplist1);

		ArrayList tmplist2 = new ArrayList();
		tmplist1.add(tmplist2);

		ArrayList tmplist3 = new ArrayList();

		tmplist1.add(tmplist3);
		tmplist3.add( (String) "1");
		tmplist3.add( (String) "2");
		tmplist3.add( (String) "3:someone love you");

		data.put("name", tmplist0);

		data.put("nsrsbh", "000000000000000");

		String body = FileUtil.readFile("E:\\MyJavaProject\\JdlsFoundation\\src\\cn\\com\\jdls\\foundation\\compiler\\translate.xml");
		body = XmlUtil.deleteXmlComment(body);
		String result = null;
		try {
			result = ParserUtil.translate(data, body);
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
		System.out.println(result);
	}
}
