package cn.com.lanbemex.foundation.dao;

import java.io.Serializable;

/**
 * 一条SQL语句结果集的元数据:列数及每列的ColumnMetaData
 */
public class DAOResultMetaData implements Serializable {
    private int columnCount;
    /**
     * Starts as an empty array so name lookups work before metadata is set. columnCount is kept
     * separately and is not derived from the array.
     */
    private ColumnMetaData[] columnMetaDataArray = new ColumnMetaData[0];

    public int getColumnCount() { return columnCount; }
    public void setColumnCount(int columnCount) { this.columnCount = columnCount; }
    public void setColumnMetaDataArray(ColumnMetaData[] array) { this.columnMetaDataArray = array; }

    public ColumnMetaData getColumnMetaData(int index) {
        return columnMetaDataArray[index];
    }

    /** 各列的列名 */
    public String[] getColumnNameArray() {
        String[] names = new String[columnMetaDataArray.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = columnMetaDataArray[i].getName();
        }
        return names;
    }

    /** 按列名(或列标签)找列的下标,不区分大小写;找不到返回-1 */
    public int getColumnIndex(String name) {
        for (int i = 0; i < columnMetaDataArray.length; i++) {
            // name must not be null. Column name is compared before label, and the first match
            // wins, so duplicate names resolve to the lowest index.
            if (name.equalsIgnoreCase(columnMetaDataArray[i].getName())
                    || name.equalsIgnoreCase(columnMetaDataArray[i].getLabel())) {
                return i;
            }
        }
        return -1;
    }

    public String toString() {
        return java.util.Arrays.asList(columnMetaDataArray).toString();
    }
}
