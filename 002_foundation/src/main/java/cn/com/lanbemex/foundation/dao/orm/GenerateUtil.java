/*
 * Generates code from the column and primary-key metadata of one Oracle table. It produces four
 * outputs: a Java value class with a String field, getter and setter for each column, an XML task
 * file holding INSERT, SELECT and DELETE statements, and a DAO interface with a matching
 * implementation class. generateFile drives the work. It first fills the shared fields and
 * primarykeyFields lists by querying the data dictionary through executeSqlToSetValues, and then
 * each generator reads those lists and fills the ##name## tokens of the template strings with
 * replaceAll. Both lists must be loaded before any generator runs, and inside the DAO generators
 * the order of token replacement decides which method name each template receives.
 */
package cn.com.lanbemex.foundation.dao.orm;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Holds one generation job: the four settings objects passed to the constructor, the two metadata
 * lists filled during generateFile, and the fixed templates whose ##...## tokens the generators
 * replace.
 */
public class GenerateUtil {
  //fields默认为所有字段数组
  private Fields fields = new Fields();

  //primarykeyFields为主键字段数组
  private Fields primarykeyFields = new Fields();

  /**
   * Supplies the JDBC URL and table name used by both metadata queries, and the table name written
   * into the generated SQL.
   */
  private DBInfoVO dbInfoVO = null;
  /**
   * Prepended directly to every output file name with no separator added, so "out/" plus
   * "KbVO.java" gives "out/KbVO.java" while "out" would give "outKbVO.java".
   */
  private String filePath = null;
  /**
   * Package, class name, supertype and interface of the value class; the class name also names the
   * parameter of the VO-based insert method.
   */
  private JavaFileVO javaInfoVO = null;
  /**
   * The task name here feeds every generated method name and config task name, and the description
   * feeds every generated description.
   */
  private ConfigInfoVO configInfoVO = null;
  /**
   * Package and interface name of the DAO; the implementation name is derived from the interface
   * name.
   */
  private DAOInfoVO daoInfoVO = null;
  /**
   * Loaded before each connection so that DriverManager can resolve the Oracle URL; the metadata
   * SQL reads Oracle dictionary views, so the generator only works against that database.
   */
  private final String driverName = "oracle.jdbc.driver.OracleDriver";

  //配置XML文件基本结构
  private String sqlConfig = new StringBuffer("  <TASK>\r\n")
                                .append("      <NAME>##task_name##</NAME>\r\n")
                                .append("      <DATABASE_NAME>##db_name##</DATABASE_NAME>\r\n")
                                .append("      <TYPE>##task_type##</TYPE>\r\n")
                                .append("      <BATCH>false</BATCH>\r\n")
                                .append("      <TRANSACTION>false</TRANSACTION>\r\n")
                                .append("      <EXECUTOR></EXECUTOR>\r\n")
                                .append("      <DESCRIPTION>##config_description##</DESCRIPTION>\r\n")
                                .append("      <SQL>\r\n")
                                .append("         <NAME>##task_name##</NAME>\r\n")
                                .append("         <TYPE>##sql_type##</TYPE>\r\n")
                                .append("         <CLAUSE>\r\n")
                                .append("             ##sql##\r\n")
                                .append("         </CLAUSE>\r\n")
                                .append("         <PARAMETER_TYPE_LIST></PARAMETER_TYPE_LIST>\r\n")
                                .append("         <DESCRIPTION></DESCRIPTION> \r\n")
                                .append("      </SQL>\r\n")
                                .append("  </TASK>\r\n\r\n")
                                .toString();

  /**
   * The package and class tokens are filled first, then each ##..._function## token receives a
   * whole method built from the daoImpl*Str templates; the imports are written whether or not a
   * method uses them.
   */
  private String daoImplStr = new StringBuffer("package ##package_name##;\r\n\r\n")
                                   .append("import cn.com.lanbemex.foundation.dao.BaseDao;\r\n")
                                   .append("import cn.com.lanbemex.foundation.dao.DAOManager;\r\n")
                                   .append("import cn.com.lanbemex.foundation.dao.DAOParamGenerator;\r\n")
                                   .append("import cn.com.lanbemex.foundation.dao.DataSet;\r\n")
                                   .append("import cn.com.lanbemex.foundation.dao.DAOResult;\r\n\r\n")
                                   .append("import org.apache.log4j.Logger;\r\n")
                                   .append("import java.util.Map;\r\n\r\n\r\n")
                                   .append("public class ##dao_impl_name## extends BaseDao implements ##interface_dao_name## {\r\n\r\n")
                                   .append("  private Logger log = Logger.getLogger(##dao_impl_name##.class);\r\n\r\n")
                                   .append("  private DAOManager dao = DAOManager.getInstance();\r\n\r\n")
                                   .append("  ##insert_function_map##\r\n\r\n")
                                   .append("  ##insert_function_vo##\r\n\r\n")
                                   .append("  ##query_function##\r\n\r\n")
                                   .append("  ##delete_function##\r\n")
                                   .append("}")
                                   .toString();

  /**
   * Has the same four method slots as the implementation template, so once both are filled the
   * interface declares exactly the methods the class implements.
   */
  private String daoIntfStr = new StringBuffer("package ##package_name##;\r\n\r\n")
                                   .append("import cn.com.lanbemex.foundation.dao.DataSet;\r\n")
                                   .append("import java.util.Map;\r\n\r\n\r\n")
                                   .append("public interface ##dao_intf_name## {\r\n\r\n")
                                   .append("  ##insert_function_map##\r\n\r\n")
                                   .append("  ##insert_function_vo##\r\n\r\n")
                                   .append("  ##query_function##\r\n\r\n")
                                   .append("  ##delete_function##\r\n")
                                   .append("}")
                                   .toString();

  private String daoIntfInsertStr = new StringBuffer()
                                       .append("/**\r\n")
                                       .append("   * ##function_decription##\r\n")
                                       .append("   * \r\n")
                                       .append("##comment_generate_place##")
                                       .append("   *\r\n")
                                       .append("   * @throws Exception\r\n")
                                       .append("   */\r\n")
                                       .append("  public void ##function_name##(##param_name##) throws Exception ;\r\n")
                                       .toString();

