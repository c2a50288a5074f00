/*
 * Startup plug-in that builds the TestCaseManager from the file named by the
 * TestCaseConfigFilePath parameter and publishes it in AppEnv under the key "TestCaseManager".
 * changeConfigFile later rereads a changed file into that manager.
 */
package cn.com.lanbemex.foundation.startup;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.test.testcase.TestCaseManager;

import java.util.HashMap;

/**
 * 描述：加载测试用例配置文件的插件。
 * 注：
 * 系统将查找参数TestCaseConfigFilePath，作为配置文件路径参数，加载测试用例。
 */
public class TestCaseLoader extends AbstractAppPlugIn {

   public TestCaseLoader() {
      super();
   }

   public boolean load(HashMap paramMap) {
        LogMgr.debug(getClass(), "系统正在初始化TestCase...");
        String path = (String)paramMap.get("TestCaseConfigFilePath");
		super.setConfigFilePath(path);
        // The file is located by joining AppEnv.getConfigFilePath() with the relative parameter
        // value, so the base config path must already be set when load runs.
        AppEnv.setObject("TestCaseManager", TestCaseManager.getInstance(AppEnv.getConfigFilePath() + path));
        return true;
   }

    /**
     * 若TestCaseConfigFilePath所指定的文件被修改，重新更新测试用例管理器的内容。
     * @param configFileName 配置文件路径名。
     */
    public void changeConfigFile(String configFileName) {
        TestCaseManager.getInstance().readTestCaseConfigFile(configFileName);
    }
}
