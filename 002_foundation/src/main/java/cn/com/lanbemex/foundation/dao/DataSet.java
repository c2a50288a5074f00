package cn.com.lanbemex.foundation.dao;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条SQL语句的查询结果:行集合,可逐行遍历(hasNext/next)或按下标取行
 */
public class DataSet implements Serializable {
    private ArrayList rows;
    private DAOResultMetaData resultMetaData;
    private int totalRowNum;
    /**
     * Moves forward only and is never reset, so hasNext/next walk the rows once.
     */
    private int cursor = 0;

    public DataSet(ArrayList rows, DAOResultMetaData resultMetaData, int totalRowNum) {
        // A null row list becomes empty, so hasNext and getReturnRowNum never see null.
        this.rows = rows == null ? new ArrayList() : rows;
        this.resultMetaData = resultMetaData;
        this.totalRowNum = totalRowNum;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Object next() {
        return getDataRow(cursor++);
    }

    public DataRow getDataRow(int index) {
        // Each call builds a new DataRow over the same row list and metadata.
        return new DataRow((ArrayList) rows.get(index), resultMetaData);
    }

    public DAOResultMetaData getResultMetaData() { return resultMetaData; }

    /** 记录总数(分页时为全部记录数) */
    public int getTotalRowNum() { return totalRowNum; }

    /** 本次返回的记录数 */
    public int getReturnRowNum() { return rows.size(); }

    public String toString() {
        return resultMetaData + "\r\n" + rows;
    }
}
