/*
 * Loads test definitions from an XML file, or from the files in a directory, into three static
 * maps keyed by id: functions, test suites and test cases, with each test case linked back to the
 * function that declares it. Running a test case copies its input parameters and calls its
 * function, either as a command through CommandFactory and CommandExecutor or as an SOA service
 * through SoaServiceInvoker. It then checks the returned "error" entry and evaluates each output
 * assertion as Java source against the returned value. Suites, functions and doTestAll run test
 * cases one at a time and collect their results in a list.
 */
package cn.com.lanbemex.foundation.test.testcase;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;
import cn.com.lanbemex.foundation.architectures.soa.SoaServiceInvoker;
import cn.com.lanbemex.foundation.compiler.JavaSourceEval;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.test.testcase.config.FunctionElement;
import cn.com.lanbemex.foundation.test.testcase.config.TestCaseElement;
import cn.com.lanbemex.foundation.test.testcase.config.TestCaseResult;
import cn.com.lanbemex.foundation.test.testcase.config.TestSuiteElement;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 测试用例的管理类. 管理所有的测试用例
 */

public class TestCaseManager {

    /**
     * All state below is static, so every instance and the static exist checks share one config
     * path and one set of maps; the two type constants are matched case-insensitively against a
     * function's type attribute.
     */
    private static final transient Log log = LogFactory
            .getLog(TestCaseManager.class.getName());

    /** 功能类型:命令 */
    private final static String FUNCTION_TYPE_COMMAND = "command";
    /** 功能类型:SOA服务 */
    private final static String FUNCTION_TYPE_SOA = "soa";

    /** 测试用例配置文件的名称 */
    private final static String TEST_CASE_CONFIG_FILE_NAME = "TestCase.xml";
    /** 测试用例配置文件或者配置目录 */
    private static String testCaseConfigFilePath = null;

    /** 套件Map */
    private static HashMap testSuiteMap = null;
    /** 功能Map */
    private static HashMap functionMap = null;
    /** 测试用例Map */
    private static HashMap testCaseMap = null;

    /** TestCaseManager对象 */
    private static TestCaseManager testCaseManager = null;

    /**
     * 构造函数
     * 
     * @param testCaseConfigFilePath
     *            String 测试用例配置文件或者配置目录
     */
    public TestCaseManager(String testCaseConfigFilePath) {
        // The shared maps are replaced with empty ones before loading, so building a new manager
        // discards everything loaded earlier, including what an older instance sees; loads never
        // merge.
        testSuiteMap = new HashMap();

        functionMap = new HashMap();

        testCaseMap = new HashMap();

        // A null path means TestCase.xml is resolved as a class resource relative to this class's
        // package; if that resource is absent, getResource returns null and the constructor ends
        // with a NullPointerException.
        if (testCaseConfigFilePath == null) {
            TestCaseManager.testCaseConfigFilePath = this.getClass()
                    .getResource(TEST_CASE_CONFIG_FILE_NAME).getPath();
        } else {
            TestCaseManager.testCaseConfigFilePath = testCaseConfigFilePath;
        }

        // Loading must come after the maps are created, because readTestCaseConfigFile and
        // readTestCaseList put straight into them.
        buildMap();
    }

    /**
     * 判断TestCaseManager是否已经被初始化了
     * 
     * @return boolean true 已经被初始化了 false 没有被初始化
     */
    public static boolean isInited() {
        // Only getInstance sets testCaseManager, so a manager built directly with the constructor
        // fills the maps but still leaves this false, and the exist checks then return false.
        return testCaseManager != null;
    }

    /**
     * 确定功能是否存在
     * 
     * @param function
     *            String 功能名称
     * @return boolean true 存在 false 不存在
     */
    public static boolean existFunction(String function) {
        return isInited() && functionMap != null
                && functionMap.containsKey(function);
    }

