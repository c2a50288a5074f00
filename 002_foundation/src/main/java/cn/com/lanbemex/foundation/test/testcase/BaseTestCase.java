/*
 * JUnit base class that makes sure the application framework is initialized before tests run, and
 * offers helpers that wrap plain row lists as DAOResult objects. setUp turns on debug mode and,
 * only while AppMgr is not yet initialized, takes the framework config path either from
 * TestConfig.properties in the working directory or from a directory derived from the classpath by
 * getConfigPath. Properties loaded there go into a static field that getConfigParam reads, so
 * subclasses should call getConfigParam only after setUp.
 */
package cn.com.lanbemex.foundation.test.testcase;

import cn.com.lanbemex.foundation.dao.ColumnMetaData;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.DAOResultMetaData;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.startup.AppMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * 描述：系统测试用例基类。以后编写测试用例时，请继承本类。
 * 1、本类将根据系统配置的环境，来按照以下顺序，加载配置：
 * <ul>
 * <li>第一：如果当前工作目录（user.dir）中包含有TestConfig.properties的文件，则加载此配置；</li>
 * <li>第二：否则根据CLASSES路径定位配置文件目录</li>
 * </ul>
 * TestConfig.properties的配置文件包含参数AppConfigFilePath，即指定系统架构加载的配置文件路径。
 */
public class BaseTestCase extends TestCase {
	
	/**
	 * Static so that values loaded by the first test's setUp stay visible to later tests, whose
	 * setUp skips loading once AppMgr is initialized; it stays empty when the classpath route is
	 * used.
	 */
	private static Properties m_properties = new Properties();
	
    public BaseTestCase() {
    }

    /**
     * 开启调试模式，若架构尚未初始化，则加载架构配置文件。
     */
    public void setUp() {
        AppEnv.setDebug(true);
        if(!AppMgr.isInited){
            LogMgr.debug(this.getClass(), "开始加载架构配置文件...");
        	String file = System.getProperty("user.dir")+"/TestConfig.properties";
        	if(!FileUtil.exists(file)){
                LogMgr.debug(this.getClass(), "测试Config目录配置文件["+file+"]不存在！系统将检测使用CLASSES目录！");
                String configFilePath = getConfigPath();
                LogMgr.debug(this.getClass(), "发现configFilePath::"+configFilePath);
            	AppMgr.initialization(configFilePath);        		
        	} else {
				try {
					m_properties = SysUtil.getPropFromFile(file);
	                LogMgr.debug(this.getClass(), "发现测试Config目录配置文件["+file+"]存在，将根据该文件中的AppConfigFilePath参数开始加载架构配置文件...");
	            	AppMgr.initialization(SysUtil.getPropValue(m_properties,"AppConfigFilePath"));
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        }
    }

    public String getConfigParam(String key){
    	return SysUtil.getPropValue(m_properties,key);
    }

    public static String getConfigPath() {
        // getResource("") gives the classpath root as a URL whose path is percent-encoded, hence
        // the UTF-8 decode, which turns %20 back into a space.
        String classpath = Thread.currentThread().getContextClassLoader().getResource("").getPath();
        try {
            classpath = URLDecoder.decode(classpath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        File file = new File(classpath);
        String path = file.getParent();
        String sp = File.separator;
        // Example: classes in /app/WEB-INF/classes give the parent /app/WEB-INF and the result
        // /app/WEB-INF/config.
        if (path.endsWith("WEB-INF")) {
            return path + sp + "config";
        } else {
            // Otherwise the siblings of the classes directory are scanned: for /proj/bin next to
            // demo-web the result is /proj/demo-web/WEB-INF/config, and the first name ending in
            // "web" in File.list order wins.
            String[] nameArr = file.getParentFile().list();
            for (int i = 0; i < nameArr.length; i++) {
                if (nameArr[i].endsWith("web")) {
                    return path + sp + nameArr[i] + sp+"WEB-INF"+ sp + "config";
                }
            }
        }
        throw new RuntimeException("根据当前的classpath["+classpath+"]无法定位配置文件目录。请把class编译到WEB-INF的下级目录或者***web的同级目录中。");
    }

    public static DAOResult listToDrs(ArrayList data){
        if(null!=data&&data.size()!=0){
            // The column count comes from the first row, which must itself be an ArrayList; three
            // columns give the names COL1, COL2 and COL3.
            int colSize =  ((ArrayList)data.get(0)).size();
            String [] colName = new String[colSize];
            for (int i = 0; i < colSize; i++)colName[i]="COL"+(i+1);
            return listToDrs(data,colName);
        }
        // Null or empty data gets zero columns, but the data is still appended as it is.
        return listToDrs(data,new String []{});
    }

    /**
     * Each name is used as both column name and label, the row list is appended unchanged and the
     * result is always marked successful.
     */
    public static DAOResult listToDrs(ArrayList data,String []colName){
        int colSize =colName.length;
        DAOResult drs = new DAOResult();
        DAOResultMetaData drsMeta = new DAOResultMetaData ();
        ColumnMetaData [] colMeta = new ColumnMetaData[colSize];
        for (int i = 0; i < colSize; i++){
            ColumnMetaData temp = new ColumnMetaData();
            temp.setName(colName[i]);
            temp.setLabel(colName[i]);
            colMeta[i]=temp;
        }
        drsMeta.setColumnCount(colSize);
        drsMeta.setColumnMetaDataArray(colMeta);
        drs.appendDAOResultMetaData(drsMeta);
        drs.appendResult(data);
        drs.setSuccess(true);
        return drs;
    }


}
