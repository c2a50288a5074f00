/*
 * Fills an XML element tree for a named rule with values from a HashMap and writes it out through
 * the SimpleXmlParser singleton. The constructor reads the rule name and takes the element list
 * either from an XmlParseResult stored under that name or from the rule's template. It then sends
 * every key that starts with the rule name and an underscore to putValue. Each key suffix is a
 * path of characters from 0-9A-Za-z: getNodeList walks nested lists by it, and setNodeValue picks
 * a repetition and a node. generate() then passes the filled list, rule name, target file and
 * optional encoding to parseWrite.
 */
package cn.com.lanbemex.foundation.xml;

import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.util.FileUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * 
 * 将一个HashMap对象里的数据生成Xml并存储到Xml文件里
 * 
 * 数据对象 HashMap用于存储生成Xml文件的数据，格式要求如下:
 * 
 * 1.key中含有并以下划线 '_'分隔的XmlRuleName作为前缀的被识别为Xml数据，value内含则Xml文件中的数
 * 据，否则被忽略。 2.key中含有'xml_rule':XmlRuleName 此key的value必须为Rule文件中定义过的 RuleName。
 * 3.key中含有'xml_file':fileName 此key的value作为要存储的Xml文件名。 4.Rule文件中如果定义了可
 * 重复元素List，如果要传入List所有节点的值必须定义为数组，如果只传入List第一个节点的值，直接赋值即可。 5.传入数据的ArrayList数
 * 组的length,反映了Xml文件中Rule定义的重复元素List的节点数量。
 * 
 * Array
 * 
 * 
 * 例子:
 * 
 * Xml Rule文件定义如下(部分)：
 * <WorkBook Name='增值税申报' RuleName='ZZSSB'>
 * ..........
 * <DefineNode Name='启用国库ID' Path='/General/Company/Info/[0]' Key='0304'
 * Type='String' Array='N'/>
 * ...........
 * 代码示例：
 * //传入数据
 * HashMap dataMap = new HashMap();
 * dataMap.put('xml_rule','ZZSSB');
 * dataMap.put('xml_file','c:/temp/SB_1_000000000000000_20031016_1.Xml');
 * dataMap.put('ZZSSB_0304','启用国库ID');//dataMap的key名 = Rule文件里'增值税申报'名 + ZZSSB_ +启用国库ID的Key值。
 * 
 * //生成对象并调用generate()方法生成并存储Xml文件
 * SimpleXmlGenerator generator = new SimpleXmlGenerator(dataMap);
 * WriteResult result = generator.generate();
 * 
 * 代码示例2(数据直接传Object数据类型):
 * //传入数据
 * HashMap dataMap = new HashMap();
 * dataMap.put('ZZSSB',
 * SimpleXmlParser.getInstance().parseRead('C:\\temp\\1234.xml','ZZSSB'))
 * //ZZSSB为RuleFile中的RuleName,这个字符串返回的是parseRead('','ZZSSB')的返回值。
 * dataMap.put('xml_rule','ZZSSB');
 * dataMap.put('xml_file','c:/temp/SB_1_000000000000000_20031016_1.Xml');
 * dataMap.put('ZZSSB_0304','启用国库ID');//dataMap的key名 = Rule文件里'增值税申报'名 + ZZSSB_ +启用国库ID的Key值。
 * 
 * //生成对象并调用generate()方法生成并存储Xml文件
 * SimpleXmlGenerator generator = new SimpleXmlGenerator(dataMap);
 * WriteResult result = generator.generate();
 * 
 */
public class SimpleXmlGenerator {
	/**
	 * DataMap里key名分隔符
	 */
	public static final String DEVISION_STR = "_";
	/**
	 * DataMap里必须有String类型的XmlRuleName的Key
	 */
	public static final String XML_RULE_KEY = "xml_rule";
	/**
	 * DataMap里必须有String类型的XmlFileName的Key
	 */
	public static final String XML_FILE_KEY = "xml_file";

	/**
	 * RuleName
	 */
	private String ruleName;

	/**
	 * Stays null unless setEncoding is called, which makes generate use the parser overload
	 * without an encoding.
	 */
	private String encoding;
	/**
	 * XmlParseResult.ElementList
	 */
	private ArrayList dataList;
	/**
	 * 传入的对象
	 */
	private HashMap dataMap;

	/**
	 * 构造SimpleXmlGenerator
	 */
	public SimpleXmlGenerator(HashMap dataMap) {
		this.dataMap = dataMap;
		// All data is copied into dataList here, so later changes to dataMap have no effect until
		// initData runs again.
		initData();
	}

