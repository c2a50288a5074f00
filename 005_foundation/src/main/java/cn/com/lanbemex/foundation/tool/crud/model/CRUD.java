/*
 * Builds a CRUD definition for one table from a crud XML node whose text holds field elements,
 * then generates text artifacts from it. These are SQL strings with ? placeholders, a query-page
 * XML config, validation and control script XML, form JavaScript snippets and an HTML edit table.
 * Every generator reads fieldList in its stored order, so columns, placeholders and form values
 * line up across methods. primaryKeyList feeds getKeySql, which all key-matched statements compare
 * with one ?. conditionFieldList and showFieldList are subsets filled only by the XML constructor,
 * and nothing is cached, so setters affect the next generated string.
 */
package cn.com.lanbemex.foundation.tool.crud.model;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Title:CRUD模型</p>
 * <p>Description:CRUD模型</p>
 */
public class CRUD {

    // ID
    private String   id;

    // 名字
    private String   name;

    // 数据库
    private String   database;

    // 表名
    private String   table;

    // 主键集合
    private ArrayList primaryKeyList;

    // 是否有启用禁用功能，true：有，false：没有
    private boolean  hasQyjyFunction;

    // 字段集合
    private ArrayList fieldList;

    // 条件字段集合
    private ArrayList conditionFieldList;

    // 每页显示行数
    private String   pageLines;

    // 表头显示字段列表
    private ArrayList showFieldList;

    /**
     * 构造函数1
     */
    public CRUD() {
    }

    /**
     * 构造函数2
     * @param node XmlNode
     */
    public CRUD(XmlNode node) {
        // Attributes are copied as read; pageLines stays a string and is only pasted into the
        // dataSet element of toQueryConfig.
        this.id = node.getAttribute("id");
        this.name = node.getAttribute("name");
        this.database = node.getAttribute("database");
        this.table = node.getAttribute("table");
        this.pageLines = node.getAttribute("pageLines");
        // The comma-separated key attribute becomes the key list, e.g. "deptId,empId" gives two
        // entries whose order sets the concatenation order in getKeySql and getKeyValueScript.
        this.primaryKeyList = SysUtil.translateStringToArrayList(node.
                getAttribute("primaryKeyList"), ",");
        this.hasQyjyFunction =SysUtil.getBoolean(node.
                getAttribute("hasQyjyFunction"));
        // The no-arg constructor leaves these lists null, so with it the setters must supply all
        // of them before any generator is called.
        this.fieldList = new ArrayList();
        this.conditionFieldList = new ArrayList();
        this.showFieldList = new ArrayList();
        // Field elements are parsed from the node's text value, not from child nodes; the loop is
        // skipped when none are found.
        XmlNode nodes[] = XmlUtil.getElementNodeList(node.getValueStr(),"field");
        if(nodes!=null){
            // Fields keep document order; a field flagged both as condition and as shown is the
            // same object in all three lists.
            for (int i = 0; i < nodes.length; i++) {
            	Field field = new Field(nodes[i]);
            	this.fieldList.add(field);//字段集合
                if(field.isIsCondition()){
                	this.conditionFieldList.add(field);//条件字段集合
                }
                if(field.isIsShow()){
                    this.showFieldList.add(field);//表头显示字段列表
                }
            }
        }
    }

    /**
     * 设置ID
     * @param id String   ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置名字
     * @param name String 名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置数据库
     * @param database String  数据库
     */
    public void setDatabase(String database) {
        this.database = database;
    }

    /**
     * 设置表名
     * @param table String  表名
     */
    public void setTable(String table) {
        this.table = table;
    }

    /**
     * 设置主键集合
     * @param primaryKeyList ArrayList 主键集合
     */
    public void setPrimaryKeyList(ArrayList primaryKeyList) {
        this.primaryKeyList = primaryKeyList;
    }

    /**
     * 设置是否有启用禁用功能
     * @param hasQyjyFunction boolean
     */
    public void setHasQyjyFunction(boolean hasQyjyFunction) {
        this.hasQyjyFunction = hasQyjyFunction;
    }

    /**
     * 设置字段集合
     * @param fieldList ArrayList 字段集合
     */
    public void setFieldList(ArrayList fieldList) {
        this.fieldList = fieldList;
    }

    /**
     * 设置每页显示的行数
     * @param pageLines String 每页显示的行数
     */
    public void setPageLines(String pageLines) {
        this.pageLines = pageLines;
    }