    /**
     * 确定套件是否存在
     * 
     * @param suiteName
     *            String
     * @return boolean
     */
    public static boolean existTestSuite(String suiteName) {
        return isInited() && testSuiteMap != null
                && testSuiteMap.containsKey(suiteName);
    }

    /**
     * 确定测试用例是否存在
     * 
     * @param caseName
     *            String
     * @return boolean
     */
    public static boolean existTestCase(String caseName) {
        return isInited() && testCaseMap != null
                && testCaseMap.containsKey(caseName);
    }

    /**
     * 获得TestCaseManager的实例对象
     * 
     * @return TestCaseManager
     */
    public static TestCaseManager getInstance() {
        // The first call loads from the default TestCase.xml resource; later calls return that
        // same object without rereading.
        if (testCaseManager == null) {
            return getInstance(null);
        }

        return testCaseManager;
    }

    /**
     * 获得TestCaseManager的实例对象
     * 
     * @param testCaseConfigFilePath
     *            String 测试用例配置文件或者配置目录
     * @return TestCaseManager
     */
    public static TestCaseManager getInstance(String testCaseConfigFilePath) {
        // Each call rereads the configuration and replaces both the cached instance and the shared
        // maps, even when an instance already exists.
        testCaseManager = new TestCaseManager(testCaseConfigFilePath);

        return testCaseManager;
    }

    /**
     * 将测试用例配置文件读取到内存中去
     */
    private void buildMap() {
        // A path that does not exist is not an error: the maps simply stay empty.
        File f = new File(testCaseConfigFilePath);

        if (!f.exists()) {
            return;
        }

        if (f.isDirectory()) // 如果是目录
        {
            // f.list gives bare names, so each is joined to the directory path as formatted by
            // FileUtil.formatFilePath; subdirectories are not descended into and are dropped by
            // the extension check unless their name passes it.
            String[] ls = f.list();

            for (int i = 0; i < ls.length; i++) {
                readTestCaseConfigFile(FileUtil
                        .formatFilePath(testCaseConfigFilePath) + ls[i]);
            }
        } else // 如果是文件
        {
            readTestCaseConfigFile(testCaseConfigFilePath);
        }

    }

    /**
     * 从配置文件中读取测试用例
     * 
     * @param testCaseConfigFile
     *            String 测试用例配置文件
     */
    public void readTestCaseConfigFile(String testCaseConfigFile) {
        // Entries without the xml extension are skipped, so a config directory may hold other
        // files.
        if (!FileUtil.isValidExtendName(testCaseConfigFile, "xml")) {
            return;
        }

        String testCaseConfigFileString = FileUtil
                .readFile(testCaseConfigFile);

        if (StringUtil.isNullString(testCaseConfigFileString)) {
            return;
        }

        // Each function element carries its test cases as nested test-case elements, parsed from
        // the element's inner text.
        XmlNode[] nodes = XmlUtil.getElementNodeList(testCaseConfigFileString,
                "function");

        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                FunctionElement functionElement = new FunctionElement();

                functionElement.setId(nodes[i].getAttribute("id"));
                functionElement.setName(nodes[i].getAttribute("name"));
                functionElement.setType(nodes[i].getAttribute("type"));
                functionElement.setCode(nodes[i].getAttribute("code"));
                functionElement.setSoa_server_ip(nodes[i]
                        .getAttribute("soa_server_ip"));
                functionElement.setSoa_server_port(nodes[i]
                        .getAttribute("soa_server_port"));

                // Test cases are parsed and put into testCaseMap before the function itself is
                // registered, so test case ids share one namespace across all functions and all
                // files.
                functionElement.setTestCaseMap(readTestCaseList(nodes[i]
                        .getValueStr(), functionElement));

                // A repeated function id is only logged at debug level and the later definition
                // wins; test cases of the replaced function stay in testCaseMap unless their ids
                // are reused.
                if (functionMap.containsKey(functionElement.getId())) {
                    LogMgr
                            .debug(
                                    this.getClass(),
                                    "严重警告::系统发现function["
                                            + functionElement.getId()
                                            + "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
                }

                functionMap.put(functionElement.getId(), functionElement);
            }
        }

