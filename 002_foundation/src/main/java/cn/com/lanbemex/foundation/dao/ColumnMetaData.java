package cn.com.lanbemex.foundation.dao;

import java.io.Serializable;

/**
 * 结果集中一列的元数据(由DAOManager从ResultSetMetaData转换而来)
 */
public class ColumnMetaData implements Serializable {
    /**
     * Only name, label and typeName are read back in this class.
     */
    private boolean autoIncrement, caseSensitive, currency, definitelyWritable, readOnly, searchable, signed, writable;
    private String catalogName, className, label, name, schemaName, tableName, typeName;
    private int displaySize, nullable, type;

    public void setAutoIncrement(boolean b) { autoIncrement = b; }
    public void setCaseSensitive(boolean b) { caseSensitive = b; }
    public void setCatalogName(String s) { catalogName = s; }
    public void setClassName(String s) { className = s; }
    public void setCurrency(boolean b) { currency = b; }
    public void setDefinitelyWritable(boolean b) { definitelyWritable = b; }
    public void setDisplaySize(int i) { displaySize = i; }
    public void setLabel(String s) { label = s; }
    public void setName(String s) { name = s; }
    public void setNullable(int i) { nullable = i; }
    public void setReadOnly(boolean b) { readOnly = b; }
    public void setSchemaName(String s) { schemaName = s; }
    public void setSearchable(boolean b) { searchable = b; }
    public void setSigned(boolean b) { signed = b; }
    public void setTableName(String s) { tableName = s; }
    public void setType(int i) { type = i; }
    public void setTypeName(String s) { typeName = s; }
    public void setWritable(boolean b) { writable = b; }

    public String getName() { return name; }
    public String getLabel() { return label; }

    public String toString() {
        // Prints, for example, "ID(NUMBER)".
        return name + "(" + typeName + ")";
    }
}