  /**
   * Returns DataSet, matching the query body, which returns rs.toDataSet(0).
   */
  private String daoIntfQueryStr = new StringBuffer()
                                      .append("/**\r\n")
                                      .append("   * ##function_decription##\r\n")
                                      .append("   * \r\n")
                                      .append("##comment_generate_place##")
                                      .append("   *\r\n")
                                      .append("   * @throws Exception\r\n")
                                      .append("   */\r\n")
                                      .append("  public DataSet ##function_name##(##param_name##) throws Exception ;\r\n")
                                      .toString();

  /**
   * Its text is the same as the insert declaration; only the values that replaceOthers later puts
   * in tell the two apart.
   */
  private String daoIntfDeleteStr = new StringBuffer()
                                       .append("/**\r\n")
                                       .append("   * ##function_decription##\r\n")
                                       .append("   * \r\n")
                                       .append("##comment_generate_place##")
                                       .append("   *\r\n")
                                       .append("   * @throws Exception\r\n")
                                       .append("   */\r\n")
                                       .append("  public void ##function_name##(##param_name##) throws Exception ;\r\n")
                                       .toString();

  /**
   * Builds a DAOParamGenerator, adds one parameter per column at ##param_generate_place##, runs
   * dao.insert under the config task name, and turns an unsuccessful DAOResult into a logged
   * Exception.
   */
  private String daoImplInsertStr = new StringBuffer()
                                       .append("/**\r\n")
                                       .append("   * ##function_decription##\r\n")
                                       .append("   * \r\n")
                                       .append("##comment_generate_place##")
                                       .append("   *\r\n")
                                       .append("   * @throws Exception\r\n")
                                       .append("   */\r\n")
                                       .append("  public void ##function_name##(##param_name##) throws Exception {\r\n")
                                       .append("    DAOParamGenerator params = new DAOParamGenerator();\r\n")
                                       .append("##param_generate_place##\r\n")
                                       .append("\r\n")
                                       .append("    DAOResult rs = dao.insert(\"##sql_config_name##\", params.getDAOParam());\r\n")
                                       .append("    if (!rs.isSuccess()) {\r\n")
                                       .append("      log.error(\"##function_decription##，发生错误：：\" + rs.getError());\r\n")
                                       .append("      throw new Exception(\"##function_decription##，发生错误：\" + rs.getError());\r\n")
                                       .append("    }\r\n")
                                       .append("  }\r\n")
                                       .toString();

  /**
   * Follows the same pattern with dao.select and returns the first DataSet of the result (index 0)
   * on success.
   */
  private String daoImplQueryStr = new StringBuffer()
                                      .append("/**\r\n")
                                      .append("   * ##function_decription##\r\n")
                                      .append("   * \r\n")
                                      .append("##comment_generate_place##")
                                      .append("   *\r\n")
                                      .append("   * @throws Exception\r\n")
                                      .append("   */\r\n")
                                      .append("  public DataSet ##function_name##(##param_name##) throws Exception {\r\n")
                                      .append("    DAOParamGenerator params = new DAOParamGenerator();\r\n")
                                      .append("##param_generate_place##\r\n")
                                      .append("\r\n")
                                      .append("    DAOResult rs = dao.select(\"##sql_config_name##\", params.getDAOParam());\r\n")
                                      .append("    if (!rs.isSuccess()) {\r\n")
                                      .append("      log.error(\"##function_decription##，发生错误：：\" + rs.getError());\r\n")
                                      .append("      throw new Exception(\"##function_decription##，发生错误：\" + rs.getError());\r\n")
                                      .append("    } else {\r\n")
                                      .append("      return rs.toDataSet(0);\r\n")
                                      .append("    }\r\n")
                                      .append("  }\r\n")
                                      .toString();

  /**
   * Calls dao.delete; this body ends without a line break because it is the last member placed
   * before the class's closing brace.
   */
  private String daoImplDeleteStr = new StringBuffer()
                                       .append("/**\r\n")
                                       .append("   * ##function_decription##\r\n")
                                       .append("   * \r\n")
                                       .append("##comment_generate_place##")
                                       .append("   *\r\n")
                                       .append("   * @throws Exception\r\n")
                                       .append("   */\r\n")
                                       .append("  public void ##function_name##(##param_name##) throws Exception {\r\n")
                                       .append("    DAOParamGenerator params = new DAOParamGenerator();\r\n")
                                       .append("##param_generate_place##\r\n")
                                       .append("\r\n")
                                       .append("    DAOResult rs = dao.delete(\"##sql_config_name##\", params.getDAOParam());\r\n")
                                       .append("    if (!rs.isSuccess()) {\r\n")
                                       .append("      log.error(\"##function_decription##，发生错误：：\" + rs.getError());\r\n")
                                       .append("      throw new Exception(\"##function_decription##，发生错误：\" + rs.getError());\r\n")
                                       .append("    }\r\n")
                                       .append("  }")
                                       .toString();










  /**
   * Only stores the five settings without checking them; no database access happens until
   * generateFile.
   */
  public GenerateUtil(String filePath,
                      DBInfoVO dbInfoVO,
                      JavaFileVO javaInfoVO,
                      ConfigInfoVO configInfoVO,
                      DAOInfoVO daoInfoVO) {
    this.dbInfoVO = dbInfoVO;
    this.filePath = filePath;
    this.javaInfoVO = javaInfoVO;
    this.configInfoVO = configInfoVO;
    this.daoInfoVO = daoInfoVO;
  }

