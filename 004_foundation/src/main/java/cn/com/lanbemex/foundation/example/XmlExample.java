/*
 * Demonstrates the foundation XML tooling end to end. A data file is read raw with XmlUtil, parsed
 * against a named rule by SimpleXmlParser, checked by VerifyRulesParser, and rendered through
 * XmlTranslator templates. The translated XML is parsed again and turned by SysUtil into SQL
 * parameter lists for an IDAO insert. testAll and testGrsds first call each singleton's
 * getInstance with a configuration path, and the example methods then use the no-argument
 * getInstance. Parse results are stored in a HashMap keyed by the parser's rule name, and that
 * whole map is handed to the verifier and the translator.
 */
package cn.com.lanbemex.foundation.example;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.verifyparser.VerifyParseResult;
import cn.com.lanbemex.foundation.verifyparser.VerifyRulesParser;
import cn.com.lanbemex.foundation.xml.SimpleXmlParser;
import cn.com.lanbemex.foundation.xml.XmlNode;
import cn.com.lanbemex.foundation.xml.XmlParseResult;
import cn.com.lanbemex.foundation.xml.XmlTranslator;
import cn.com.lanbemex.foundation.xml.XmlTranslatorResult;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 关于xml工具的一个简单的使用例子
 */
public class XmlExample {
    
