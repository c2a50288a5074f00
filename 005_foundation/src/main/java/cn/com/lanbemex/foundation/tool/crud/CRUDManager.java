/*
 * Keeps a process-wide registry of CRUD definitions parsed from XML and turns one of them into an
 * HTML page. The constructor stores the config path and fresh maps in static fields. It then calls
 * reload, which scans that path for crud elements and registers each one by id. reload also passes
 * each definition's generated query config to QueryManager and reads the formModel.htm page
 * template. generateCRUDHtml fills the template's [%name%] markers with request values and with
 * scripts and SQL derived from the CRUD. It then runs the result through Webfaster script
 * translation and SQL encryption.
 */
package cn.com.lanbemex.foundation.tool.crud;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.tool.crud.model.CRUD;
import cn.com.lanbemex.foundation.tool.query.QueryManager;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.webfaster.WebfasterConfigManager;
import cn.com.lanbemex.foundation.webfaster.WebfasterScriptParser;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * CRUDManager
 * 这个类主要做一些CRUD的初始化动作.
 */
 public class CRUDManager {
	/**
	 * CRUDManager 配置文件名称.
	 */
	private static final String CRUD_CONFIG_FILE_NAME = "CRUDDefinition.xml";

	/**
	 * 存放CRUDManager 配置文件所在的目录
	 */
	private static String crudConfigFilePath = null;

	/**
	 * 存放CRUDManager的模板集合
	 */
	private static HashMap templateMap;

	/**
	 * 存放CRUD的集合
	 */
	private static HashMap crudMap;

	/**
	 * CRUDManager的唯一实例
	 */
	private static CRUDManager crudManager = null;
	/**
	 * When true, generateCRUDHtml rereads all definitions and the template on every call; the
	 * loader overwrites this from its init map.
	 */
	private static boolean debug=true;
	/**
	 * Page template text shared by all CRUDs, read by reload from formModel.htm.
	 */
	private static String formModel=null;  //前端模板



	/**
	 * 构造函数.
	 */
	private CRUDManager(String crudConfigFilePath) {
		// A null path falls back to the CRUDDefinition.xml resource located next to this class.
		if (crudConfigFilePath == null) {
			CRUDManager.crudConfigFilePath = this.getClass().getResource(CRUD_CONFIG_FILE_NAME).getPath();
		} else {
			CRUDManager.crudConfigFilePath = crudConfigFilePath;
		}

		// The maps are static even though they are assigned through this, so each new instance
		// discards every definition registered before it.
		this.templateMap = new HashMap();

		this.crudMap = new HashMap();

		//初始化CRUDManager
		reload();
	}

	/**
	 * 检查  CRUDManager 是否已经初始化完毕
	 * @return boolean
	 */
	public static boolean isInited() {
		return crudManager != null;
	}

	public static void setDebug(boolean mdebug) {
		  CRUDManager.debug = mdebug;
	  }

	public static boolean existCRUD(String CRUDName) {
		return (isInited() && crudMap != null && crudMap.containsKey(CRUDName));
	}
	/**
	 * 取得CRUDManager静态实例.
	 * 注意：系统第一次调用时只调用一次有参数getInstance，后面都要调用无参数的getInstance.
	 * @return CRUDManager
	 */
	public static CRUDManager getInstance() {
		// The first call without a path builds an instance from the default resource, and later
		// calls reuse that instance.
		if (crudManager == null) {
			return getInstance(null);
		}
		return crudManager;
	}

	/**
	 * Always builds and stores a new instance, so calling it again rereads every file and starts
	 * from empty maps.
	 */
	public static CRUDManager getInstance(String crudConfigFilePath) {
		crudManager = new CRUDManager(crudConfigFilePath);
		return crudManager;
	}

  /**
   * 重新进行采集
   */
  public void reload() {
    LogMgr.debug(this.getClass(), "初始化...");

    // Definitions are added or replaced by id but never removed here, so a crud dropped from the
    // files stays registered until a new instance is built.
    buildCRUDMap();
    
    //初始化formModel
    String f = FileUtil.formatFilePath(crudConfigFilePath)+"formModel.htm";
    // The template is looked up at the config path with formModel.htm appended.
    formModel = FileUtil.readFile(f);
    
  }

  /**
   * 构建模板对象池.
   */
  private void buildCRUDMap() {
    //取得模板配置文件的目录
    String fileList[];
    File f = new File(crudConfigFilePath);
    // A missing path is not treated as an error: nothing is read and the existing maps are kept.
    if (!f.exists()) {
      return;
    }

    //判断当前获取的fileName是文件夹名称还是文件名称
    if (f.isDirectory()) { //为目录
      // Only the top level of the directory is read; every entry is passed on, and
      // readcrudConfigFile drops names without an xml extension.
      fileList = f.list();
      for (int i=0;i<fileList.length;i++) {
        readcrudConfigFile(FileUtil.formatFilePath(crudConfigFilePath)+fileList[i]);
      }

    }
    else { //为文件
      readcrudConfigFile(crudConfigFilePath);
    }
  }

  /**
   * 读出crudConfigFile配置文件的内容.
   * @param crudConfigFile String
   */
  public void readcrudConfigFile(String crudConfigFile) {
  	if (!FileUtil.isValidExtendName(crudConfigFile, "xml")) {
  		return;
  	}

    String crudConfigFileString = FileUtil.readFile(crudConfigFile);

    initCRUDString(crudConfigFileString);
  }

  /**
   * 初始化模板定义
   * @param crudConfigFileString String
   */
  public void initCRUDString(String crudConfigFileString) {
    if (StringUtil.isNullString(crudConfigFileString)) {
      return;
    }

    //解析XML
    XmlNode[] nodes = XmlUtil.getElementNodeList(crudConfigFileString, "crud");
    if (nodes != null) {
    	for (int i=0;i<nodes.length;i++) {
    		CRUD crud = new CRUD(nodes[i]);
    		// A repeated id only logs a warning: the later definition replaces the earlier one, so
    		// within a directory the file listed last wins.
    		if (crudMap.containsKey(nodes[i].getAttribute("id"))) {
				LogMgr.debug(this.getClass(), "严重警告::系统发现CRUDName["+crud.getName()+"]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
    		}
			crudMap.put(crud.getId(), crud);

			//CRUD会自动生成查询的Query,在这里也需要导入到QueryManager中
			String queryConfig = crud.toQueryConfig();
			LogMgr.debug(this.getClass(), "\r\nCRUD["+nodes[i].getAttribute("id")+"]的查询配置如下：\r\n"+queryConfig+"\r\n");
			// Each crud's generated query config is loaded into QueryManager as well, so both
			// registries are filled in the same pass.
			QueryManager.getInstance().initQueryString(queryConfig);
    	}
    }
  }



	/**
	 *根据上下文，翻译模板，生成特定的内容
	 *@param src          模板
	 *@param map          传入的数据集合
	 *@return
	 */
	public String translate(String src,HashMap map) {
		String s=src;

		// Collects every [%...%] marker, and each entry still carries its delimiters, which the
		// substring below assumes.
		ArrayList al=ParserUtil.getSubStringList(s,"[%","%]");
		for(int i=0;i<al.size();i++) {
			String t=(String) al.get(i);
			// Strips the two-character markers at both ends, so "[%crudName%]" becomes "crudName".
			String z=t.substring(2,t.length()-2);
			// A marker with no matching key stays in the output unchanged, and a null value is
			// written as the text "null".
			if(map.containsKey(z)) {
				String val=String.valueOf(map.get(z));
				s=StringUtil.replaceStr(s,t,val);
			}
		}

		return s;
	}


	/**
	 * 根据crudId生成crud的Html内容.
	 * @param id String
	 * @param param HashMap
	 * @return String
	 */
	public String generateCRUDHtml(String id, HashMap param) {
    	  // 调试模式下每次重新加载配置
    	  if(debug){reload();}
    	  
		  CRUD crud=(CRUD) crudMap.get(id);

    	  // Takes a snapshot of the caller's values before the CRUD entries below are written into
    	  // param, which the caller therefore sees changed.
    	  HashMap requestValues = new HashMap(param);

    	  param.put("crudName", crud.getName());
    	  param.put("database", crud.getDatabase());
    	  param.put("table_html", crud.getTableHtml());
    	  param.put("ValidationScript", crud.getValidationScript());
    	  param.put("ControlScript", crud.getControlScript());
    	  // Receives param with the entries added above already present.
    	  param.put("InitParamScript", crud.getInitParamScript(param));
    	  param.put("SetParamScript", crud.getSetParamScript());
    	  param.put("UpdateSql", crud.getUpdateSql());
    	  param.put("ExistsSql", crud.getExistsSql());
    	  param.put("InsertSql", crud.getInsertSql());
    	  param.put("KeyValueScript", crud.getKeyValueScript());
    	  param.put("SelectValueSql", crud.getSelectValueSql());
    	  
    	  HashMap values = new HashMap(param);
    	  Iterator it = requestValues.entrySet().iterator();
    	  while (it.hasNext()) {
    		  Map.Entry e = (Map.Entry) it.next();
    		  Object v = e.getValue();
    		  // Only original request strings that are still the identical object in param,
    		  // meaning no CRUD entry replaced them, are HTML-escaped. Generated scripts and SQL
    		  // are left raw. For example, a request value for crudName is replaced by the CRUD
    		  // name and is not escaped.
    		  if (v instanceof String && param.get(e.getKey()) == v) {
    			  values.put(e.getKey(), escapeHtml((String) v));
    		  }
    	  }

    	  String result = CRUDManager.formModel;
    	  // 按照提交的参数变量进行替换
  		  result = translate(result, values);
  		  // 转换Webfaster脚本
  		  result = WebfasterScriptParser.translateWebfasterScript(result);
  		  // Markers are filled first, so Webfaster scripts that arrive inside substituted values
  		  // are also translated and their SQL encrypted.
  		  result = WebfasterConfigManager.encryptWebfasterSql(result);
  		  return result;
	}

	private static String escapeHtml(String s) {
		// & is replaced first so the entities added afterwards are not escaped a second time;
		// "a<b" becomes "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
			
}