	private void initData() {
		ruleName = (String) dataMap.get(XML_RULE_KEY);
		XmlFileRule rule = SimpleXmlParser.getInstance().getXmlFileRuleByName(
				ruleName);
		// With no matching rule, dataList stays null and no keys are applied.
		if (rule == null)
			return;
		// A parsed result stored under the rule name becomes the base tree, so keys only overwrite
		// its values; otherwise a blank template is used.
		if ((dataMap.containsKey(ruleName))
				&& (dataMap.get(ruleName) instanceof XmlParseResult)) {
			dataList = ((XmlParseResult) dataMap.get(ruleName))
					.getElementList();
		} else
			dataList = rule.createTemplateXmlElementList();
		Iterator it = dataMap.keySet().iterator();
		for (; it.hasNext();) {
			String key = (String) it.next();
			// The rule and file keys are skipped even if they happen to carry the rule prefix.
			if (key.equalsIgnoreCase(XML_RULE_KEY)
					|| key.equalsIgnoreCase(XML_FILE_KEY))
				continue;
			if (key.startsWith(new StringBuffer(String.valueOf(ruleName))
					.append(DEVISION_STR).toString())) {
				// For "ZZSSB_0304" with rule "ZZSSB", nodeKey is "0304".
				String nodeKey = key.substring(
						ruleName.length() + DEVISION_STR.length(), key.length());
				Object o = dataMap.get(key);
				putValue(nodeKey, o);
			}
		}
	}

	// 单个字符在 0-9A-Za-z 中的位置即为节点下标
	private int charIndex(String ch) {
		// Valid indexes are 0 to 61; a character outside this set gives -1.
		String chIndex = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		return chIndex.indexOf(ch);
	}

	private void setNodeValue(String key, int index, String value) {
		// All but the last character locate the repeated list; the last character picks the node
		// inside one repetition.
		String key1 = key.substring(0, key.length() - 1);
		ArrayList nodeList = getNodeList(key1);
		// index selects the repetition, which is itself a list of XmlNode.
		nodeList = (ArrayList) nodeList.get(index);
		key = key.substring(key.length() - 1, key.length());
		int index_ = charIndex(key);
		XmlNode node = (XmlNode) nodeList.get(index_);
		node.setValueStr(value);
		nodeList.set(index_, node);
	}