    /**
     * Set by testAll or testGrsds from DAOFactory under the key "IDAO"; only testGrsds calls
     * insert on it.
     */
    public static IDAO dao;    
    /**
     * Paths below are filled only by testAll from class-relative resources, so the example_
     * methods, which read xml_Data_file, need testAll to have run first.
     */
    public static String daoConfigFile;
    public static String pool_config_file;
    public static String xml_Data_file;
    public static String xml_rule_path;
    public static String xml_mod_path;
    public static String verify_file_path;
    /**
     * 使用XmlUtil解析Xml的例子
     * 
     * @return boolean
     */
    public static boolean example_xmlutil_parser() {
        System.out.println("\r\n**************************************");
        System.out.println("执行XmlUtil解析...");

        // Loads the whole data file as a string; the node search works on this text, not on a
        // parsed rule result.
        String data = FileUtil.readFile(xml_Data_file);
        // Returns every element with this tag, or null, in which case the loop is skipped and
        // nothing is printed per row.
        XmlNode[] nodes = XmlUtil.getElementNodeList(data, "SB_ZZSNSXGMSBB_JEXX");
        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                System.out.println("row::" + i);
                System.out.println("attribute::" + nodes[i].getAttributeMap());
                // Each row's inner markup is searched again as a fresh string, so the child lookup
                // stays within this row.
                String row = nodes[i].getValueStr();
                System.out.println("SB_ZZSNSXGMSBB_SMMC::"
                        + StringUtil.toUnEncodedXml(XmlUtil.getFirstElementNode(row, "SB_ZZSNSXGMSBB_SMMC")
                                .getValueStr()));

            }
        }

        // Returns true even when no nodes were found, so this step never stops the chain in
        // testAll.
        System.out.println("success!");
        return true;
    }
    
    /**
     * 使用Xml规则解析器解析Xml的例子
     * @return boolean
     */
    public static boolean example_xml_rule_parser() {
        System.out.println("\r\n**************************************");
        System.out.println("执行XmlRule解析...");

        // Parses the data file with the rule set named "SX_ZZSNSXGMSBB"; success or failure is
        // reported through the result object rather than an exception.
        XmlParseResult xpr = SimpleXmlParser.getInstance().parseRead(xml_Data_file, "SX_ZZSNSXGMSBB");
        if(xpr.isSuccess()) {
            System.out.println("success!");
            System.out.println(xpr.getElementList());
            System.out.println(xpr.getAttributeMap());
            // These lookups use the parser's own path syntax; their printed results do not affect
            // the return value, which depends only on the parse.
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaa::"+xpr.getValue_attribute("0001000:attribute_1"));
            System.out.println(xpr.existNode("00(0)1(0)0(0)"));
            System.out.println(xpr.existNode("00(0)1(0)0(6)"));
            System.out.println(xpr.existNode("00(0)1(0)0(0)2"));
            System.out.println(xpr.existNode("00(0)1(0)0(0)9"));
            
        }
        else {
            System.out.println(xpr.getErrorMsg());
        }        
        
        return xpr.isSuccess();
    }
    
    /**
     * Parses the data file, then runs the "SB_SX_ZZSNSXGMSBB" verification rules over the parsed
     * result. Returns false on either a parse or a verification failure and prints the matching
     * message. VerifyRulesParser is initialised only in testAll, so this method depends on that
     * setup.
     */
    public static boolean example_verify() {
        System.out.println("\r\n**************************************");
        System.out.println("执行verify...");
        
        XmlParseResult xpr = SimpleXmlParser.getInstance().parseRead(xml_Data_file, "SX_ZZSNSXGMSBB");
        if(xpr.isSuccess()) {
            HashMap data = new HashMap();
            // Keyed by the rule name carried by the result's XmlFileRule, not by the literal
            // passed to parseRead, so lookups by rule name find this entry.
            data.put(xpr.getXmlFileRule().getRuleName(),xpr);
            VerifyParseResult vpr = VerifyRulesParser.getInstance().parse(data,"SB_SX_ZZSNSXGMSBB");
            if(vpr.isSuccess()) {
                System.out.println("success!");
            }
            else {
                System.out.println(vpr.getResultMsg());
            }            
            return vpr.isSuccess();
        }
        else {
            System.out.println(xpr.getErrorMsg());
            return xpr.isSuccess();
        } 
    }
    
    /**
     * Parses the data file and renders it through the "WBJK_XGMNSR.xml" translator template,
     * printing the generated text on success.
     */
    public static boolean example_xml_to_txt() {
        System.out.println("\r\n**************************************");
        System.out.println("执行转换XML为其他格式文本...");
        
        XmlParseResult xpr = SimpleXmlParser.getInstance().parseRead(xml_Data_file, "SX_ZZSNSXGMSBB");
        if(xpr.isSuccess()) {
            HashMap data = new HashMap();
            data.put(xpr.getXmlFileRule().getRuleName(),xpr);
            // The whole map is passed, so the template can read any parse result it names; here
            // there is only one.
            XmlTranslatorResult xtr = XmlTranslator.getInstance().translate(data,"WBJK_XGMNSR.xml");
            if(xtr.isSuccess()) {
                System.out.println("success!");
                System.out.println(xtr.getContent());
            }
            else {
                System.out.println(xtr.getResultMsg());
            }            
            return xtr.isSuccess();
        }
        else {
            System.out.println(xpr.getErrorMsg());
            return xpr.isSuccess();
        } 
    }
    
    /**
     * Builds DAO parameters in two passes: the DELETE template first, then the insert template.
     * Each translated text is re-parsed with its own rule and converted to a SQL list. Any failing
     * step prints its message and returns false before later steps run. The finished list is only
     * printed, and the method returns true.
     */
    public static boolean example_xml_to_db() {
        System.out.println("\r\n**************************************");
        System.out.println("执行转换XML到数据库...");        
        
        XmlParseResult xpr = SimpleXmlParser.getInstance().parseRead(xml_Data_file, "SX_ZZSNSXGMSBB");
        if(xpr.isSuccess()) {
            HashMap data = new HashMap();
            data.put(xpr.getXmlFileRule().getRuleName(),xpr);
           
            // Entries keep insertion order, so everything from the DELETE template comes ahead of
            // the WBJK_XGMNSR entries.
            ArrayList paramList = new ArrayList();
            ArrayList tempList = null;
            XmlTranslatorResult transResult = null;
            transResult = XmlTranslator.getInstance().translate(data,"WBJK_XGMNSR_DELETE.xml");
            if(!transResult.isSuccess()) {
                System.out.println("转换WBJK_XGMNSR_DELETE.xml失败,错误为:"+transResult.getResultMsg());
                return false;
            }
            // The translator output is itself XML, so it is parsed from the string with a second
            // rule, "WBJK_DELETE", to become structured data.
            XmlParseResult xpr_1 = SimpleXmlParser.getInstance().parseReadXmlFileStr(transResult.getContent(),"WBJK_DELETE");
            if(!xpr_1.isSuccess()) {
                System.out.println("解析转化后模板XML时候出错误,错误为:"+xpr_1.getErrorMsg());
                return false;
            }
            // SysUtil turns the parsed template into SQL entries that are appended to paramList.
            tempList = SysUtil.transXmlParseResultToSqlList(xpr_1);
            paramList.addAll(tempList);
            
            // transResult is reused; the first result was fully consumed above, so overwriting it
            // is harmless.
            transResult = XmlTranslator.getInstance().translate(data,"WBJK_XGMNSR.xml");
            if(!transResult.isSuccess()) {
                System.out.println("转换WBJK_XGMNSR.xml失败,错误为:"+transResult.getResultMsg());
                return false;
            }
            XmlParseResult xpr_2 = SimpleXmlParser.getInstance().parseReadXmlFileStr(transResult.getContent(),"WBJK_XGMNSR");
            if(!xpr_2.isSuccess()) {
                System.out.println("解析转化后模板XML时候出错误,错误为:"+xpr_2.getErrorMsg());
                return false;
            }
            tempList = SysUtil.transXmlParseResultToSqlList(xpr_2);
            paramList.addAll(tempList);
            
            System.out.println("组织好的DAO TASK 插库的参数为::"+paramList);
            
            return true;
        }
        else {
            System.out.println(xpr.getErrorMsg());
            return xpr.isSuccess();
        } 
    }
    
    //生成测试数据
    public static void generateData() {
        
        //1.纳税人基础信息
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\"?>");
        // The GBK declaration above is only header text; the content is built as a plain Java
        // string and handed to FileUtil.writeFile.
        sb.append("<DZSBB>");
        sb.append("<NSRJCXX>");
        sb.append("<BTXX KJYWRBM=\"131125109934317\" KJYWRMC=\"某某单位\" SWDJZH=\"1234567890\" FFYF=\"05\" SBRQ=\"20050620\" WJLX=\"2\" FILEVERSION=\"1.00\"/>");
        
        sb.append("<GDTZZ>");
        // Ten shareholder-style rows whose ZZHM is just the index, "0" to "9".
        for (int i=0;i<10;i++) {
            sb.append("<ROW XM=\"testuser\" ZZLX=\"1\" ZZHM=\""+i+"\" GJ=\"01\" XB=\"1\" ZZ=\"abc\" DH=\"5550100\" YZBM=\"312000\" DZYJ=\"testuser@mail.example\" GSGBZE=\"1000\" GRGBZE=\"80\" HJSZD=\"杭州\" NSRZT=\"1\" />");
        }
        sb.append("</GDTZZ>");
        sb.append("<WJRY>");
        // 100 rows with ZZHM built by string concatenation, e.g. i=5 gives "66665" and i=42 gives
        // "666642".
        for (int i=0;i<100;i++) {
            sb.append("<ROW ZWXM=\"testuser_en\" YWXM=\"eeeee\" ZZLX=\"1\" ZZHM=\"6666"+i+"\" XB=\"1\" CSNY=\"20050101\" GJ=\"02\" XDGJM=\"1\" CSDZW=\"出生地中文\" CSDYW=\"出生地英文\" JWDZZW=\"境外地址中文\" JWDZYW=\"境外地址英文\" JLZLX=\"2\" JLZHM=\"居留证号码\" LDJYZHM=\"劳动就业证号码\" LXDZ=\"联系地址\" YZBM=\"312000\" LXDH=\"联系电话\" ZY=\"1\" JNZW=\"2\" JWZW=\"3\" RJSJ=\"2005-05-01\" RZQX=\"3\" YJZHSJ=\"2006-04-01\" YJLJSJ=\"2006-06-01\" JNRZDW=\"境内任职单位\" JNRZDWDZ=\"境内任职单位地址\" JNRZDWSWDJH=\"JNRZDWSWDJH\" JNRZDWYZBM=\"1\" JNRZDWDH=\"JNRZDWDH\" QTRZDW1=\"QTRZDW1\" QTRZDWDZ1=\"QTRZDWDZ1\" QTRZDWSWDJH1=\"QTRZDWSWDJH1\" QTRZDWDH1=\"QTRZDWDH1\" QTRZDW2=\"QTRZDW2\" QTRZDWDZ2=\"QTRZDWDZ2\" QTRZDWSWDJH2=\"QTRZDWSWDJH2\" QTRZDWDH2=\"QTRZDWDH2\" JNSPDWMC=\"JNSPDWMC\" JNSPDWSWDJH=\"JNSPDWSWDJH\" JNSPDWDZ=\"JNSPDWDZ\" JNSPDWYZBM=\"2\" JNSPDWDH=\"JNSPDWDH\" JWPQDWZWMC=\"JWPQDWZWMC\" JWPQDWYWMC=\"JWPQDWYWMC\" JWPQDWZWDZ=\"JWPQDWZWDZ\" JWPQDWYWDZ=\"JWPQDWYWDZ\" ZFDD=\"4\" SFGY=\"1\" NSRZT=\"1\" />");
        }
        sb.append("</WJRY>");
        sb.append("<PTNSR>");
        // The first ten PTNSR rows reuse ZZHM "0" to "9", the same values as the GDTZZ rows.
        for (int i=0;i<10;i++) {
            sb.append("<ROW XM=\"testuser2\" CSRQ=\"200504\" XB=\"1\" XL=\"01\" ZY=\"01\" ZW=\"8\" ZZLX=\"1\" ZZHM=\""+i+"\" DZYJ=\"testuser2@mail.example\" LXDH=\"55500000\" YZBM=\"312000\" ZZ=\"杭州\" YLBX=\"1\" YLOBX=\"0\" SYBX=\"1\" ZFGJJ=\"0\" HJSZD=\"郑州\" SFGY=\"1\" SFYZS=\"1\" GZDW=\"某某科技\" NSRZT=\"1\" />");
        }
        // 200 more rows whose ZZHM is "7777" plus the index, e.g. i=12 gives "777712".
        for (int i=0;i<200;i++) {
            String sfgy = "1";
            // Even indexes get SFGY "0" and odd ones keep "1", e.g. i=4 gives "0" and i=7 gives
            // "1", so the batch alternates both values.
            if(i%2==0) {
                sfgy = "0";
            }
            sb.append("<ROW XM=\"testuser2\" CSRQ=\"200504\" XB=\"1\" XL=\"01\" ZY=\"01\" ZW=\"8\" ZZLX=\"1\" ZZHM=\"7777"+i+"\" DZYJ=\"testuser2@mail.example\" LXDH=\"55500000\" YZBM=\"312000\" ZZ=\"杭州\" YLBX=\"1\" YLOBX=\"0\" SYBX=\"1\" ZFGJJ=\"0\" HJSZD=\"郑州\" SFGY=\""+sfgy+"\" SFYZS=\"1\" GZDW=\"某某科技\" NSRZT=\"1\" />");
        }
        sb.append("</PTNSR>");
        sb.append("</NSRJCXX>");
        sb.append("</DZSBB>");
        // Writes to the same path that testGrsds reads as nsr_file; the withholding-agent file
        // that testGrsds also checks is not generated here.
        FileUtil.writeFile("E:\\个税\\data\\纳税人基础信息.xml",sb.toString());
        
        //KJGRSDSBGB
        sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"GBK\"?>");
        sb.append("<DZSBB>");
        sb.append("<SB_KJGRSDSBGB>");
        sb.append("<BTXX KJYWRBM=\"131125109934317\" KJYWRMC=\"\" SWDJZH=\"\" FFYF=\"12\" SBRQ=\"\" WJLX=\"3\" FILEVERSION=\"1.00\"/>");       
        
        sb.append("<RECORD>");
        // 1000 report rows with ZZHM "0" to "999" and identical amounts otherwise.
        for (int i=0;i<1000;i++) {
            sb.append("<ROW XM=\"testuser\" ZZLX=\"1\" ZZHM=\""+i+"\" SDXM=\"010\" QSRQ=\"2004-01-01\" ZZRQ=\"2004-01-31\" SRE=\"3000\" YLBX=\"10\" YLOBX=\"20\" SYBX=\"30\" ZFGJJ=\"40\" QTMSSD=\"1\" MSXMHJ=\"2\" BZSSD=\"3\" FYKCBZ=\"4\" YXKCDSF=\"5\" ZYKCJZE=\"8\" YNSSDE=\"9\" SL=\"10\" SSKCS=\"11\" YNSE=\"12\" JMSE=\"13\" SJYNSE=\"14\" BZ=\"1\" BS=\"0\"/>");
        }
        
        sb.append("</RECORD>");
        sb.append("</SB_KJGRSDSBGB>");
        sb.append("</DZSBB>");
        // Matches bgb_file in testGrsds.
        FileUtil.writeFile("E:\\个税\\data\\扣缴个人所得税报告表.xml",sb.toString());
        
        
    }
    
    //个税
    public static void testGrsds() {
        
        // Initialises the pool, parser, translator and DAO singletons with fixed paths; later
        // no-argument getInstance calls rely on this setup.
        PoolManager.getPoolManagerInstance("E:\\个税\\PoolConfig.xml");
        SimpleXmlParser.getInstance("E:\\个税\\XmlFileRules");
        XmlTranslator.getInstance("E:\\个税\\XmlTranslatorMods");
        DAOManager.getInstance("E:\\个税\\DAOConfig");
        // The DAO is taken from the factory only after DAOManager has been initialised on the line
        // above.
        dao =(IDAO) DAOFactory.getInstance().getDao("IDAO");   
        
        String kjywr_file = "E:\\个税\\data\\扣缴义务人信息.xml";
        String nsr_file = "E:\\个税\\data\\纳税人基础信息.xml";
        String bgb_file = "E:\\个税\\data\\扣缴个人所得税报告表.xml";
        
        long start = System.currentTimeMillis();        
        
        System.out.println("开始读取数据...");

        HashMap data = new HashMap();
        
        // A missing file is skipped silently. A parse failure of this first file is printed, but
        // the run continues without it.
        if(FileUtil.exists(kjywr_file)) {
            System.out.println("正在读取扣缴义务人信息....");
            XmlParseResult xpr = SimpleXmlParser.getInstance().parseRead(kjywr_file, "GRSDS_SB_KJYWRJBXX");
            if(xpr.isSuccess()) {
                data.put(xpr.getXmlFileRule().getRuleName(), xpr);
            }
            else {
                System.out.println(xpr.getErrorMsg());
            }
        }
        // Unlike the first file, a parse failure here or below ends the whole run.
        if(FileUtil.exists(nsr_file)) {
            System.out.println("正在读取纳税人基础信息....");
            XmlParseResult xpr = SimpleXmlParser.getInstance().parseRead(nsr_file, "GRSDS_NSRJCXX");
            if(!xpr.isSuccess()) {
                System.out.println(xpr.getErrorMsg());
                return;
            }
            data.put(xpr.getXmlFileRule().getRuleName(), xpr);
        }
        
        if(FileUtil.exists(bgb_file)) {
            System.out.println("正在读取报告表信息....");
            XmlParseResult xpr = SimpleXmlParser.getInstance().parseRead(bgb_file, "GRSDS_SB_KJGRSDSBGB");
            if(!xpr.isSuccess()) {
                System.out.println(xpr.getErrorMsg());
                return;
            }
            data.put(xpr.getXmlFileRule().getRuleName(), xpr);
        }
        
        
        // Elapsed milliseconds for reading and parsing only.
        System.out.println("waste time::"+(System.currentTimeMillis()-start));
        
        long point1 = System.currentTimeMillis();
        
        System.out.println("开始转换并组织DAO的参数...");
        
        ArrayList paramList = new ArrayList();
        ArrayList tempList = null;
        XmlTranslatorResult transResult = null;
        
        System.out.println("正在转换个人所得税_扣缴义务人信息.xml...");
        // Each of the three templates receives the full data map, so a template may combine parse
        // results from several input files.
        transResult = XmlTranslator.getInstance().translate(data,"个人所得税_扣缴义务人信息.xml");
        if(!transResult.isSuccess()) {
            System.out.println("转换个人所得税_扣缴义务人信息.xml失败,错误为:"+transResult.getResultMsg());
            return;
        }
        
        System.out.println("转换成功!正在解析...");
        // The translated text is re-parsed with an insert rule and converted to SQL entries. The
        // same translate, parse and convert step repeats for each table, and any failure returns
        // before the insert.
        XmlParseResult xpr_1 = SimpleXmlParser.getInstance().parseReadXmlFileStr(transResult.getContent(),"GRSDS_INSERT_KJYWRJCXX");
        if(!xpr_1.isSuccess()) {
            System.out.println("解析转化后模板XML时候出错误,错误为:"+xpr_1.getErrorMsg());
            return;
        }
        // Entries are appended in template order, so withholding-agent rows come before taxpayer
        // and report rows in paramList.
        tempList = SysUtil.transXmlParseResultToSqlList(xpr_1);
        paramList.addAll(tempList);
        
        System.out.println("正在转换个人所得税_纳税人基础信息.xml...");
        transResult = XmlTranslator.getInstance().translate(data,"个人所得税_纳税人基础信息.xml");
        if(!transResult.isSuccess()) {
            System.out.println("转换个人所得税_纳税人基础信息.xml失败,错误为:"+transResult.getResultMsg());
            return;
        }
        System.out.println("转换成功!正在解析...");
        XmlParseResult xpr_2 = SimpleXmlParser.getInstance().parseReadXmlFileStr(transResult.getContent(),"GRSDS_INSERT_NSRJCXX");
        if(!xpr_2.isSuccess()) {
            System.out.println("解析转化后模板XML时候出错误,错误为:"+xpr_2.getErrorMsg());
            return;
        }
        tempList = SysUtil.transXmlParseResultToSqlList(xpr_2);
        paramList.addAll(tempList);
        
        System.out.println("正在转换个人所得税_扣缴个人所得税报告表.xml...");
        transResult = XmlTranslator.getInstance().translate(data,"个人所得税_扣缴个人所得税报告表.xml");
        if(!transResult.isSuccess()) {
            System.out.println("转换个人所得税_扣缴个人所得税报告表.xml失败,错误为:"+transResult.getResultMsg());
            return;
        }
        System.out.println("转换成功!正在解析...");
        XmlParseResult xpr_3 = SimpleXmlParser.getInstance().parseReadXmlFileStr(transResult.getContent(),"GRSDS_INSERT_NSRSRNSXX");
        if(!xpr_3.isSuccess()) {
            System.out.println("解析转化后模板XML时候出错误,错误为:"+xpr_3.getErrorMsg());
            return;
        }
        tempList = SysUtil.transXmlParseResultToSqlList(xpr_3);
        paramList.addAll(tempList);
        
        System.out.println("SQL参数ARRAYLIST组织好了,开始插库...");

        // Measures translation and conversion time from point1, excluding the read phase.
        System.out.println("translate wastetime::"+(System.currentTimeMillis()-point1));  
        
        // One insert call carries every collected entry under the "GRSDS_INSERT_BIMS" key; the
        // outcome is reported through DAOResult.
        DAOResult drs = dao.insert("GRSDS_INSERT_BIMS", paramList);
        if (drs.isSuccess()) {
            System.out.println("success!");
            System.out.println(drs.getResultValue());
        }
        else {
            System.out.println(drs.getError());
        }
        
        // Total time since start, covering reading, translation and the insert.
        System.out.println("waste time:"+(System.currentTimeMillis()-start));

        
    }
    
    
    /**
     * Resolves resource paths next to this class, initialises all five singletons, then runs the
     * example methods in sequence.
     */
    public static void testAll() {
        
        // Class.getResource returns null for a missing resource, so a missing file makes this line
        // throw NullPointerException before any example runs.
        daoConfigFile = XmlExample.class.getResource("resource/DAOConfig.xml").getPath();
        
        pool_config_file = XmlExample.class.getResource("resource/PoolConfig.xml").getPath();
        xml_Data_file = XmlExample.class.getResource("resource/sb_100_510623701201061_20050301_20050331.xml").getPath();
        xml_rule_path = XmlExample.class.getResource("resource/XmlFileRules").getPath();
        xml_mod_path = XmlExample.class.getResource("resource/XmlTranslatorMods").getPath();
        verify_file_path = XmlExample.class.getResource("resource/VerifyRules").getPath();
        
        // VerifyRulesParser is initialised only here, which example_verify relies on.
        PoolManager.getPoolManagerInstance(pool_config_file);
        SimpleXmlParser.getInstance(xml_rule_path);
        XmlTranslator.getInstance(xml_mod_path);
        DAOManager.getInstance(daoConfigFile);
        VerifyRulesParser.getInstance(verify_file_path);  
       
        dao =(IDAO) DAOFactory.getInstance().getDao("IDAO");
        
        // The && chain stops at the first method that returns false, so later examples are skipped
        // and the failure message is printed.
        boolean succ = example_xmlutil_parser() &&
                       example_xml_rule_parser() &&
                       example_verify() &&
                       example_xml_to_txt() &&
                       example_xml_to_db();
        
        if(succ)
            System.out.println("\r\n恭喜你!所有方法全部执行成功!");
        else
            System.err.println("\r\nSORRY!有方法执行失败!");
    }

    /**
     * Runs only testGrsds; testAll and generateData have to be called separately.
     */
    public static void main(String[] args) {
        //测试个税
        testGrsds();                
    }
}