  /**
   * Loads the metadata, then writes the value class, the config file and the two DAO files in that
   * order. Any exception, from the database or from writing, is caught and printed, so the method
   * returns normally even when some or all of the files were not written.
   */
  public void generateFile() throws Exception {
    String packageName = javaInfoVO.getPackageName();
    String className = javaInfoVO.getClassName();
    String fileName = className + ".java";
    String extendsClass = javaInfoVO.getExtendsClass();
    String implementsInterface = javaInfoVO.getImplementsInterface();
    String tableName = dbInfoVO.getTableName();
    String configFileName = configInfoVO.getConfigFileName();

    // Both lists must be filled before any generate* call because every generator reads them. They
    // are never cleared here, so a second generateFile on the same instance would add each column
    // again.
    try {
      //查询所有字段
      setAllFields();

      //查询所有主键字段
      setAllPrimaryKey();

      // The value class is written to one path in five pieces: package, class header, fields,
      // accessors, closing brace. The first call omits the trailing true argument that the four
      // later calls pass.
      FileUtil.writeFile(filePath + fileName, generatePackages(packageName));
      FileUtil.writeFile(filePath + fileName, generateClassStart(className, extendsClass, implementsInterface), true);
      FileUtil.writeFile(filePath + fileName, generateFieldsAndComments(), true);
      FileUtil.writeFile(filePath + fileName, generateGettersAndSetters(), true);
      FileUtil.writeFile(filePath + fileName, generateClassEnd(className), true);

      // The config file receives three TASK blocks, insert then select then delete, each made from
      // the sqlConfig template.
      FileUtil.writeFile(filePath + configFileName, generateInsertConfig(tableName));
      FileUtil.writeFile(filePath + configFileName, generateSelectConfig(tableName), true);
      FileUtil.writeFile(filePath + configFileName, generateDeleteConfig(tableName), true);

      // Both DAO files go into filePath itself, although the implementation declares the ".impl"
      // subpackage; for example, the interface "IKbDAO" yields "KbDAOImpl.java" next to
      // "IKbDAO.java".
      FileUtil.writeFile(filePath + daoInfoVO.getIdaoImplName() + ".java", generateDAOImplClass());
      FileUtil.writeFile(filePath + daoInfoVO.getIdaoName() + ".java", generateDAOIntf());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 执行SQL查询结果，并设置到Field这个VO中
   */
  private void executeSqlToSetValues(String sql, String tableName, Fields fields) throws Exception {
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet results = null;
    // Each call opens its own connection, so loading the columns and loading the key connect
    // separately.
    String dbUrl = dbInfoVO.getDbUrl();
    Field field = null;
    try {
      // Loading the driver class lets DriverManager find a driver for the Oracle URL on the next
      // line.
      Class.forName(driverName).newInstance();
      con = DriverManager.getConnection(dbUrl);
      // The single ? in both queries is bound to the table name, and the queries compare with
      // upper() on both sides, so the letter case of the configured name does not matter.
      stmt = con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      //表名作为绑定参数传入
      stmt.setString(1, tableName);
      results = stmt.executeQuery();

      // Each row becomes one Field appended to the given list in result order. Neither query has
      // an ORDER BY, so that order is whatever the database returns, and every generator then
      // follows it.
      while (results.next()) {
        field = new Field();
        // Column names are lowercased here, which fixes the spelling of the generated fields,
        // accessors, SQL columns and map keys.
        field.setField(results.getString("column_name").toLowerCase());
        field.setComment(results.getString("comments"));
        field.setType(results.getString("data_type"));
        //将Field对象放入fields数组中
        fields.addField(field);
      }
    } catch (Exception e) {
      // Rethrown so that the caller sees the original exception while finally still releases the
      // JDBC objects.
      throw e;
    } finally {
      // Resources are closed in reverse order of opening, and each is null-checked because a
      // failure can occur before it was assigned.
      if (results != null) {
        results.close();
      }
      if (stmt != null) {
        stmt.close();
      }
      if (con != null) {
        con.close();
      }
    }
  }

  /**
   * 检索字段值
   */
  private void setAllFields() throws Exception {
    String tableName = dbInfoVO.getTableName();
    // Joins column comments with column types for the table. The nested REPLACE turns line feeds
    // and carriage returns inside a comment into spaces, so that each comment fits on one line of
    // generated code; for example, a comment "a", newline, "b" becomes "a b".
    String columnSql = "SELECT t.column_name, " +
                       "REPLACE(REPLACE(REPLACE(t.comments, chr(10), ' '), chr(13), ' '), chr(10) || chr(13), ' ' ) AS comments, " +
                       "y.data_type " +
                       "FROM user_col_comments t, user_tab_columns y " +
                       "WHERE y.table_name = t.table_name AND y.column_name = t.column_name AND " +
                       "upper(t.table_name) = upper(?)";

    // Fills the shared fields list that feeds the value class, the insert SQL and its parameters,
    // and the select column list.
    executeSqlToSetValues(columnSql, tableName, fields);
  }

  /**
   * 检索主键
   */
  private void setAllPrimaryKey() throws Exception {
    String tableName = dbInfoVO.getTableName();
    // Selects the columns of the table's primary-key constraint (type 'P'). The constant comments
    // and data_type columns give these rows the same shape that the shared row mapping reads.
    String pkSql = "SELECT d.column_name, '' AS comments, '' AS data_type " +
                   "FROM user_cons_columns d, user_constraints m " +
                   " WHERE m.constraint_name = d.constraint_name AND m.constraint_type = 'P'  AND " +
                   "upper(m.table_name) = upper(?)";

    // primarykeyFields drives the WHERE clauses of the select and delete SQL and the parameters of
    // the generated query and delete methods.
    executeSqlToSetValues(pkSql, tableName, primarykeyFields);
  }

  /**
   * 生成带注释的Fields
   * @return String
   */
  private String generateFieldsAndComments() {
    StringBuffer buf = new StringBuffer(getComment("     变量定义部分     "));
    try {
      String comments = null;
      String columnName = null;
      Field field = null;

      for (int i = 0; i < fields.getFieldCount(); i++) {
        field = fields.getField(i);
        comments = field.getComment();

        if (!StringUtil.isNullString(comments)) {
          buf.append("  /*" + comments + "*/\r\n");
        }

        columnName = field.getField();
        buf.append("  private String " + columnName + ";");
        buf.append("\r\n\r\n");
      }
      return buf.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * 生成插入配置
   * @return String
   */
  private String generateInsertConfig(String tableName) {
    String result = "";
    // The SQL is filled in first, then the other tokens. replaceAll replaces every occurrence, so
    // both ##task_name## slots, for the task and for its SQL, receive the same value; task name
    // "kb_content" gives "insertKb_contentDAO".
    result = sqlConfig.replaceAll("##sql##", generateInsertSql(tableName));
    result = result.replaceAll("##db_name##", configInfoVO.getDbName());
    result = result.replaceAll("##task_name##", "insert" + firstCharToUpper(configInfoVO.getTaskName()) + "DAO");
    result = result.replaceAll("##config_description##", "插入" + configInfoVO.getDesciption());
    result = result.replaceAll("##task_type##", "insert");
    // Insert and delete tasks use SQL type "update", while select uses "query".
    result = result.replaceAll("##sql_type##", "update");
    return result;
  }

  /**
   * 生成查询配置
   * @return String
   */
  private String generateSelectConfig(String tableName) {
    String result = "";
    // The "query" prefix must match what replaceOthers builds as the config name for the generated
    // query method, since that method calls dao.select with it.
    result = sqlConfig.replaceAll("##sql##", generateSelectSql(tableName));
    result = result.replaceAll("##db_name##", configInfoVO.getDbName());
    result = result.replaceAll("##task_name##", "query" + firstCharToUpper(configInfoVO.getTaskName()) + "DAO");
    result = result.replaceAll("##config_description##", "查询" + configInfoVO.getDesciption());
    result = result.replaceAll("##task_type##", "select");
    result = result.replaceAll("##sql_type##", "query");
    return result;
  }

  /**
   * 生成删除配置
   * @return String
   */
  private String generateDeleteConfig(String tableName) {
    String result = "";
    // The "delete" prefix matches the config name that the generated delete method passes to
    // dao.delete.
    result = sqlConfig.replaceAll("##sql##", generateDeleteSql(tableName));
    result = result.replaceAll("##db_name##", configInfoVO.getDbName());
    result = result.replaceAll("##task_name##", "delete" + firstCharToUpper(configInfoVO.getTaskName()) + "DAO");
    result = result.replaceAll("##config_description##", "删除" + configInfoVO.getDesciption());
    result = result.replaceAll("##task_type##", "delete");
    result = result.replaceAll("##sql_type##", "update");
    return result;
  }

  /**
   * 生成DAO接口
   * @return String
   */
  private String generateDAOIntf() {
    String result = "";
    String packageName = daoInfoVO.getPackageName();
    String idaoName = daoInfoVO.getIdaoName();

    //设置包名、接口名
    result = daoIntfStr.replaceAll("##package_name##", packageName);
    result = result.replaceAll("##dao_intf_name##", idaoName);

    // Order matters here. Both insert variants are placed first, then replaceOthers turns every
    // remaining name and description token into the insert form; only afterwards is the query
    // template added and renamed, and likewise the delete template. Adding a later method before
    // the preceding replaceOthers would give it the earlier operation's name. The two insert
    // methods get one name, such as insertKb_content, and overload by parameter type (Map or value
    // class).
    result = result.replaceAll("##insert_function_map##", genDAOImplInsertWithMap(false));
    result = result.replaceAll("##insert_function_vo##", genDAOImplInsertWithVO(false));
    // false, because interface templates carry no ##sql_config_name## token.
    result = replaceOthers(result, "保存", "insert", false);

    result = result.replaceAll("##query_function##", genDAOImplQueryOrDelete(daoIntfQueryStr));
    result = replaceOthers(result, "查询", "query", false);

    result = result.replaceAll("##delete_function##", genDAOImplQueryOrDelete(daoIntfDeleteStr));
    result = replaceOthers(result, "删除", "delete", false);

    return result;
  }

  /**
   * 生成DAO实现类
   *
   * @return String
   */
  private String generateDAOImplClass() {
    String result = "";
    String packageName = daoInfoVO.getPackageName();
    String idaoName = daoInfoVO.getIdaoName();
    String daoImplName = daoInfoVO.getIdaoImplName();

    //设置包名、类名
    result = daoImplStr.replaceAll("##package_name##", packageName + ".impl");
    result = result.replaceAll("##dao_impl_name##", daoImplName);
    result = result.replaceAll("##interface_dao_name##", packageName + "." + idaoName);

    result = result.replaceAll("##insert_function_map##", genDAOImplInsertWithMap(true));
    result = result.replaceAll("##insert_function_vo##", genDAOImplInsertWithVO(true));
    // true, so that each method also receives its config task name, with the same ordering as in
    // the interface.
    result = replaceOthers(result, "保存", "insert", true);

    result = result.replaceAll("##query_function##", genDAOImplQueryOrDelete(daoImplQueryStr));
    result = replaceOthers(result, "查询", "query", true);

    result = result.replaceAll("##delete_function##", genDAOImplQueryOrDelete(daoImplDeleteStr));
    result = replaceOthers(result, "删除", "delete", true);

    return result;
  }

  /**
   * 替换DAO方法的描述、方法名及SQL配置名
   *
   * @param repaceStr String
   * @param desc String
   * @param isClass boolean
   * @return String
   */
  private String replaceOthers(String repaceStr, String desc, String operate, boolean isClass) {
    // Fills whichever tokens remain in the text at this point. With task name "kb_content" and
    // operation "query", the method becomes queryKb_content, and in a class its config name
    // becomes queryKb_contentDAO, the same name generateSelectConfig gives the task.
    if (isClass) {
      repaceStr = repaceStr.replaceAll("##sql_config_name##", operate + firstCharToUpper(configInfoVO.getTaskName()) + "DAO");
    }

    repaceStr = repaceStr.replaceAll("##function_decription##", desc + configInfoVO.getDesciption());
    repaceStr = repaceStr.replaceAll("##function_name##", operate + firstCharToUpper(configInfoVO.getTaskName()));
    return repaceStr;
  }

  /**
   * 生成插入方法，传递参数为K/V型
   *
   * @param isClass boolean
   * @return String
   */
  private String genDAOImplInsertWithMap(boolean isClass) {
    String result = "";

    // isClass picks the implementation template, which also gets the parameter code, or the
    // interface template, which is a declaration only; both receive the same @param block listing
    // every column as a map key.
    if (isClass) {
      // The name paramMap must match the paramMap.get calls emitted by
      // genDAOImplInsertParamWithMap.
      result = daoImplInsertStr.replaceAll("##param_name##", "Map paramMap");
      result = result.replaceAll("##param_generate_place##", genDAOImplInsertParamWithMap());
    } else {
      result = daoIntfInsertStr.replaceAll("##param_name##", "Map paramMap");
    }

    result = result.replaceAll("##comment_generate_place##", genDAOImplCommentWithMap());
    return result;
  }

  /**
   * 生成插入方法，传递参数为VO
   *
   * @param isClass boolean
   * @return String
   */
  private String genDAOImplInsertWithVO(boolean isClass) {
    String result = "";
    String className = javaInfoVO.getClassName();

    // The parameter is the qualified value class, named after its class with a lowercase first
    // character (class KbVO gives kbVO); genDAOImplInsertParamWithVO uses the same name to call
    // the getters.
    if (isClass) {
      result = daoImplInsertStr.replaceAll("##param_name##", javaInfoVO.getPackageName() + "." + className + " " + firstCharToLower(className));
      result = result.replaceAll("##param_generate_place##", genDAOImplInsertParamWithVO());
    } else {
      result = daoIntfInsertStr.replaceAll("##param_name##", javaInfoVO.getPackageName() + "." + className + " " + firstCharToLower(className));
    }

    result = result.replaceAll("##comment_generate_place##", genDAOImplCommentWithVO());
    return result;
  }

  /**
   * 生成查询或删除方法
   *
   * @param temp String
   * @return String
   */
  private String genDAOImplQueryOrDelete(String temp) {
    String result = "";
    // Fills the parameter list, the @param lines and the parameter code from the primary key.
    // Interface templates have no ##param_generate_place##, so the third replacement changes
    // nothing there, and the name tokens are left for replaceOthers.
    result = temp.replaceAll("##param_name##", getQueryOrDeleteParam());
    result = result.replaceAll("##comment_generate_place##", getQueryOrDeleteComment());
    result = result.replaceAll("##param_generate_place##", getQueryOrDeleteSQLParam());
    return result;
  }

  /**
   * 生成查询或删除方法参数
   *
   * @return String
   */
  private String getQueryOrDeleteParam() {
    StringBuffer buffer = new StringBuffer();
    Field field = null;

    // One String parameter per key column, comma-separated in key order; keys kb_id and ver give
    // "String kb_id, String ver". With no key the list is empty and the generated methods take no
    // arguments.
    for (int i = 0; i < primarykeyFields.getFieldCount(); i++) {
      field = primarykeyFields.getField(i);
      buffer.append("String " + field.getField());

      if (i != primarykeyFields.getFieldCount() - 1) {
        buffer.append(", ");
      }
    }
    return buffer.toString();
  }

  /**
   * 生成查询或删除注释
   *
   * @return String
   */
  private String getQueryOrDeleteComment() {
    StringBuffer buffer = new StringBuffer();
    Field field = null;

    // One @param line per key column, followed by that column's comment when it has one.
    for (int i = 0; i < primarykeyFields.getFieldCount(); i++) {
      field = primarykeyFields.getField(i);
      buffer.append("   * @param ");
      buffer.append(field.getField() + "  ");

      if (!StringUtil.isNullString(field.getComment())) {
        buffer.append(field.getComment());
      }

      buffer.append("\r\n");
    }
    return buffer.toString();
  }

  /**
   * 生成查询或删除SQL参数
   *
   * @return String
   */
  private String getQueryOrDeleteSQLParam() {
    StringBuffer buffer = new StringBuffer();
    Field field = null;

    // Emits one addFirstSqlParam per key column, walking primarykeyFields from index 0 just as the
    // WHERE builders do. This keeps the generated calls in the same order as the t.column = ?
    // terms.
    for (int i = 0; i < primarykeyFields.getFieldCount(); i++) {
      field = primarykeyFields.getField(i);

      if (!StringUtil.isNullString(field.getComment())) {
        buffer.append("    /* " + field.getComment() + " */\r\n");
      }

      buffer.append("    params.addFirstSqlParam(" + field.getField() + ");\r\n");
    }
    return buffer.toString();
  }

  /**
   * 生成插入语句的参数，并设置到SQL查询参数中，使用Map作为参数
   *
   * @return String
   */
  private String genDAOImplInsertParamWithMap() {
    StringBuffer buffer = new StringBuffer();
    int fieldsLength = fields.getFieldCount();
    Field field = null;

    // One parameter per column, read from paramMap by the lowercased column name, in the same
    // order as the column list and placeholders built by generateInsertSql.
    for (int i = 0; i < fieldsLength; i++) {
      field = fields.getField(i);

      if (!StringUtil.isNullString(field.getComment())) {
        buffer.append("    /* " + field.getComment() + " */\r\n");
      }

      buffer.append("    params.addFirstSqlParam(paramMap.get(\""+ field.getField() +"\"));\r\n");
    }

    return buffer.toString();
  }

  /**
   * 生成插入语句的参数，并设置到SQL查询参数中，使用VO作为参数
   *
   * @return String
   */
  private String genDAOImplInsertParamWithVO() {
    StringBuffer buffer = new StringBuffer();
    int fieldsLength = fields.getFieldCount();
    Field field = null;
    String voName = firstCharToLower(javaInfoVO.getClassName());

    for (int i = 0; i < fieldsLength; i++) {
      field = fields.getField(i);

      if (!StringUtil.isNullString(field.getComment())) {
        buffer.append("    /* " + field.getComment() + " */\r\n");
      }

      // Calls the getter generated for the column. firstCharToUpper matches the capitalisation
      // used by generateOneGetter, so kb_id gives kbVO.getKb_id().
      buffer.append("    params.addFirstSqlParam("+voName+".get"+ firstCharToUpper(field.getField()) +"());\r\n");
    }

    return buffer.toString();
  }

  /**
   * 生成Map参数的注释
   *
   * @return String
   */
  private String genDAOImplCommentWithMap() {
    StringBuffer buffer = new StringBuffer();
    int fieldsLength = fields.getFieldCount();
    Field field = null;
    // Documents paramMap as a small table with one row per column: the type String, the key, and
    // the comment if there is one.
    buffer.append("   * @param paramMap 参数的结构如下：\r\n");
    buffer.append("   *      类型        变量名           含义\r\n");

    for (int i = 0; i < fieldsLength; i++) {
      field = fields.getField(i);
      buffer.append("   *     String        " + field.getField());

      if (!StringUtil.isNullString(field.getComment())) {
        buffer.append("          " + field.getComment());
      }

      buffer.append("\r\n");
    }
    return buffer.toString();
  }

  /**
   * 生成VO参数的注释
   *
   * @return String
   */
  private String genDAOImplCommentWithVO() {
    StringBuffer buffer = new StringBuffer();
    // A single @param line naming the VO parameter, followed by the configured description and
    // "VO".
    buffer.append("   * @param " + firstCharToLower(javaInfoVO.getClassName()) + " " + configInfoVO.getDesciption() + "VO\r\n");
    return buffer.toString();
  }

  /**
   * 生成插入SQL
   * @param tableName String
   * @return String
   */
  private String generateInsertSql(String tableName) {
    // The table name is written as configured. The statement lists every column, then the same
    // number of placeholders in the same order, and DATE columns wrap their placeholder in
    // to_date. Columns kb_id (VARCHAR2) and created (DATE) give "(kb_id, created)" and "(?,
    // to_date(?, 'yyyy-mm-dd'))".
    StringBuffer buffer = new StringBuffer("INSERT INTO " + tableName + "\r\n");
    int fieldsLength = fields.getFieldCount();
    Field field = null;

    buffer.append("               (");

    for (int i = 0; i < fieldsLength; i++) {
      field = fields.getField(i);
      buffer.append(field.getField());

      if (i != fieldsLength - 1) {
        buffer.append(", ");
      }
    }

    buffer.append(")\r\n");
    buffer.append("             VALUES\r\n");
    buffer.append("               (");

    for (int i = 0; i < fieldsLength; i++) {
      field = fields.getField(i);
      buffer.append(getFormatStr("?", field.getType()));

      if (i != fieldsLength - 1) {
        buffer.append(", ");
      }
    }

    buffer.append(")");
    return buffer.toString();
  }

  /**
   * 生成查询SQL，对时间格式的使用to_char进行处理
   *
   * @param tableName String
   * @return String
   */
  private String generateSelectSql(String tableName) {
    StringBuffer buffer = new StringBuffer("SELECT ");
    int fieldsLength = fields.getFieldCount();
    Field field = null;
    String tempField = null;

    for (int i = 0; i < fieldsLength; i++) {
      field = fields.getField(i);
      // DATE columns are read through to_char, so they come back as 'yyyy-mm-dd' strings, in the
      // same format that insert parses and suited to the all-String value class.
      tempField = getReverseFormatStr("t." + field.getField(), field.getType());

      // The first column follows SELECT directly, middle columns are indented with a comma, and
      // the last is indented without one, each on its own line.
      if (i == 0) {
        buffer.append(tempField + ",");
      } else if (i != fieldsLength - 1) {
        buffer.append("                    " + tempField + ",");
      } else {
        buffer.append("                    " + tempField);
      }

      buffer.append("\r\n");
    }

    buffer.append("               FROM " + tableName + " t\r\n");
    buffer.append("              WHERE ");

    int primaryKeyLength = primarykeyFields.getFieldCount();

    // With no primary key the condition is 1 = 1, which matches every row. Otherwise the key terms
    // are joined with AND on new lines, such as "t.kb_id = ?" then "AND t.ver = ?", with no line
    // break after the last term.
    if (primaryKeyLength == 0) {
      buffer.append("1 = 1\r\n");
    } else {
      for (int i = 0; i < primaryKeyLength; i++) {
        field = primarykeyFields.getField(i);

        if (i == 0) {
          buffer.append("t." + field.getField() + " = " + "?");
        } else {
          buffer.append("                AND t." + field.getField() + " = " + "?");
        }

        if (i != primaryKeyLength - 1) {
          buffer.append("\r\n");
        }
      }
    }

    return buffer.toString();
  }

  /**
   * 判断输入类型，如果是日期类型通过to_date进行处理
   *
   * @param str String
   * @param type String
   * @return String
   */
  private String getFormatStr(String str, String type) {
    // equalsIgnoreCase returns false for a null type, so such columns pass through unchanged, as
    // does every type other than DATE. The pattern must stay the same as in getReverseFormatStr,
    // so that a value read by select can be written back by insert.
    if ("DATE".equalsIgnoreCase(type)) {
      return "to_date(" + str + ", 'yyyy-mm-dd')";
    } else {
      return str;
    }
  }

  /**
   * 判断输出类型，如果是日期类型通过to_char进行处理
   *
   * @param str String
   * @param type String
   * @return String
   */
  private String getReverseFormatStr(String str, String type) {
    if ("DATE".equalsIgnoreCase(type)) {
      return "to_char(" + str + ", 'yyyy-mm-dd')";
    } else {
      return str;
    }
  }

  /**
   * 生成删除SQL
   * @return String
   */
  private String generateDeleteSql(String tableName) {
    // The alias t is needed because the WHERE terms use t.column. With no key the condition is 1 =
    // 1, so the generated delete removes every row in the table.
    StringBuffer buffer = new StringBuffer("DELETE FROM " + tableName + " t\r\n");
    buffer.append("              WHERE ");
    Field field = null;
    int primaryKeyLength = primarykeyFields.getFieldCount();

    if (primaryKeyLength == 0) {
      buffer.append("1 = 1\r\n");
    } else {
      for (int i = 0; i < primaryKeyLength; i++) {
        field = primarykeyFields.getField(i);

        if (i == 0) {
          buffer.append("t." + field.getField() + " = " + "?");
        } else {
          buffer.append("                AND t." + field.getField() + " = " + "?");
        }

        if (i != primaryKeyLength - 1) {
          buffer.append("\r\n");
        }
      }
    }
    return buffer.toString();
  }

  /**
   * 首字母大写
   *
   * @param name String
   * @return String
   */
  private String firstCharToUpper(String name) {
    // Uppercases only the first character, so "kb_content" becomes "Kb_content". An empty string
    // throws StringIndexOutOfBoundsException and null throws NullPointerException.
    return name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
  }

  /**
   * 首字母小写
   *
   * @param name String
   * @return String
   */
  private String firstCharToLower(String name) {
    // Lowercases only the first character, so "KbVO" becomes "kbVO"; the empty and null cases
    // behave as in firstCharToUpper.
    return name.substring(0, 1).toLowerCase() + name.substring(1, name.length());
  }

  /**
   * 生成Java类的开始部分。
   *
   * @param className String 类名
   * @param extendsClass String 父类
   * @param implementsInterface String 实现的接口
   * @return String
   */
  private String generateClassStart(String className, String extendsClass, String implementsInterface) {
    // The extends and implements clauses are added only when StringUtil.isNullString rejects
    // neither value; the method always ends with the opening brace.
    StringBuffer buffer = new StringBuffer("public class " + className);

    if (!StringUtil.isNullString(extendsClass)) {
      buffer.append(" extends " + extendsClass);
    }

    if (!StringUtil.isNullString(implementsInterface)) {
      buffer.append(" implements " + implementsInterface);
    }

    buffer.append(" {\r\n");
    return buffer.toString();
  }

  /**
   * 生成package
   * @param packageName String
   * @return String
   */
  private String generatePackages(String packageName) {
    // The trailing blank lines separate the package line from the class header written next.
    return "package " + packageName + "; \r\n\r\n\r\n";
  }

  /**
   * 生成Java类的结束部分
   * @param className String 类名
   * @return String
   */
  private String generateClassEnd(String className) {
    // Closes the class opened by generateClassStart, after the accessors.
    return "}";
  }

  /**
   * 生成getter、setter
   * @return String
   */
  private String generateGettersAndSetters() {
    // Emits a setter and then a getter for each column whose name StringUtil.isNullString accepts,
    // in list order.
    StringBuffer buf = new StringBuffer(getComment("getter、setter定义部分"));
    Field field = null;

    for (int i = 0; i < fields.getFieldCount(); i++) {
      field = fields.getField(i);

      if (!StringUtil.isNullString(field.getField())) {
        buf.append(generateOneSetter(field.getField()));
        buf.append(generateOneGetter(field.getField()));
      }
    }
    return buf.toString();
  }

  /**
   * Builds the three-line banner that heads the fields section and the accessors section of the
   * value class.
   */
  private String getComment(String comment) {
    StringBuffer buf = new StringBuffer("  /*=========================================*/\r\n");
    buf.append("  /*         " + comment + "          */\r\n");
    buf.append("  /*=========================================*/\r\n\r\n");
    return buf.toString();
  }

  /**
   * 生成Setter
   * @param  field String
   * @return String
   */
  private String generateOneSetter(String field) {
    // Capitalises only the first character and keeps the rest, so kb_id gives setKb_id(String
    // kb_id), which assigns this.kb_id.
    String firstChar = field.substring(0, 1).toUpperCase();
    String functionName = "set" + firstChar + field.substring(1);

    return "  public void " + functionName + "(String " +
           field + ")" + " {" + "\r\n" + "    this." +
           field + "=" + field + ";\r\n  }\r\n\r\n";
  }

  /**
   * 生成Getter
   * @param field String
   * @return String
   */
  private String generateOneGetter(String field) {
    // Uses the same naming as the setter, giving getKb_id(); the VO insert code relies on this
    // exact spelling.
    String firstChar = field.substring(0, 1).toUpperCase();
    String functionName = "get" + firstChar + field.substring(1);

    return "  public String " + functionName +
           "()" + " {" + "\r\n" + "    return " +
           field + ";\r\n  }\r\n\r\n";
  }

  /**
   * 数据库信息
   *
   */
  private static class DBInfoVO {
    //数据库连接地址及需要映射的表名
    private String dbUrl;
    /**
     * Used as the bind value in the metadata queries, where it is matched ignoring case, and
     * written unchanged into the generated SQL.
     */
    private String tableName;

    public String getDbUrl() {
      return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
      this.dbUrl = dbUrl;
    }

    public String getTableName() {
      return tableName;
    }

    public void setTableName(String tableName) {
      this.tableName = tableName;
    }

    public DBInfoVO(String dbUrl, String tableName) {
      this.dbUrl = dbUrl;
      this.tableName = tableName;
    }
  }

  /**
   * className also names the output .java file and, with its first character lowercased, the VO
   * parameter of the insert method.
   */
  private static class JavaFileVO {
    //对应生成文件的包及类名
    private String packageName;
    private String className;

    /**
     * Both may be empty, in which case generateClassStart leaves the matching clause out.
     */
    private String extendsClass;         //继承的类名
    private String implementsInterface;  //实现的接口

    public String getExtendsClass() {
      return extendsClass;
    }

    public void setExtendsClass(String extendsClass) {
      this.extendsClass = extendsClass;
    }

    public String getClassName() {
      return className;
    }

    public void setClassName(String className) {
      this.className = className;
    }

    public String getImplementsInterface() {
      return implementsInterface;
    }

    public void setImplementsInterface(String implementsInterface) {
      this.implementsInterface = implementsInterface;
    }

    public String getPackageName() {
      return packageName;
    }

    public void setPackageName(String packageName) {
      this.packageName = packageName;
    }

    public JavaFileVO(String packageName,
                      String className,
                      String extendsClass,
                      String implementsInterface) {
      this.packageName = packageName;
      this.className = className;
      this.extendsClass = extendsClass;
      this.implementsInterface = implementsInterface;
    }
  }

  private static class ConfigInfoVO {
    //对应生成SQL配置文件对应相关信息
    private String configFileName;
    private String dbName;
    /**
     * Must be non-empty because firstCharToUpper takes its first character; it becomes, for
     * example, the Kb_content part of every method and task name.
     */
    private String taskName;
    /**
     * Prefixed with the operation word in every generated description and task description.
     */
    private String desciption;

    public String getConfigFileName() {
      return configFileName;
    }

    public void setConfigFileName(String configFileName) {
      this.configFileName = configFileName;
    }

    public String getDbName() {
      return dbName;
    }

    public void setDbName(String dbName) {
      this.dbName = dbName;
    }

    public String getDesciption() {
      return desciption;
    }

    public void setDesciption(String desciption) {
      this.desciption = desciption;
    }

    public String getTaskName() {
      return taskName;
    }

    public void setTaskName(String taskName) {
      this.taskName = taskName;
    }

    public ConfigInfoVO(String configFileName,
                        String dbName,
                        String taskName,
                        String desciption)
    {
      this.configFileName = configFileName;
      this.dbName = dbName;
      this.taskName = taskName;
      this.desciption = desciption;
    }
  }

  /**
   * 字段值对应的VO
   */
  private static class Field {
    //数据库表的字段名
    private String field;
    //字段对应注释
    private String comment;
    //字段对应数据类型
    private String type;

    /**
     * Values are as read by executeSqlToSetValues: the name is lowercased, the comment has its
     * line breaks flattened, and the type is as the dictionary reports it, with only "DATE"
     * changing the generated SQL.
     */
    public String getComment() {
      return comment;
    }

    public void setComment(String comment) {
      this.comment = comment;
    }

    public String getField() {
      return field;
    }

    public void setField(String field) {
      this.field = field;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }
  }

  /**
   * DAO配置信息
   */
  private static class DAOInfoVO {
    private String packageName;
    private String idaoName;
    private String idaoImplName;

    /**
     * 构造函数
     *
     * @param packageName String 包名
     * @param idaoName String DAO接口名称
     */
    public DAOInfoVO(String packageName, String idaoName) {
      this.packageName = packageName;
      this.idaoName = idaoName;
      // Drops the first character of the interface name and appends "Impl", so "IKbDAO" becomes
      // "KbDAOImpl". An empty name throws StringIndexOutOfBoundsException and null throws
      // NullPointerException.
      this.idaoImplName = idaoName.substring(1, idaoName.length()) + "Impl";
    }

    public String getIdaoName() {
      return idaoName;
    }

    public void setIdaoName(String idaoName) {
      this.idaoName = idaoName;
    }

    public String getPackageName() {
      return packageName;
    }

    public void setPackageName(String packageName) {
      this.packageName = packageName;
    }

    public String getIdaoImplName() {
      return idaoImplName;
    }

    public void setIdaoImplName(String idaoImplName) {
      this.idaoImplName = idaoImplName;
    }
  }

  /**
   * Field对象的容器，可以看成是Field对象数组
   */
  private static class Fields {
    /**
     * The list keeps insertion order, which every generator relies on to keep columns,
     * placeholders and parameters aligned; entries are cast back to Field on reading.
     */
    private ArrayList fieldsList = new ArrayList();

    public Fields() {}

    public void addField(Field field) throws IndexOutOfBoundsException {
      fieldsList.add(field);
    }

    public void addField(int index, Field field) throws IndexOutOfBoundsException {
      fieldsList.add(index, field);
    }

    public void clearFields() {
      fieldsList.clear();
    }

    public Field getField(int index) throws IndexOutOfBoundsException {
      if (index >= 0 && index <= fieldsList.size()) {
        return (Field) fieldsList.get(index);
      } else {
        throw new IndexOutOfBoundsException();
      }
    }

    /**
     * Returns a new array filled from the list, so changing the array does not change the list,
     * though both refer to the same Field objects.
     */
    public Field[] getField() {
      int size = fieldsList.size();
      Field[] mArray = new Field[size];

      for (int index = 0; index < size; index++) {
        mArray[index] = (Field) fieldsList.get(index);
      }
      return mArray;
    }

    public int getFieldCount() {
      return fieldsList.size();
    }

    public boolean removeField(Field field) {
      return fieldsList.remove(field);
    }

    public void setField(int index, Field field) throws IndexOutOfBoundsException {
      if (index >= 0 && index <= fieldsList.size()) {
        fieldsList.set(index, field);
      } else {
        throw new IndexOutOfBoundsException();
      }
    }

    /**
     * Replaces the whole content with the array's elements in array order.
     */
    public void setField(Field[] fieldArray) {
      fieldsList.clear();

      for (int i = 0; i < fieldArray.length; i++) {
        fieldsList.add(fieldArray[i]);
      }
    }
  }

  /**
   * Builds one configuration, runs generateFile, and prints how much the used heap grew. The
   * figure is only an estimate, because garbage collection between the two readings changes it.
   */
  public static void main(String[] args) throws Exception {
    Runtime rt = Runtime.getRuntime();
    // Used heap before generation, in bytes: total minus free.
    long startMem = rt.totalMemory() - rt.freeMemory();

    //数据库信息
    GenerateUtil.DBInfoVO dbInfoVO =
        new GenerateUtil.DBInfoVO("jdbc:oracle:thin:db_user/db_password@192.168.70.7:1521:lssy", "KB_CONTENT");

    //生成的JAVA对应信息
    GenerateUtil.JavaFileVO javaInfoVO =
        new GenerateUtil.JavaFileVO("test.vo", "kb_contentVO", "", "java.io.Serializable");

    //生成的配置文件对应信息
    GenerateUtil.ConfigInfoVO configInfoVO =
        new GenerateUtil.ConfigInfoVO("test.xml", "lssydb", "kb_content", "知识");

    //DAO对应信息
    GenerateUtil.DAOInfoVO daoInfoVO =
        new GenerateUtil.DAOInfoVO("test.dao", "Ikb_contentDAO");

    // 生成的文件存储路径
    GenerateUtil test = new GenerateUtil("c:/test/", dbInfoVO, javaInfoVO, configInfoVO, daoInfoVO);
    test.generateFile();

    long endMem = rt.totalMemory() - rt.freeMemory();
    // Divides by 1024 times 1024 in float to turn bytes into MB; 3145728 bytes prints 3.0.
    System.out.println("共消耗内存: " + (((float) endMem - startMem) / (1024.0f * 1024.0f)) + " MB.");
  }

}