    /**
     * 设置条件字段集合
     * @param conditionFieldList ArrayList 条件字段集合
     */
    public void setConditionFieldList(ArrayList conditionFieldList) {
        this.conditionFieldList = conditionFieldList;
    }

    /**
     * 设置表头显示字段列表
     * @param showFieldList ArrayList 表头显示字段列表
     */
    public void setShowFieldList(ArrayList showFieldList) {
        this.showFieldList = showFieldList;
    }

    /**
     * 返回CRUD配置文件主键ID
     * @return String 返回CRUD配置文件主键ID
     */
    public String getId() {
        return this.id;
    }

    /**
     * 返回CRUD配置文件名
     * @return String 返回CRUD配置文件名
     */
    public String getName() {
        return this.name;
    }

    /**
     * 返回数据库
     * @return String 返回数据库
     */
    public String getDatabase() {
        return this.database;
    }

    /**
     * 返回表名
     * @return String 返回表名
     */
    public String getTable() {
        return this.table;
    }

    /**
     * 返回主键集合
     * @return ArrayList 返回主键集合
     */
    public ArrayList getPrimaryKeyList() {
        return this.primaryKeyList;
    }

    /**
     * 是否有启用禁用功能
     * @return boolean true：有启用禁用功能，false：没有启用禁用功能
     */
    public boolean isHasQyjyFunction() {
        return this.hasQyjyFunction;
    }

    /**
     * 返回字段集合
     * @return ArrayList 返回字段集合
     */
    public ArrayList getFieldList() {
        return this.fieldList;
    }

    /**
     * 返回每页显示的行数
     * @return String 返回每页显示的行数
     */
    public String getPageLines() {
        return this.pageLines;
    }

    /**
     * 返回条件字段集合
     * @return  ArrayList 返回条件字段集合
     */
    public ArrayList getConditionFieldList() {
        return this.conditionFieldList;
    }

    /**
     * 返回表头显示字段列表
     * @return ArrayList 返回表头显示字段列表
     */
    public ArrayList getShowFieldList() {
        return this.showFieldList;
    }

    /**
     * 返回CRUD配置文件信息
     * @return String 返回CRUD配置文件信息
     */
    public String toString() {
        // Rebuilds the crud element; fields are appended through Field.toString, each ending with
        // CRLF.
        StringBuffer sb = new StringBuffer("");
        // String.valueOf of the list gives "[a, b]" and the substring drops the brackets, so the
        // attribute comes out as "a, b" with a space after the comma.
        String t =String.valueOf(this.primaryKeyList);
        sb.append("<crud id=\"" + this.id + "\" name=\"" + this.name +
                  "\" database=\"" + this.database + "\" table=\"" + this.table +
                  "\" primaryKeyList=\"" +
                  t.substring(1, t.length() - 1) +
                  "\" hasQyjyFunction=\"" + this.hasQyjyFunction +
                  "\" pageLines=\"" + this.pageLines + "\">\r\n");
        for (int i = 0; i < this.fieldList.size(); i++) {
            Field field = (Field) this.fieldList.get(i);
            sb.append(field);
        }
        sb.append("</crud>\r\n");
        return sb.toString();
    }

