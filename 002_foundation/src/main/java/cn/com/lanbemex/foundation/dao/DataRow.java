package cn.com.lanbemex.foundation.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 结果集中的一行数据,可按列名或下标取值
 */
public class DataRow implements Serializable {
    private ArrayList dataList;
    private DAOResultMetaData metaData;

    public DataRow(ArrayList dataList, DAOResultMetaData metaData) {
        this.dataList = dataList;
        this.metaData = metaData;
    }

    public ArrayList getDataList() { return dataList; }

    public ColumnMetaData getColumnMetaData(int index) {
        return metaData.getColumnMetaData(index);
    }

    /** 列名对应的下标(不区分大小写),找不到返回-1 */
    public int getFieldIndex(String name) {
        // Without metadata every name misses, so getFieldValueByName returns null.
        return metaData == null ? -1 : metaData.getColumnIndex(name);
    }

    public String getFieldValueByIndex(int index) {
        Object o = dataList.get(index);
        if (o == null) {
            return null;
        }
        // byte[] values are decoded with the platform default charset. Anything else goes through
        // String.valueOf.
        return o instanceof byte[] ? new String((byte[]) o) : String.valueOf(o);
    }

    /** 按列名取值;没有该列时返回null */
    public String getFieldValueByName(String name) {
        int index = getFieldIndex(name);
        return index < 0 ? null : getFieldValueByIndex(index);
    }

    public String toString() {
        return String.valueOf(dataList);
    }
}
