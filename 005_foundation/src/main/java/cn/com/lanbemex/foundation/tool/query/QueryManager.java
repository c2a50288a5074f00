/*
 * Holds query and template definitions read from XML configuration and renders them into HTML
 * pages. All state lives in static fields: each getInstance(String) call builds a new manager
 * whose constructor resets both maps and loads the configured file or directory through reload.
 * showQuery and executeQuery fill a template in a fixed order: condition and result blocks, chart
 * labels, [%name%] tokens from the parameter map, an optional afterScript, script translation, and
 * finally SQL encryption. executeQuery also builds the SELECT and runs it through DAOManager with
 * paging and a row count.
 */
package cn.com.lanbemex.foundation.tool.query;

import cn.com.lanbemex.foundation.compiler.ParserUtil;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.tool.query.model.Query;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.webfaster.WebfasterConfigManager;
import cn.com.lanbemex.foundation.webfaster.WebfasterScriptParser;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * fastquery框架的主体
 */
public class QueryManager
{
  /*构造参数*/
  // 缺省的配置文件名,相对于本类所在位置
  private static final String QUERY_CONFIG_FILE_NAME = "queryDefinition.xml";
  /**
   * Path of the configuration file or directory; it is static, so the constructor's this-qualified
   * assignments set it for every caller.
   */
  private static String queryConfigFilePath = null;

  /**
   * Template HTML text keyed by the template element's name attribute.
   */
  private static HashMap templateMap;
  /**
   * Query objects keyed by their id; existQuery and both render methods read it.
   */
  private static HashMap queryMap;

  private static QueryManager queryManager = null;

  // 是否测试模式
  private static boolean debug = true;

  /**
   * With a null path the default is queryDefinition.xml next to this class on the classpath;
   * getResource returns null if that resource is absent, which makes getPath throw.
   */
  private QueryManager(String queryConfigFilePath)
  {
    templateMap = new HashMap();
    queryMap = new HashMap();

    if (queryConfigFilePath == null)
    {
      // 初始化缺省值
      this.queryConfigFilePath =
          getClass().getResource(QUERY_CONFIG_FILE_NAME).getPath();
    }
    else
    {
      // 初始化传入值
      this.queryConfigFilePath = queryConfigFilePath;
    }

    // 初始化
    reload();
  }

  /**
   * @return boolean
   */
  public static boolean isInited()
  {
    return queryManager != null;
  }

  /**
   * 设置是否测试模式,测试模式下每次查询都重新初始化
   *
   * @param mdebug boolean
   */
  public static void setDebug(boolean mdebug)
  {
    // Debug starts as true, so unless it is turned off, every show and execute re-reads the
    // configuration first.
    debug = mdebug;
  }

  /**
   * 查询是否存在
   *
   * @param queryName String
   * @return boolean
   */
  public static boolean existQuery(String queryName)
  {
    return isInited() && queryMap != null && queryMap.containsKey(queryName);
  }

  /**
   * @return QueryManager
   */
  public static QueryManager getInstance()
  {
    // The no-argument form builds an instance only on first use, with the default path; later
    // calls return the existing one.
    if (queryManager == null)
    {
      return getInstance(null);
    }

    return queryManager;
  }

  /**
   * @param queryConfigFilePath String
   * @return QueryManager
   */
  public static QueryManager getInstance(String queryConfigFilePath)
  {
    // Always builds a fresh manager, replacing the previous one and its loaded definitions;
    // FastQueryLoader uses this to apply its configured path.
    queryManager = new QueryManager(queryConfigFilePath);
    return queryManager;
  }

  public void reload()
  {
    LogMgr.debug(this.getClass(), "初始化...");
    // The maps are not cleared here, so reloading keeps definitions whose files were removed and
    // overwrites those read again, logging each one as a duplicate.
    buildQueryMap();
  }

