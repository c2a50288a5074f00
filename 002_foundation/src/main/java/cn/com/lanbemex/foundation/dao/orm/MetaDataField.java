package cn.com.lanbemex.foundation.dao.orm;

/**
 * 数据库表中一个字段的元数据(名称、类型、注释、主键/外键信息),由MetaDataManager读出
 */
public class MetaDataField {
    private String tableName;
    private String name;
    private String type;
    private String comments;
    private boolean pk;
    private boolean fk;
    private MetaDataField fkField; // 外键引用的字段

    public void setTableName(String tableName) { this.tableName = tableName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getComments() { return comments; }
    public void setComments(String comments) { this.comments = comments; }
    public void setPk(boolean pk) { this.pk = pk; }
    public void setFk(boolean fk) { this.fk = fk; }
    public void setFkField(MetaDataField fkField) { this.fkField = fkField; }

    public String toString() {
        // fkField must be set whenever fk is true. Example output: "T.ID(NUMBER,PK)".
        return tableName + "." + name + "(" + type + (pk ? ",PK" : "") + (fk ? ",FK->" + fkField.tableName + "." + fkField.name : "") + ")";
    }
}
