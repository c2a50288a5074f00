/*
 * Manual driver for the XML data-file parser and the business verify-rule parser.
 * SimpleXmlParser.parseRead checks a data file against a named rule and returns an XmlParseResult.
 * On success, that result can be put in a map keyed by its rule name and passed to
 * VerifyRulesParser.parse with a rule id. main runs only testXmlParse; verifyXmlFile,
 * testXmlRuleGenerator and translate are separate entry points that use fixed paths.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.verifyparser.VerifyParseResult;
import cn.com.lanbemex.foundation.verifyparser.VerifyRulesParser;
import cn.com.lanbemex.foundation.xml.SimpleXmlParser;
import cn.com.lanbemex.foundation.xml.XmlFileRuleGenerator;
import cn.com.lanbemex.foundation.xml.XmlParseResult;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * <p> this test case include:</p>
 * <p> 1.readObject(ObjectInputStream in)</p>
 * <p> 2.writeObject(ObjectOutputStream out)</p>
 * <p> 3.XmlParser's method  </p>
 */
public class TestXml implements Serializable
{
    public TestXml()
    {
    }

    /**
     *  parses a xml data file against its rule file, then runs the business verify rules
     *  and writes the outcome to an error file.
     */
    private static void verifyXmlFile(String[] args)
    {
        // All six inputs are hard-coded; args is never read.
        String xmlRuleFile = "E:\\MyJavaProject\\JdlsETax3.0\\deploy\\setup\\Ejb\\JdlsApp\\config\\XmlFileRules\\总局_一般纳税人总局增值税申报_ZZSSB_RULE.xml";
        String verifyRulesFile = "E:\\MyJavaProject\\JdlsETax3.0\\deploy\\setup\\Ejb\\JdlsApp\\config\\VerifyRules\\总局_一般纳税人总局增值税申报_SB_FLZLY_VerifyRules.xml";
        String xmlDataFile = "C:\\temp\\SB_1_513101210950987_20031016_1.Xml";
        // The rule name goes to parseRead with the data file, and the rule id goes to parse with
        // the result pool.
        String xmlDataRuleName = "ZZSSB";
        String verifyRuleId = "SB_FLZLY";
        String errorMsgFile = "c:\\temp\\error.txt";
        XmlParseResult validResult;
        // The assignment inside the condition keeps the parse result, so both branches can read
        // it: the success branch reads the element list and rule, and the failure branch reads
        // getErrorMsg.
        if( ( validResult = SimpleXmlParser.getInstance(  xmlRuleFile )
                                   .parseRead( xmlDataFile, xmlDataRuleName ) ).isSuccess() )
        {
            System.out.println("XML数据文件通过校验!");
            System.out.println( validResult.getElementList());

            HashMap xmlParseResultPool = new HashMap( );
            // The pool holds only this file's result, keyed by the rule name taken from its own
            // XmlFileRule rather than by xmlDataRuleName.
            xmlParseResultPool.put( validResult.getXmlFileRule().getRuleName(), validResult );

            VerifyParseResult verifyLogicResult =
                    VerifyRulesParser.getInstance( verifyRulesFile  ).
                                         parse( xmlParseResultPool,  verifyRuleId );
            if( verifyLogicResult.isSuccess() )
            {
                System.out.println( "恭喜你!业务逻辑校验通过,校验结果为[" + verifyLogicResult.getResultMsg() + "]" );
                // Each of the three outcomes calls writeFile with false and the same text it
                // prints, so the error file mirrors the console message.
                FileUtil.writeFile( errorMsgFile, "恭喜你!业务逻辑校验通过,校验结果为[" + verifyLogicResult.getResultMsg() + "]", false );

            }
            else
            {
                System.out.println( "业务逻辑校验未通过,校验结果为[" + verifyLogicResult.getResultMsg() + "]" );
                FileUtil.writeFile( errorMsgFile, "业务逻辑校验未通过,校验结果为[" + verifyLogicResult.getResultMsg() + "]", false );
            }
        }
        else
        {
            System.out.println( "XML数据文件校验未通过,错误为[" + validResult.getErrorMsg() + "]" );
            FileUtil.writeFile( errorMsgFile, "XML数据文件校验未通过,错误为[" + validResult.getErrorMsg() + "]", false );
        }
    }


    public static void main( String[] args )
    {
        // Any exception from the parse run is printed here instead of ending main with a thrown
        // error.
        try
        {
            testXmlParse();

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void testXmlParse()
    {
        // a marks the start for both the rule-loading time and the total; b marks the start of the
        // three parses only, so total is roughly the sum of the two.
        long a = System.currentTimeMillis();
        SimpleXmlParser.getInstance( "C:\\grsds\\XmlFileRules\\" );
        System.out.println( "read rule waste time:" + ( System.currentTimeMillis() - a ) );
        long b = System.currentTimeMillis();
        // The first two parse results are discarded; only their time is counted.
        SimpleXmlParser.getInstance().parseRead( "c:/grsds/SB_0603_360100000001038229_20061009150136843.XML", "GRSDS_SB_KJGRSDSBGB" );
        SimpleXmlParser.getInstance().parseRead( "c:/grsds/SB_0602_360100000001038229_20061009150136843.XML", "GRSDS_NSRJCXX" );
        XmlParseResult result = SimpleXmlParser.getInstance().parseRead( "c:/grsds/SB_0604_360100000001038229_20061009150136843.XML", "GRSDS_SB_ZCGZXJSRMXB" );
        System.out.println( "xml parse waste time:" + ( System.currentTimeMillis() - b ) );
        System.out.println( "total waste time:" + ( System.currentTimeMillis() - a ) );
        // Only the third file's result is reported.
        System.out.println( result.isSuccess() );
        System.out.println( result.getErrorMsg() );
    }

    public static void testXmlRuleGenerator()
    {
        XmlFileRuleGenerator g = new XmlFileRuleGenerator();
        String fileName = "d:/devuser/test/fb34.xml";
        // generate returns text that is printed as is, and getXmlRuleFile then names the rule file
        // it produced.
        String s = g.generate( fileName );
        System.out.println( s );
        System.out.println( "恭喜你!成功产生XML数据文件[" + fileName + "]的规则文件[" + g.getXmlRuleFile() + "]!" );
    }

    public static void translate( String[] args )
    {
        // At least five arguments are demanded, but only args[0] to args[2] are read: the rule
        // path, the data file and the rule name.
        if( args.length < 5 )
        {
            System.out.println( "传入的参数不足!" );
            return;
        }
        // Unlike verifyXmlFile, the result goes into the pool without checking isSuccess.
        XmlParseResult result = SimpleXmlParser.getInstance( args[ 0 ] ).parseRead( args[ 1 ], args[ 2 ] );

        HashMap xmlParseResultPool = new HashMap( );
        xmlParseResultPool.put( result.getXmlFileRule().getRuleName(), result );

        VerifyParseResult verifyLogicResult =
                VerifyRulesParser.getInstance( "c:/temp/verify.xml"  ).parse( xmlParseResultPool, "SB_NSSBB" );
        System.out.println( verifyLogicResult.isSuccess() );
        System.out.println( verifyLogicResult.getResultMsg() );
        System.out.println( verifyLogicResult.getResultList() );
    }


    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        // TestXml declares no instance fields, so default serialization writes and reads no field
        // values here.
        out.defaultWriteObject();
    }


    private void readObject( ObjectInputStream in ) throws ClassNotFoundException, IOException
    {
        in.defaultReadObject();
    }
}