    /**
     * 获得sql中主键字段
     * @return String 关键字段
     */
    public String getKeySql() {
        // A single key is used bare; several are joined with the SQL || concatenation operator,
        // e.g. [a, b, c] gives "a||b||c", so one bound value must be the concatenated key. An
        // empty list falls into the loop branch and yields "".
        if (this.getPrimaryKeyList().size() == 1) {
            return (String) this.getPrimaryKeyList().get(0);
        }
        else {
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < this.primaryKeyList.size(); i++) {
                sb.append(this.primaryKeyList.get(i));
                if (i < this.primaryKeyList.size() - 1) {
                    sb.append("||");
                }
            }
            return sb.toString();
        }
    }

    /**
     * 获得查询sql
     * @return String 查询sql
     */
    public String getQuerySql() {
        // Starts with the key expression aliased as primarykey, e.g. "select (a||b) primarykey,",
        // which is the column the query config's checkbox and operation columns bind to.
        StringBuffer sb = new StringBuffer("select (" + getKeySql() +
                                           ") primarykey,");
        for (int i = 0; i < this.fieldList.size(); i++) {
            Field field = (Field) this.fieldList.get(i);
            // A field whose valueSql is empty or equal to its own name (ignoring case) is selected
            // as a plain column; otherwise the expression is wrapped and aliased, e.g. "(expr)
            // dept".
            if (StringUtil.isNullString(field.getValueSql()) ||
                field.getName().equalsIgnoreCase(field.getValueSql())) {
                sb.append(field.getName());
            }
            else {
                sb.append("(").append(field.getValueSql()).append(") ").append(
                        field.getName());
            }
            if (i < this.fieldList.size() - 1) {
                sb.append(" , ");
            }
        }
        sb.append(" from ");
        // The table gets alias z, which valueSql expressions may reference, and an always-true
        // where clause so further conditions can follow it.
        sb.append(this.table).append(" z where (1=1) ");
        return sb.toString();
    }

    /**
     * 获得增加方法url
     * @return String 增加方法url
     */
    public String getAddURL() {
        // The crud id is concatenated unencoded; toQueryConfig XML-encodes the whole URL because
        // of the &.
        return "/crudservlet?crudId=" + this.getId() + "&crudAction=add";
    }

    /**
     * 获得修改方法url
     * @return String 修改方法url
     */
    public String getModifyURL() {
        return "/crudservlet?crudId=" + this.getId() + "&crudAction=modify";
    }

    /**
     * 获得删除的sql
     * @return String 删除sql
     */
    public String getDeleteSql() {
        // Deletes by the same concatenated key expression bound to one parameter.
        return "delete from " + this.table + " z where " + this.getKeySql() +
                "=?";
    }

    /**
     * 获得启用sql
     * @return String 启用sql
     */
    public String getEnableSql() {
        // Enable and disable only flip the yxbz column to Y or N, so the table needs that column;
        // the operation column in toQueryConfig tests the same two values.
        return "update " + this.table + " z set " + "yxbz='Y' " + " where " +
                this.getKeySql() + "=?";
    }

    /**
     * 获得禁用sql
     * @return String 禁用sql
     */
    public String getDisableSql() {
        return "update " + this.table + " z set " + "yxbz='N' " + " where " +
                this.getKeySql() + "=?";
    }

    /**
     * 获得插入sql
     * @return String 插入sql
     */
    public String getInsertSql() {
        // sb1 collects column names and sb2 the matching value expressions, so both stay in
        // fieldList order.
        StringBuffer sb1 = new StringBuffer("");
        StringBuffer sb2 = new StringBuffer("");
        for (int i = 0; i < this.fieldList.size(); i++) {
            Field field = (Field) this.fieldList.get(i);
            sb1.append(field.getName());
            // Without a custom insertSql a field takes one ?; with one, its text replaces the
            // placeholder, so that field consumes a parameter only if its insertSql contains one.
            if (StringUtil.isNullString(field.getInsertSql())) {
                // valueType must be non-null here for fields without insertSql. Date values keep
                // only the first ten characters, the length of yyyy-mm-dd, so a trailing time part
                // is dropped.
                if (field.getValueType().equals("date")) {
                    sb2.append("to_date(substr(?,0,10),'yyyy-mm-dd')");
                }
                else {
                    sb2.append("?");
                }
            }
            else {
                sb2.append(field.getInsertSql());
            }
            if (i < this.fieldList.size() - 1) {
                sb1.append(",");
                sb2.append(",");
            }
        }
        // E.g. fields a(date), b, c(insertSql X) give "insert into t( a,b,c) values
        // (to_date(substr(?,0,10),'yyyy-mm-dd'),?,X)".
        return "insert into " + this.table + "( " + sb1.toString() +
                ") values (" + sb2.toString() + ")";
    }

    /**
     * 获得更新sql
     * @return String 更新sql
     */
    public String getUpdateSql() {
        // Every field, key columns included, is set from a placeholder and insertSql is ignored;
        // parameters are all fields in order, then the concatenated key last. valueType must be
        // non-null for every field.
        StringBuffer sb = new StringBuffer("update " + this.table + " z set ");
        for (int i = 0; i < this.fieldList.size(); i++) {
            Field field = (Field) this.fieldList.get(i);
            if (field.getValueType().equals("date")) {
                sb.append(field.getName() +
                          "=to_date(substr(?,0,10),'yyyy-mm-dd')");
            }
            else {
                sb.append(field.getName() + "=?");
            }
            if (i < this.fieldList.size() - 1) {
                sb.append(",");
            }
        }
        sb.append(" where " + this.getKeySql() + "=?");
        return sb.toString();
    }

    /**
     * 获得判断主键记录是否存在的sql
     * @return String 统计主键记录数的sql
     */
    public String getExistsSql() {
        // Returns a single count aliased num for the concatenated key value.
        return "select count(1) num from " + this.table + " z where " +
                this.getKeySql() + "=?";
    }

    /**
     * 获得查询的sql
     * @return String
     */
    public String getSelectValueSql() {
        // Date fields are turned into yyyy-mm-dd text and aliased back to their own name, so a
        // caller reads the same names as the other fields. Unlike the other statements, this one
        // uses no z alias.
        StringBuffer sb = new StringBuffer("select ");
        for (int i = 0; i < this.fieldList.size(); i++) {
            Field field = (Field) this.fieldList.get(i);
            if (field.getValueType().equals("date")) {
                sb.append("to_char(" + field.getName() + ",'yyyy-mm-dd') " +
                          field.getName());
            }
            else {
                sb.append(field.getName());
            }
            if (i < this.fieldList.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString() + " from " + this.table + " where " +
                this.getKeySql() + "=?";
    }

    /**
     * 获得主键对应的表单取值脚本
     * @return String 键
     */
    public String getKeyValueScript() {
        // Produces a JavaScript expression such as "form.a.value + form.b.value", the client-side
        // counterpart of the || key in getKeySql.
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < this.primaryKeyList.size(); i++) {
            String d = (String) this.primaryKeyList.get(i);
            sb.append("form." + d + ".value");
            if (i < this.primaryKeyList.size() - 1) {
                sb.append(" + ");
            }
        }
        return sb.toString();
    }

    /**
     * 查询管理界面配置
     * @return String  查询管理界面配置
     */
    public String toQueryConfig() {
        // The query id is prefixed with crud_ and the SQL is XML-encoded because it sits in
        // element text.
        StringBuffer sb = new StringBuffer("<query id=\"" + "crud_" + this.getId() +
                                           "\" name=\"" + this.getName() +
                                           "管理\" template=\"commonManage\">");
        sb.append("<dataSet database=\"" + this.database + "\" pageLines=\"" +
                  this.pageLines + "\">");
        sb.append(StringUtil.toEncodedXml(this.getQuerySql()));
        sb.append("</dataSet>");
        sb.append("<conditionSet type=\"and\" expression=\"\" maker=\"\">");
        // Each condition field becomes a like match with a :name placeholder inside the %
        // wildcards, e.g. "dept like '%:dept%'"; name and caption are inserted without encoding.
        for (int i = 0; i < this.conditionFieldList.size(); i++) {
            Field field = (Field) this.conditionFieldList.get(i);
            sb.append("<condition fieldName = \"" + field.getName() +
                      "\" caption=\"" + field.getCaption() +
                      "\" type=\"text\" whereClause=\"" + field.getName() +
                      " like '%:" + field.getName() + "%'\" htmlScript=\"\" />");
        }
        sb.append("</conditionSet>");
        sb.append("<columnSet tableHead=\"\">");
        // The first column binds primarykey and renders a select-all header checkbox and a
        // checkbox per row; its markup is pre-escaped with entities because it sits inside
        // attribute values.
        sb.append(
                "<column fieldName=\"primarykey\" caption=\"&lt;input type=&quot;checkbox&quot; name=&quot;cbxTitle&quot; onClick=&quot;FormUtil.selectAllEx(this.form,&apos;cbxValue&apos;,&apos;cbxTitle&apos;)&quot; value=&quot;checkbox&quot;&gt;\" calculateScript=\"\" htmlScript=\"&lt;input type=&quot;checkbox&quot; name=&quot;cbxValue&quot; onClick=&quot;FormUtil.changeStateEx(this.form, this.name, &apos;cbxTitle&apos;)&quot; value=&quot;[%js%]&quot;&gt;\" />");
        // Only fields flagged isShow get a column, in document order, between the checkbox and
        // operation columns.
        for (int i = 0; i < this.showFieldList.size(); i++) {
            Field field = (Field) this.showFieldList.get(i);
            sb.append("<column fieldName=\"" + field.getName() +
                      "\" caption=\"" + field.getCaption() +
                      "\" calculateScript=\"\" htmlScript=\"\" />");
        }
        // With the enable/disable feature, the operation column also writes an enable or disable
        // link depending on whether the row's yxbz is N.
        if (hasQyjyFunction) {
            sb.append(
                    "<column fieldName=\"primarykey\" caption=\"操作\" calculateScript=\"\" htmlScript=\"&lt;a href=&apos;javascript:modify(&quot;[%js%]&quot;)&apos;&gt;修改&lt;a&gt;&amp;nbsp;&lt;a href=&apos;javascript:deleteOne(&quot;[%js%]&quot;)&apos;&gt;删除&lt;a&gt;&lt;script&gt;if(&apos;[%js.yxbz%]&apos;==&apos;N&apos;){document.write(&apos;&amp;nbsp&lt;a href=\\&apos;javascript:enable(\\&quot;[%js%]\\&quot;)\\&apos;&gt;启用&lt;a&gt;&amp;nbsp;&lt;a disabled&gt;禁用&lt;/a&gt;&apos;)}else{document.write(&apos;&amp;nbsp;&lt;a disabled&gt;启用&lt;/a&gt;&amp;nbsp&lt;a href=\\&apos;javascript:disable(\\&quot;[%js%]\\&quot;)\\&apos;&gt;禁用&lt;a&gt;&apos;)}&lt;/script&gt;\" />");
        } else {
            sb.append(
                    "<column fieldName=\"primarykey\" caption=\"操作\" calculateScript=\"\" htmlScript=\"&lt;a href=&apos;javascript:modify(&quot;[%js%]&quot;)&apos;&gt;修改&lt;a&gt;&amp;nbsp;&lt;a href=&apos;javascript:deleteOne(&quot;[%js%]&quot;)&apos;&gt;删除&lt;a&gt;\" />");
        }
        sb.append("</columnSet>");
        sb.append("<paramSet>");
        // All five params are always emitted, whatever hasQyjyFunction is, and are XML-encoded
        // because URLs contain & and SQL contains quotes.
        sb.append("<param name=\"addURL\" value=\"" +
                  StringUtil.toEncodedXml(this.getAddURL()) + "\" />");
        sb.append("<param name=\"modifyURL\" value=\"" +
                  StringUtil.toEncodedXml(this.getModifyURL()) + "\" />");
        sb.append("<param name=\"deleteSql\" value=\"" +
                  StringUtil.toEncodedXml(this.getDeleteSql()) + "\" />");
        sb.append("<param name=\"enableSql\" value=\"" +
                  StringUtil.toEncodedXml(this.getEnableSql()) + "\" />");
        sb.append("<param name=\"disableSql\" value=\"" +
                  StringUtil.toEncodedXml(this.getDisableSql()) + "\" />");

        sb.append("</paramSet>");
        sb.append("</query>");
        return sb.toString();
    }

    /**
     * 输入验证信息
     * @return String 输入验证信息
     */
    public String getValidationScript() {
        // Emits one field element per field; required adds a required depend, and a non-empty
        // valueType becomes a depend of the same name, e.g. "double" gives <depend name="double"
        // />.
        StringBuffer sb = new StringBuffer(
                "<webfaster:script type=\"validation\" validationRoot=\"\" validationConfigFile=\"\" validationFailCssStyle=\"\">\r\n");
        sb.append("<form id=\"crudForm\" show-error=\"alert\" show-type=\"all\">\r\n");
        for (int i = 0; i < this.fieldList.size(); i++) {
            Field field = (Field) this.fieldList.get(i);
            sb.append("<field name=\"" + field.getName() + "\" display-name=\"" +
                      field.getCaption() + "\" onfail=\"\">\r\n");
            if (field.isRequired()) {
                sb.append("       <depend name=\"required\" />\r\n");
            }
            if (!StringUtil.isNullString(field.getValueType())) {
                // Only date adds a parameter, the yyyy-mm-dd format that matches the to_date and
                // to_char patterns used in the SQL.
                if ("date".equals(field.getValueType())) {
                    sb.append("       <depend name=\"" + field.getValueType() +
                              "\"  param0=\"yyyy-mm-dd\" />\r\n");
                }
                else {
                    sb.append("       <depend name=\"" + field.getValueType() +
                              "\" />\r\n");
                }
            }
            sb.append("</field>\r\n");
        }
        sb.append("</form>\r\n");
        sb.append("</webfaster:script>\r\n");
        return sb.toString();
    }

    /**
     * 控制脚本
     * @return String 控制脚本
     */
    public String getControlScript() {
        // fieldList.get(0) needs at least one field; that field is named as the body's first
        // element.
        StringBuffer sb = new StringBuffer("<webfaster:script type=\"control\">\r\n");
        Field firstField = (Field)this.fieldList.get(0);
        sb.append("    <event   type=\"body\" firstElement=\"" + firstField.getName() +"\" disableDrag=\"true\" />\r\n");

        String s = "";
        for (int i = 0; i < this.fieldList.size(); i++) {
            Field field = (Field) this.fieldList.get(i);
            // Only nonSpecialChar, double and date produce input key filters; other value types
            // get none.
            if ("nonSpecialChar".equals(field.getValueType())) {
                sb.append("    <event \ttype=\"input\" nameList=\"" + field.getName() +
                          "\" keyType=\"nonSpecialChar\" exclusion=\"\" disableChinese=\"false\" />\r\n");
            }
            else if ("double".equals(field.getValueType())) {
                sb.append("    <event \ttype=\"input\" nameList=\"" + field.getName() +
                          "\" keyType=\"double\" disableChinese=\"true\" />\r\n");

            }
            else if ("date".equals(field.getValueType())) {
                sb.append("    <event \ttype=\"input\" nameList=\"" + field.getName() +
                          "\" keyType=\"date\" disableChinese=\"true\" />\r\n");

            }
            // Builds the tab order from all fields plus the save button, e.g. fields a, b give
            // "a,b,savebtn".
            s += field.getName() + ",";
        }
        s += "savebtn";
        sb.append("    <event      type=\"form\" name=\"crudForm\" autoFocus=\"true\" tabIndexOrder=\"" + s + "\" />\r\n");
        sb.append("</webfaster:script>\r\n");

        return sb.toString();
    }

    /**
     * 获得初始化参数文件内容
     * @param data HashMap
     * @return String 初始化参数文件内容
     */
    public String getInitParamScript(HashMap data) {
        // data must carry crudAction; only the value "modify" (any case) changes the output.
        String crudAction = (String) data.get("crudAction");

        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < this.fieldList.size(); i++) {
            Field field = (Field) this.fieldList.get(i);
            // Each form input is filled from an attribute named by the upper-cased field name,
            // e.g. deptName reads "DEPTNAME".
            sb.append(" form." + field.getName() + ".value=rs.getAttribute(\"" +
                      field.getName().toUpperCase() + "\");\r\n");
        }
        // In modify mode the key inputs become read-only, so the values sent for the key columns
        // stay those of the record being updated.
        if ("modify".equalsIgnoreCase(crudAction)) {
            StringBuffer sb2 = new StringBuffer("");
            for (int i = 0; i < this.primaryKeyList.size(); i++) {
                String d = (String) this.primaryKeyList.get(i);
                sb2.append("form." + d + ".readOnly=true;\r\n");
            }
            sb.append(sb2.toString());
        }
        return sb.toString();
    }

    /**
     * 组装参数方法
     * @return String 组装参数方法
     */
    public String getSetParamScript() {
        // Pushes form values in fieldList order, which is the placeholder order of getInsertSql
        // and the set-clause order of getUpdateSql.
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < this.fieldList.size(); i++) {
            Field field = (Field) this.fieldList.get(i);
            sb.append(" param.push(form." + field.getName() + ".value);\r\n");
        }
        return sb.toString();
    }

    /**
     * 表体内容（Html格式）
     * @return String  表体内容（Html格式）
     */
    public String getTableHtml() {
        // Lays out two fields per row using cnt, e.g. three fields give <tr>f1 f2</tr><tr>f3</tr>.
        StringBuffer sb = new StringBuffer("");
        int cnt = 0;
        for (int i = 0; i < this.fieldList.size(); i++) {
            Field field = (Field) this.fieldList.get(i);
            if (cnt % 2 == 0) {
                sb.append("<tr>");
            }
            sb.append(field.toHtml());
            cnt++;
            if (cnt % 2 == 0) {
                sb.append("</tr>");
            }
        }
        // An odd count leaves the last row open, so it is closed here; an empty field list yields
        // "".
        if (cnt % 2 == 1) {
            sb.append("</tr>");
        }
        return sb.toString();
    }

}