  private void buildQueryMap()
  {
    File f = new File(queryConfigFilePath);

    // A missing path leaves the maps empty without error, so existQuery then returns false for
    // every id.
    if (!f.exists())
    {
      // 直接退出
      return;
    }

    if (f.isDirectory())
    {
      // Only the directory's direct entries are read; each goes to readQueryConfigFile, which
      // skips names that fail the xml extension check.
      String[] ls = f.list();
      for (int i = 0; i < ls.length; i++)
      {
        readQueryConfigFile(FileUtil.formatFilePath(queryConfigFilePath) + ls[i]);
      }
    }
    else
    {
      readQueryConfigFile(queryConfigFilePath);
    }
  }

  public void readQueryConfigFile(String queryConfigFile)
  {
    // Files without an xml extension are ignored, so a configuration directory can hold other
    // files.
    if(!FileUtil.isValidExtendName(queryConfigFile, "xml"))
    {
      return;
    }

    // 读取配置文件
    String queryConfigFileString = FileUtil.readFile(queryConfigFile);

    // 初始化
    initQueryString(queryConfigFileString);
  }

  public void initQueryString(String queryConfigFileString)
  {
    if (StringUtil.isNullString(queryConfigFileString))
    {
      return;
    }

    // 初始化模板
    XmlNode[] nodes = XmlUtil.getElementNodeList(queryConfigFileString,
                                                 "template");

    if (nodes != null)
    {
      // Templates are loaded before queries from the same string, and a later duplicate name
      // replaces the earlier one after the warning.
      for (int i = 0; i < nodes.length; i++)
      {

        if (templateMap.containsKey(nodes[i].getAttribute("name")))
        {
          LogMgr.debug(this.getClass(),
                       "严重警告::系统发现templateName[" +
                       nodes[i].getAttribute("name")
                       + "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
        }

        // Template file attributes are relative to the configuration directory, or to the
        // configuration file's parent when the path is a single file; e.g. path /conf/q.xml with
        // file a.html resolves under /conf.
        File configFile = new File(queryConfigFilePath);
        String file = FileUtil.formatFilePath(configFile.isDirectory() ?
            queryConfigFilePath : configFile.getAbsoluteFile().getParent()) +
            nodes[i].getAttribute("file");

        // 查看是否存在
        if (!FileUtil.exists(file))
        {
          // A missing template file is only logged, so a query naming that template later gets a
          // null template.
          LogMgr.debug(this.getClass(),
                       "模板文件[" + file + "]不存在！请检查！");
        }
        else
        {
          templateMap.put(nodes[i].getAttribute("name"), FileUtil.readFile(file));
        }
      }
    }
    // 初始化query
    nodes = XmlUtil.getElementNodeList(queryConfigFileString, "query");

    if (nodes != null)
    {
      for (int i = 0; i < nodes.length; i++)
      {
        Query query = new Query(nodes[i]);

        // The duplicate check uses the element's id attribute while the map key is query.getId();
        // the later definition wins.
        if (queryMap.containsKey(nodes[i].getAttribute("id")))
        {
          LogMgr.debug(this.getClass(),
                       "严重警告::系统发现QueryName[" + query.getName()
                       + "]有重复的配置,系统自动覆盖前面的!请详细检查配置信息!");
        }
        queryMap.put(query.getId(), query);
      }
    }
  }

  /**
   * Replaces each [%name%] token with the string value of the map entry called name, or removes
   * the token if the key is absent. Example: "Hi [%user%][%x%]" with user=Bob and no x gives "Hi
   * Bob"; a null value becomes "null".
   */
  public static String translate(String src, HashMap map)
  {
    String s = src;

    ArrayList al = ParserUtil.getSubStringList(s, "[%", "%]");

    for(int i = 0; i < al.size(); i++)
    {
      String t = (String)al.get(i);

      // Strips the two-character markers on each side to get the key.
      String z = t.substring(2, t.length() - 2);

      if(map.containsKey(z))
      {
        String val = String.valueOf(map.get(z));
        s = StringUtil.replaceStr(s, t, val);
      }
      else
      {
        s = StringUtil.replaceStr(s, t, "");
      }
    }
    return s;
  }

  private String replaceAfterScript(String s, HashMap param)
  {
    String afterScript = "";

    if(param.containsKey("afterScript"))
    {
      afterScript = (String)param.get("afterScript");
    }

    return s + afterScript;
  }

  public String showQuery(String id, HashMap param)
  {
    // 初始化框架
    if (debug)
    {
      // 测试模式,每次都重新初始化
      reload();
    }

    // 得到查询
    Query query = (Query) queryMap.get(id);

    // Query-defined parameters are merged into the caller's map in place and override request
    // values with the same name.
    if(query.getParamMap() != null)
    {
      param.putAll(query.getParamMap());
    }

    //构造conditonHtml
    String result = (String) templateMap.get(query.getTemplate());

    String conditonHtml = query.getConditionSet().toHtml(param);

    //替换模板，依次替换condition、result以及chart
    result = StringUtil.replaceStr(result, "[%condition%]", conditonHtml);
    result = StringUtil.replaceStr(result, "[%result%]",
                                   query.getColumnSet().generateTableHeadHtml());

    // Paging links are empty because nothing has been executed yet.
    param.put("pageURL", ""); // 只显示查询时没有分页链接
    param.put("queryId", query.getId());
    param.put("queryName", query.getName());
    param.put("database", query.getDataSet().getDatabase());
    param.put("ValidationScript",
              query.getConditionSet().getValidationScript());
    param.put("ControlScript", query.getConditionSet().getControlScript());
    // Chart labels and the condition and result blocks go in before translate, so any [%name%]
    // tokens they contain are also filled from param.
    result = replaceChartMart(query, result);
    result = this.translate(result, param);
    // The afterScript is appended after translate, so tokens inside it are left as they are.
    result = replaceAfterScript(result, param);
    // Script translation and then encryption run last so that they see the fully filled page.
    result = WebfasterScriptParser.translateWebfasterScript(result);

    // 加密查询
    result = WebfasterConfigManager.encryptWebfasterSql(result);

    return result;
  }

  public String executeQuery(String id, HashMap param) throws Exception
  {
    // 初始化框架
    if (debug)
    {
      // 测试模式,每次都重新初始化
      reload();
    }

    // 保留一个与pageURL相关的param用于处理上一页、下一页!
    HashMap temp_param = new HashMap();
    // This copy is taken before the query's own parameters are merged, so page links carry only
    // request and session values.
    temp_param.putAll(param);

    // 得到查询
    Query query = (Query) queryMap.get(id);

    if(query.getParamMap() != null)
    {
      param.putAll(query.getParamMap());
    }

    //构造conditonHtml
    String result = (String) templateMap.get(query.getTemplate());
    String conditonHtml = query.getConditionSet().toHtml(param);

    result = StringUtil.replaceStr(result, "[%condition%]", conditonHtml);

    // 构造sql
    String sql = query.makeSelectSqlClause(param);

    //执行sql
    DAOManager dao = DAOManager.getInstance();

    // 处理pageLines
    int pageLines = -1; // 默认不分页

    // The configured pageLines must be an integer; a bad value stops execution with an exception.
    if (!StringUtil.isNullString(query.getDataSet().getPageLines()))
    {
      try
      {
        pageLines = Integer.parseInt(query.getDataSet().getPageLines());
      }
      catch (NumberFormatException ex1)
      {
        String errorMsg = ("传入的pageLines参数[" + query.getDataSet().getPageLines()
                           + "]非法,系统默认为[" + pageLines + "]!");
        // 输出debug
        LogMgr.debug(this.getClass(),
                     errorMsg);
        throw new Exception(errorMsg);
      }
    }

    String tmpPageLines = (String)param.get("pageLines");

    // A pageLines parameter overrides the configured value; it is parsed without a catch, so a
    // non-numeric value throws NumberFormatException.
    if(!StringUtil.isNullString(tmpPageLines))
    {
      pageLines = Integer.parseInt(tmpPageLines);
    }

    // 处理pageId
    int pageId = 1; // 缺省为第一页

    if (!StringUtil.isNullString( (String) param.get("pageId")))
    {
      try
      {
        pageId = Integer.parseInt( (String) param.get("pageId"));
      }
      catch (NumberFormatException ex)
      {
        String errorMsg = ("传入的pageId参数[" +
                           (String) param.get("pageId")
                           + "]非法,系统默认为[" + pageId + "]!");
        // 输出debug信息
        LogMgr.debug(this.getClass(),
                     errorMsg);
        throw new Exception(errorMsg);
      }
    }

    LogMgr.debug(this.getClass(),
                 "组织的查询SQL语句为：\r\n" + sql);
    LogMgr.debug(this.getClass(),
                 "pageLines:" + pageLines + ",pageId:" + pageId);

    // rowCount starts at -2, becomes -1 when synQuery is true, and is replaced by any rowCount
    // parameter, which is parsed as a double and truncated, e.g. "120.5" gives 120; the value goes
    // to the DAO unchanged.
    int rowCount = -2;
    String s;

    boolean syn = SysUtil.getBoolean((String)param.get("synQuery"));

    if(syn)
    {
      rowCount = -1;
    }

    if(!StringUtil.isNullString(s = (String)param.get("rowCount")))
    {
      rowCount = new Double(s).intValue();
    }

    DAOResult drs = dao.executeSelectSqlClauseByDatabase(query.getDataSet().
        getDatabase(), "", sql, pageLines, pageId, rowCount);

    if (drs.isSuccess())
    {
      String resultHtml = query.getColumnSet().toHtml(drs);
      // The first element of the result value list is read as the total row count and used to
      // build the page links.
      Object obj = ((ArrayList)drs.getResultValue()).get(0);
      rowCount = ((Integer) obj).intValue();

      // 处理pageURL
      String pageURL = query.getPageURL(temp_param, pageId, pageLines, rowCount,
                                        sql);

      result = StringUtil.replaceStr(result, "[%result%]", resultHtml);

      // 处理querySql会话参数
      param.put("querySql", StringUtil.filterForJS(sql));
      // 处理isEmpty
      param.put("isEmpty", String.valueOf(drs.isEmpty(0)));
      // 控制信息
      param.put("pageURL", pageURL); // 分页链接
      param.put("queryId", query.getId());
      param.put("queryName", query.getName());
      param.put("database", query.getDataSet().getDatabase());
      param.put("ValidationScript",
                query.getConditionSet().getValidationScript());
      param.put("ControlScript", query.getConditionSet().getControlScript());

      result = this.replaceChartMart(query, result);

      result = this.translate(result, param);

      result = this.replaceAfterScript(result, param);

      // 处理webfaster主脚本!
      result = WebfasterScriptParser.translateWebfasterScript(result);

      // 加密查询
      result = WebfasterConfigManager.encryptWebfasterSql(result);

      return result;
    }

    // On failure the SQL and the DAO error are logged and thrown to the caller, which for the
    // servlet is its catch block.
    String errorMsg = "QueryManager执行sql[" + sql +
        "]时出现错误:[" + drs.getError() +
        "]!";

    LogMgr.debug(this.getClass(),
                 errorMsg);

    throw new Exception(errorMsg);
  }

  private String replaceChartMart(Query query, String s)
  {
    // Queries without a chart set leave the chart tokens for translate, which blanks them unless
    // param holds those keys.
    if (query.getChartSet() == null)
    {
      return s;
    }

    String t = s;

    t = StringUtil.replaceStr(t, "[%chartTitle%]", query.getChartSet().getTitle());
    t = StringUtil.replaceStr(t, "[%xName%]", query.getChartSet().getXName());
    t = StringUtil.replaceStr(t, "[%yName%]", query.getChartSet().getYName());

    return t;
  }
}