	private void putValue(String key, Object value) {
		String key1 = key.substring(0, key.length() - 1);
		// An array fills repetitions 0..n-1 of the same node; a single value fills only repetition
		// 0. Every element is cast to String.
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			ArrayList nodeList = getNodeList(key1);
			for (int i = 0; i < values.length; i++) {
				// Missing repetitions are appended one at a time, each sized like repetition 0, so
				// an array longer than the template grows the list.
				if (nodeList.size() < i + 1)
					nodeList.add(newXmlNodeList((ArrayList) nodeList.get(0)));
				setNodeValue(key, i, (String) values[i]);
			}
		} else
			setNodeValue(key, 0, (String) value);
	}

	// 在首尾之间的每个字符后插入 '0'，用于逐层定位嵌套列表
	private String expandKey(String key) {
		// For "0010" the array has length 6 and the result is "000100". The key needs at least
		// three characters, since a shorter one gives an array too small to hold the first and
		// last characters.
		char[] eKey = new char[(key.length() - 1) * 2];
		int j = 1;
		eKey[0] = key.charAt(0);
		for (int i = 1; i < key.length() - 1; i++) {
			eKey[j] = key.charAt(i);
			eKey[j + 1] = '0';
			j += 2;
		}
		eKey[eKey.length - 1] = key.charAt(key.length() - 1);
		return new String(eKey);
	}

	private ArrayList getNodeList(String key) {
		key = expandKey(key);
		ArrayList listParent = dataList;
		// k starts at 1, so the first key character is never used for navigation. For "000100" the
		// walk is dataList.get(0).get(0).get(1).get(0).get(0): each middle character picks a
		// child, and the inserted '0' picks that child's first repetition.
		for (int k = 1; k < key.length(); k++) {
			String key_ = key.substring(k, k + 1);
			int index = charIndex(key_);
			listParent = (ArrayList) listParent.get(index);
		}
		return listParent;
	}

	/**
	 * 根据传入对象生成并存储Xml文件。
	 * 
	 * @return WriteResult 
	 *         存储结果如果Sucess表示存储成功，Result里是存储后的Xml数据。
	 */
	public WriteResult generate() {
		// The target file name comes from the "xml_file" entry and may be null if it is absent.
		String xmlFileName = (String) dataMap.get(XML_FILE_KEY);
		return generate(xmlFileName);
	}

	/**
	 * Writes dataList as it stands when called, so setDataList or setEncoding must come first to
	 * take effect.
	 */
	public WriteResult generate(String writeFileName) {
		WriteResult result = null;
		InputStream is = null;
		if (getEncoding() != null)
			result = SimpleXmlParser.getInstance().parseWrite(dataList, ruleName,
					writeFileName, getEncoding());
		else
			result = SimpleXmlParser.getInstance().parseWrite(dataList, ruleName,
					writeFileName);
		return result;
	}

	/**
	 * Demo run: it initialises the pool manager and the parser with a rule file, reads an existing
	 * XML file as the base tree, sets header and repeated values, then times construction and
	 * generation.
	 */
	public static void gerenate_for_web(String[] args) {
		String vipDir = "E:\\MyJavaProject\\JdlsFoundation\\src\\cn\\com\\jdls\\foundation\\pool\\PoolConfig.xml";
		PoolManager.getPoolManagerInstance(vipDir);

		String rule = "C:\\temp\\一般纳税人总局增值税申报_ZZSSB_RULE.xml";
		SimpleXmlParser.getInstance(rule);
		HashMap dataMap = new HashMap();
		String xmlFile = "C:\\temp\\1234.xml";
		// Storing the parse result under "ZZSSB" makes initData start from this file instead of
		// the template.
		Object o = SimpleXmlParser.getInstance().parseRead(xmlFile, "ZZSSB");
		dataMap.put("ZZSSB", o);
		dataMap.put("xml_rule", "ZZSSB");
		dataMap.put("xml_file",
				"c:/temp/SB_1_000000000000000_20031016_1.Xml");
		// Suffixes 0000 to 000F address nodes 0 to 15 of the list found by path "000", using
		// charIndex of the last character.
		dataMap.put("ZZSSB_0000", "123456789012345");
		dataMap.put("ZZSSB_0001", "示例单位");
		dataMap.put("ZZSSB_0002", "200304");
		dataMap.put("ZZSSB_0003", "tester");
		dataMap.put("ZZSSB_0004", "200201");
		dataMap.put("ZZSSB_0005", "200202");
		dataMap.put("ZZSSB_0006", "所属行业");
		dataMap.put("ZZSSB_0007", "企业登记注册类型");
		dataMap.put("ZZSSB_0008", "开户银行");
		dataMap.put("ZZSSB_0009", "帐户");
		dataMap.put("ZZSSB_000A", "法人姓名");
		dataMap.put("ZZSSB_000B", "注册地址");
		dataMap.put("ZZSSB_000C", "营业地址");
		dataMap.put("ZZSSB_000D", "联系电话");
		dataMap.put("ZZSSB_000E", "授权人");
		dataMap.put("ZZSSB_000F", "声明人tester");

		String[] v1 = new String[38];
		String[] v2 = new String[38];
		String[] v3 = new String[38];
		String[] v4 = new String[38];
		String[] v5 = new String[38];
		for (int i = 0; i < 38; i++) {
			v1[i] = String.valueOf(i);
			v2[i] = new StringBuffer("1").append(i).toString();
			v3[i] = new StringBuffer("12").append(i).toString();
			v4[i] = new StringBuffer("13").append(i).toString();
			v5[i] = new StringBuffer("14").append(i).toString();
		}
		// Each array has 38 entries, so the repeated list under "0010" grows to 38 repetitions;
		// arrays 00100 to 00104 fill nodes 0 to 4 of each repetition.
		dataMap.put("ZZSSB_00100", v1);
		dataMap.put("ZZSSB_00101", v2);
		dataMap.put("ZZSSB_00102", v3);
		dataMap.put("ZZSSB_00103", v4);
		dataMap.put("ZZSSB_00104", v5);

		long start_time = System.currentTimeMillis();
		SimpleXmlGenerator sg = new SimpleXmlGenerator(dataMap);
		System.out.println(new StringBuffer("Create Object from dataMap waste:")
				.append(System.currentTimeMillis() - start_time).toString());
		long write_start_time = System.currentTimeMillis();

		WriteResult w = sg.generate();
		System.out.println(w.isSuccess());
		System.out.println(w.getError());
		System.out.println(w.getResult());
		// The serialised result is also written to a second file, apart from the one parseWrite
		// targets.
		FileUtil.writeFile("c:/temp/22222222.xml", w.getResult());

		System.out.println(new StringBuffer("ParseWrite waste:").append(
				System.currentTimeMillis() - write_start_time).toString());
		System.out.println(new StringBuffer("Total waste:").append(
				System.currentTimeMillis() - start_time).toString());

	}

	public ArrayList getDataList() {
		return dataList;
	}

	public HashMap getDataMap() {
		return dataMap;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getRuleName() {
		return ruleName;
	}

	public static void main(String[] args) {
		gerenate_for_web(args);
	}

	/**
	 * Only the size of nodeList is used; each slot gets a new default XmlNode, so no values from
	 * the model are copied.
	 */
	public Object newXmlNodeList(ArrayList nodeList) {
		ArrayList ls = new ArrayList();
		for (int i = 0; i < nodeList.size(); i++) {
			ls.add(new XmlNode());
		}
		return ls;
	}

	/**
	 * Replaces the tree built by initData; keys from dataMap are not reapplied.
	 */
	public void setDataList(ArrayList list) {
		dataList = list;
	}

	public void setEncoding(String string) {
		encoding = string;
	}
}
