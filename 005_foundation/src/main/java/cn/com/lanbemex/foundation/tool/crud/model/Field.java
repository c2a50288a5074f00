package cn.com.lanbemex.foundation.tool.crud.model;

import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

/**
 * <p>Title:CRUD字段</p>
 * <p>Description: CRUD字段</p>
 */
public class Field {

    // 字段名称
    private String  name;

    //字段标题
    private String  caption;

    //字段取值，可能是sql语句
    private String  valueSql;

    // 字段类型
    private String  valueType;

    // 是否必填
    private boolean required;

    // 是否是查询条件
    private boolean isCondition;

    // 编辑界面使用的Html脚本
    private String  editHtmlScript;

    // 是否可以显示
    private boolean isShow;

    // insert操作
    private String  insertSql;

    /**
     * 构造函数1
     */
    public Field() {
    }

    /**
     * 构造函数2
     * @param node XmlNode 节点属性
     */
    public Field(XmlNode node) {
        this.name = node.getAttribute("name");
        this.caption = node.getAttribute("caption");
        this.valueSql = node.getAttribute("valueSql");
        this.valueType = node.getAttribute("valueType");
        this.required = SysUtil.getBoolean(node.getAttribute("required"));
        this.isCondition = SysUtil.getBoolean(node.getAttribute("isCondition"));
        this.isShow = SysUtil.getBoolean(node.getAttribute("isShow"));
        this.editHtmlScript = node.getAttribute("editHtmlScript");
        this.insertSql = node.getAttribute("insertSql");
    }

    /**
     * 将Field内容转化成String类型
     * @return String Field内容
     */
    public String toString() {
        return "    <field name=\"" + this.name + "\" caption=\"" + this.caption +
                "\" valueSql=\"" +
                StringUtil.toEncodedXml(StringUtil.nvl(this.valueSql)) +
                "\" valueType=\"" +
                StringUtil.toEncodedXml(StringUtil.nvl(this.valueType)) +
                "\" required=\"" + this.required + "\" isCondition=\"" +
                this.isCondition + "\" isShow=\"" + this.isShow +
                "\" editHtmlScript=\"" +
                StringUtil.toEncodedXml(StringUtil.
                                        nvl(this.editHtmlScript)) +
                "\" insertSql=\"" +
                StringUtil.toEncodedXml(StringUtil.nvl(this.insertSql)) +
                "\" />\r\n";
    }

    /**
     * 将Field内容转化成Html类型
     * @return String Field内容
     */
    public String toHtml() {
        StringBuffer sb = new StringBuffer("");
        sb.append("<TD width=\"15%\" nowrap class=\"Edit_item\">" +
                  getCaption() + "：</TD>");
        sb.append("<TD width=\"35%\" nowrap class=\"Edit_content\">");
        if (StringUtil.isNullString(this.editHtmlScript)) {
            sb.append("<input id=" + getName() + " name=" + getName() +
                      " class=\"Edit_input\" size=\"30\" >");
        }
        else {
            sb.append(this.editHtmlScript);
        }
        // Required fields get a visible star; the actual check is emitted separately by
        // CRUD.getValidationScript.
        if (this.isRequired()) {
            sb.append("<font class=\"Edit_mustinput\"> * </font>");
        }
        sb.append("</TD>");
        return sb.toString();
    }

    /**
     * 设置字段名字
     * @param name String 字段名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置字段标题
     * @param caption String 字段标题
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * 设置字段取值
     * @param valueSql String 字段取值
     */
    public void setValueSql(String valueSql) {
        this.valueSql = valueSql;
    }

    /**
     * 设置字段类型
     * @param valueType String 字段类型
     */
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * 设置必填字段
     * @param required boolean  是否是必填字段
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * 设置是否是查询条件
     * @param isCondition boolean  是否是查询条件
     */
    public void setIsCondition(boolean isCondition) {
        this.isCondition = isCondition;
    }

    /**
     * 设置EditHtmlScript
     * @param editHtmlScript String  EditHtmlScript
     */
    public void setEditHtmlScript(String editHtmlScript) {
        this.editHtmlScript = editHtmlScript;
    }

    /**
     * 设置是否可以显示
     * @param isShow boolean  是否可以显示
     */
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * 设置insert字段
     * @param insertSql String  insert字段
     */
    public void setInsertSql(String insertSql) {
        this.insertSql = insertSql;
    }

    /**
     * 返回字段名字
     * @return String  字段名字
     */
    public String getName() {
        return this.name;
    }

    /**
     * 返回字段标题
     * @return String  字段标题
     */
    public String getCaption() {
        return this.caption;
    }

    /**
     * 返回字段取值
     * @return String 字段取值
     */
    public String getValueSql() {
        return this.valueSql;
    }

    /**
     * 返回字段数据类型
     * @return String 字段数据类型
     */
    public String getValueType() {
        return this.valueType;
    }

    /**
     * 返回是否是必填字段
     * @return boolean 是否是必填字段
     */
    public boolean isRequired() {
        return this.required;
    }

    /**
     * 返回 是否是查询条件
     * @return boolean 是否是查询条件
     */
    public boolean isIsCondition() {
        return this.isCondition;
    }

    /**
     * 返回 EditHtmlScript
     * @return String EditHtmlScript
     */
    public String getEditHtmlScript() {
        return this.editHtmlScript;
    }

    /**
     * 返回是否可以显示
     * @return boolean  是否可以显示
     */
    public boolean isIsShow() {
        return this.isShow;
    }

    /**
     * 返回字段insert
     * @return String  字段insert
     */
    public String getInsertSql() {
        return this.insertSql;
    }

}