        nodes = XmlUtil.getElementNodeList(testCaseConfigFileString,
                "test-suite");

        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                TestSuiteElement testSuiteElement = new TestSuiteElement();

                testSuiteElement.setId(nodes[i].getAttribute("id"));
                testSuiteElement.setName(nodes[i].getAttribute("name"));

                // The comma-separated ids are kept as strings and resolved only when the suite
                // runs, so a suite may name test cases from other files, or ids that were never
                // loaded.
                ArrayList al = SysUtil.translateStringToArrayList(nodes[i]
                        .getAttribute("test-case-list"), ",");

                testSuiteElement.setTestCaseList(al);

                // As with functions, a repeated suite id is logged and the later definition
                // replaces the earlier one.
                if (testSuiteMap.containsKey(testSuiteElement.getId())) {
                    LogMgr.debug(this.getClass(), "严重警告::系统发现testSuite["
                            + testSuiteElement.getId() + "]有重复的配置,"
                            + "系统自动覆盖前面的!请详细检查配置信息!");
                }

                testSuiteMap.put(testSuiteElement.getId(), testSuiteElement);
            }
        }
    }

    /**
     * 读取TestCase列表
     * 
     * @param s
     *            String
     * @param functionElement
     *            FunctionElement
     * @return ArrayList
     */
    public ArrayList readTestCaseList(String s,
            FunctionElement functionElement) {
        // The returned list keeps the test cases in document order; it becomes the function's own
        // list, used by doTestFunction.
        ArrayList result = new ArrayList();

        XmlNode[] nodes = XmlUtil.getElementNodeList(s, "test-case");

        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                TestCaseElement testCaseElement = new TestCaseElement();

                testCaseElement.setId(nodes[i].getAttribute("id"));
                testCaseElement.setName(nodes[i].getAttribute("name"));
                // The enabled flag affects only doTestAll; suites and functions run their test
                // cases whether enabled or not.
                testCaseElement.setEnabled(SysUtil.getBoolean(nodes[i]
                        .getAttribute("enabled")));

                // Only the first input element is read, and each param in it becomes a
                // name-to-value entry; a repeated param name keeps the last value.
                XmlNode inputNode = XmlUtil.getFirstElementNode(nodes[i]
                        .getValueStr(), "input");
                XmlNode[] inputParamNodes = XmlUtil.getElementNodeList(
                        inputNode.getValueStr(), "param");

                HashMap inputMap = new HashMap();
                if (inputParamNodes != null) {
                    for (int j = 0; j < inputParamNodes.length; j++) {
                        inputMap.put(inputParamNodes[j].getAttribute("name"),
                                inputParamNodes[j].getAttribute("value"));
                    }
                }
                testCaseElement.setInputParamMap(inputMap);
                // The back link is how doTestCase finds the function type and code for a test
                // case.
                testCaseElement.setFunctionElement(functionElement);

                XmlNode outputNode = XmlUtil.getFirstElementNode(nodes[i]
                        .getValueStr(), "output");
                XmlNode[] outputParamNodes = XmlUtil.getElementNodeList(
                        outputNode.getValueStr(), "param");

                HashMap outputMap = new HashMap();
                if (outputParamNodes != null) {
                    for (int j = 0; j < outputParamNodes.length; j++) {
                        // The output map holds assertion expressions, not expected values: name
                        // maps to the param's assert attribute.
                        outputMap.put(outputParamNodes[j].getAttribute("name"),
                                outputParamNodes[j].getAttribute("assert"));
                    }
                }
                testCaseElement.setOutputAssertMap(outputMap);

                result.add(testCaseElement);

                // A test case whose id was already loaded replaces the earlier one here, even
                // though the earlier one remains in its own function's list.
                testCaseMap.put(testCaseElement.getId(), testCaseElement);
            }
        }

        return result;
    }

    /**
     * 获取FunctionElement对象
     * 
     * @param id
     *            String
     * @return FunctionElement
     */
    public FunctionElement getFunctionElement(String id) {
        // Each of these lookups returns null for an unknown id after a debug log entry, rather
        // than throwing.
        FunctionElement element = (FunctionElement) functionMap.get(id);
        if (element == null) {
            LogMgr.debug(this.getClass(), "系统找不到FunctionElement[" + id + "]!");
            return null;
        }

        return element;
    }

    /**
     * 获取TestSuiteElement对象
     * 
     * @param id
     *            String
     * @return TestSuiteElement
     */
    public TestSuiteElement getTestSuiteElement(String id) {
        TestSuiteElement element = (TestSuiteElement) testSuiteMap.get(id);
        if (element == null) {
            LogMgr.debug(this.getClass(), "系统找不到TestSuite[" + id + "]!");
            return null;
        }

        return element;
    }

    /**
     * 获取TestCaseElement对象
     * 
     * @param id
     *            String
     * @return TestCaseElement
     */
    public TestCaseElement getTestCaseElement(String id) {
        TestCaseElement element = (TestCaseElement) testCaseMap.get(id);
        if (element == null) {
            LogMgr.debug(this.getClass(), "系统找不到TestCase[" + id + "]!");
            return null;
        }
        return element;
    }

    /**
     * 根据错误信息判断功能执行是否成功
     * 
     * @param error
     *            String
     * @return boolean
     */
    public boolean isSuccess(String error) {
        // Success means the error code is null or empty by StringUtil's rules, or exactly "0" or
        // "00000000"; any other code, for example "E001", counts as a failure.
        return (StringUtil.isNullString(error) || error.equals("0") || error
                .equals("00000000"));
    }

    /**
     * 执行某个测试用例
     * 
     * @param id
     *            String
     * @return TestCaseResult
     */
    public TestCaseResult doTestCase(String id) {
        // An unknown id yields null from the lookup and is reported as a failed result.
        TestCaseElement testCase = getTestCaseElement(id);

        // The result starts as a success and is downgraded by each later check.
        TestCaseResult result = new TestCaseResult();
        result.setSuccess(true);
        result.setTestCase(testCase);

        if (testCase == null) {
            testCase = new TestCaseElement();
            testCase.setId(id);
            result.setTestCase(testCase);
            result.setSuccess(false);
            result.setError("系统找不到TestCase[" + id + "]!");
            return result;
        }

        FunctionElement function = testCase.getFunctionElement();
        // the command and the SOA invoker add their own entries to the map they are given
        HashMap input = new HashMap(testCase.getInputParamMap());

        try {
            HashMap resultData = null;

            // The type match ignores case, so "Command" and "SOA" also match; any other type ends
            // the run with an illegal-type error.
            if (FUNCTION_TYPE_COMMAND.equalsIgnoreCase(function.getType())) // 如果是命令
            {
                BaseCommand responseCommand = null;
                BaseCommand requestCommand = CommandFactory.getInstance()
                        .getCommand(function.getCode(), input);
                // The output data is read from the client command of the response that the
                // executor returns.
                responseCommand = CommandExecutor.getInstance().executeCom(
                        requestCommand);
                resultData = responseCommand.getClientCommand()
                        .getOutPutDataMap();
            } else if (FUNCTION_TYPE_SOA.equalsIgnoreCase(function.getType())) // 如果是SOA服务
            {
                SoaServiceInvoker soaServiceInvoker = SoaServiceInvoker
                        .getInstance();

                // Without both an IP and a port the invoker's default server is used; otherwise
                // the port string is parsed, and a non-numeric port throws NumberFormatException,
                // which the catch below turns into a failed result.
                if (StringUtil.isNullString(function.getSoa_server_ip())
                        || StringUtil
                                .isNullString(function.getSoa_server_port())) {
                    resultData = soaServiceInvoker.doService(function.getCode(), input);
                } else {
                    resultData = soaServiceInvoker.doService(function.getCode(), input,
                            function.getSoa_server_ip(), Integer.parseInt(function.getSoa_server_port()));
                }
                
            } else {
                result.setSuccess(false);
                result.setError("非法功能类型[" + function.getType() + "]");

                return result;
            }

            // The outcome is decided from the "error" entry of the returned map, which goes
            // through isSuccess.
            String error = (String) resultData.get("error");
            boolean issucc = isSuccess(error);

            result.setSuccess(issucc);

            if (!issucc) {
                result.setError(error);
            }

            // The returned data is attached even on failure, so callers can inspect what came
            // back.
            result.setResultData(resultData);

            if (result.isSuccess()) {
                // One evaluator serves all assertions, so names bound for earlier assertions stay
                // set for later ones. Assertions run in HashMap order and the first one that fails
                // ends the run. For a param named total, total is bound to resultData.get("total")
                // and the expression's toString is read by SysUtil.getBoolean.
                JavaSourceEval eval = new JavaSourceEval();

                Iterator i = testCase.getOutputAssertMap().keySet().iterator();
                while (i.hasNext()) {
                    String name = (String) i.next();
                    String assert_clause = (String) testCase
                            .getOutputAssertMap().get(name);

                    if (!StringUtil.isNullString(assert_clause)) {
                        eval.set(name, resultData.get(name));

                        // Any exception thrown while evaluating is caught below and reported as a
                        // failure naming the function code.
                        String s = eval.eval(assert_clause).toString();
                        if (!SysUtil.getBoolean(s)) {
                            result.setSuccess(false);
                            result.setError("输出结果[" + name + ":"
                                    + resultData.get(name) + "]没有达到预期范围["
                                    + assert_clause + "]");
                            return result;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions from the call, the port parsing or the assertions all end here; the stack
            // trace is printed and logged, and the error message names the function code.
            ex.printStackTrace();
            log.error(ex);
            result.setSuccess(false);
            result.setError("执行[" + function.getCode() + "]出错！"
                    + ex.getMessage());
        }

        return result;
    }

    /**
     * 执行某个测试套件
     * 
     * @param id
     *            String
     * @return ArrayList
     */
    public ArrayList doTestSuite(String id) {
        // Ids run in the order listed; an id with no loaded test case yields a failed result from
        // doTestCase rather than stopping the suite.
        TestSuiteElement testSuite = getTestSuiteElement(id);

        ArrayList al = new ArrayList();

        for (int i = 0; i < testSuite.getTestCaseList().size(); i++) {
            String _id = (String) testSuite.getTestCaseList().get(i);
            al.add(doTestCase(_id));
        }

        return al;
    }

    /**
     * 执行某项功能
     * 
     * @param id
     *            String
     * @return ArrayList
     */
    public ArrayList doTestFunction(String id) {
        FunctionElement function = getFunctionElement(id);

        ArrayList al = new ArrayList();

        // Each test case is looked up again by id, so if a later definition with the same id
        // replaced it in testCaseMap, the replacing test case is the one that runs.
        for (int i = 0; i < function.getTestCaseList().size(); i++) {
            TestCaseElement testCase = (TestCaseElement) function
                    .getTestCaseList().get(i);

            al.add(doTestCase(testCase.getId()));
        }

        return al;
    }

    /**
     * 执行所有测试用例
     * 
     * @return ArrayList
     */
    public ArrayList doTestAll() {
        ArrayList al = new ArrayList();

        // Iteration follows HashMap order, so the result order is unrelated to the order in the
        // configuration files; disabled test cases are left out.
        Iterator i = testCaseMap.keySet().iterator();
        while (i.hasNext()) {
            TestCaseElement testCase = (TestCaseElement) testCaseMap.get(i
                    .next());

            if (testCase.isEnabled()) {
                al.add(doTestCase(testCase.getId()));
            }
        }

        return al;
    }
}
