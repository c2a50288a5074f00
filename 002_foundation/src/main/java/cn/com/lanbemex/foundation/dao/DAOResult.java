package cn.com.lanbemex.foundation.dao;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * DAO任务的执行结果:每条SQL语句一个结果集(行的列表)、结果值(记录数或更新条数)和元数据,
 * 以及是否成功和错误信息
 */
public class DAOResult implements Serializable {
    /**
     * Starts as success; a failure must call setSuccess(false) explicitly.
     */
    private boolean success = true;
    private StringBuffer error = new StringBuffer();
    private Object resultValue;
    private ArrayList resultList = new ArrayList();
    private ArrayList daoResultMetaDataList = new ArrayList();

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }

    public String getError() { return error.toString(); }

    public void appendError(String msg) {
        // Messages are joined by CRLF, with none before the first.
        if (error.length() > 0) {
            error.append("\r\n");
        }
        error.append(msg);
    }

    /** 每条SQL语句的结果值(查询为记录总数,更新为影响条数) */
    public Object getResultValue() { return resultValue; }
    public void setResultValue(ArrayList resultValue) { this.resultValue = resultValue; }

    /**
     * resultValue must be a list of per-statement values before this is called.
     */
    public Object getSqlResultValue(int sqlIndex) {
        return ((ArrayList) resultValue).get(sqlIndex);
    }

    /** 每条SQL语句的结果集,元素为行(ArrayList)的列表 */
    public ArrayList getResultList() { return resultList; }

    public void appendResult(ArrayList rows) {
        resultList.add(rows);
    }

    public ArrayList getDAOResultMetaDataList() { return daoResultMetaDataList; }

    public void appendDAOResultMetaData(DAOResultMetaData metaData) {
        daoResultMetaDataList.add(metaData);
    }

    public ArrayList getSqlResultList(int sqlIndex) {
        // An index past the last statement gives null instead of throwing.
        return sqlIndex < resultList.size() ? (ArrayList) resultList.get(sqlIndex) : null;
    }

    public ArrayList getFirstSqlResultList() {
        return getSqlResultList(0);
    }

    public boolean isEmpty(int sqlIndex) {
        ArrayList rows = getSqlResultList(sqlIndex);
        return rows == null || rows.isEmpty();
    }

    /** 第一条SQL语句结果集中row行col列的值;没有该行时返回null */
    public String getFirstSqlResultCell(int row, int col) {
        ArrayList rows = getFirstSqlResultList();
        // Only the row is range-checked; col must be a valid column index.
        if (rows == null || row >= rows.size()) {
            return null;
        }
        return toDataSet(0).getDataRow(row).getFieldValueByIndex(col);
    }

    public String getFirstSqlResultFirstCell() {
        return getFirstSqlResultCell(0, 0);
    }

    private DAOResultMetaData getMetaData(int sqlIndex) {
        return sqlIndex < daoResultMetaDataList.size() ? (DAOResultMetaData) daoResultMetaDataList.get(sqlIndex) : null;
    }

    public DataSet toDataSet(int sqlIndex) {
        ArrayList rows = getSqlResultList(sqlIndex);
        int total = rows == null ? 0 : rows.size();
        // An Integer result value, the query's total count, overrides the row count: 10 fetched
        // rows with a value of 250 give a total of 250.
        if (resultValue instanceof ArrayList && sqlIndex < ((ArrayList) resultValue).size()
                && getSqlResultValue(sqlIndex) instanceof Integer) {
            total = ((Integer) getSqlResultValue(sqlIndex)).intValue();
        }
        return new DataSet(rows, getMetaData(sqlIndex), total);
    }

    /** 把一条SQL语句的结果集转换为XML:&lt;RESULTSET total="总数"&gt;&lt;ROW 列名="值" .../&gt;...&lt;/RESULTSET&gt; */
    public String toXml(int sqlIndex) {
        DataSet ds = toDataSet(sqlIndex);
        StringBuffer sb = new StringBuffer("<RESULTSET total=\"" + ds.getTotalRowNum() + "\">\r\n");
        // Without metadata there are no column names, so every ROW is written without attributes.
        String[] names = ds.getResultMetaData() == null ? new String[0] : ds.getResultMetaData().getColumnNameArray();
        while (ds.hasNext()) {
            DataRow row = (DataRow) ds.next();
            sb.append("  <ROW");
            for (int i = 0; i < names.length; i++) {
                sb.append(" ").append(names[i]).append("=\"")
                  .append(StringEscapeUtils.escapeXml(row.getFieldValueByIndex(i))).append("\"");
            }
            sb.append("/>\r\n");
        }
        return sb.append("</RESULTSET>").toString();
    }

    /** 把一条SQL语句的结果集转换为JavaBean列表:列名(忽略大小写和下划线)对应bean的set方法 */
    public ArrayList toJavaBeanList(int sqlIndex, Class beanClass) {
        ArrayList list = new ArrayList();
        DataSet ds = toDataSet(sqlIndex);
        String[] names = ds.getResultMetaData() == null ? new String[0] : ds.getResultMetaData().getColumnNameArray();
        Method[] methods = beanClass.getMethods();
        try {
            while (ds.hasNext()) {
                DataRow row = (DataRow) ds.next();
                Object bean = beanClass.newInstance();
                for (int i = 0; i < names.length; i++) {
                    // Underscores are dropped and case is ignored, so USER_NAME matches
                    // setUserName.
                    String setter = "set" + names[i].replace("_", "");
                    for (int j = 0; j < methods.length; j++) {
                        // The first one-argument setter with that name wins; columns without a
                        // setter are skipped.
                        if (methods[j].getName().equalsIgnoreCase(setter) && methods[j].getParameterTypes().length == 1) {
                            methods[j].invoke(bean, new Object[] {toType(row.getFieldValueByIndex(i), methods[j].getParameterTypes()[0])});
                            break;
                        }
                    }
                }
                list.add(bean);
            }
        } catch (Exception ex) {
            // Any failure aborts the whole conversion, and the cause is kept.
            throw new RuntimeException("结果集转换为[" + beanClass.getName() + "]失败:" + ex, ex);
        }
        return list;
    }

    private static Object toType(String v, Class type) {
        // String and Object parameters get the raw value, even when it is null.
        if (type == String.class || type == Object.class) return v;
        // An empty value gives null for wrapper types, false for boolean and Integer 0 for other
        // primitives.
        if (v == null || v.length() == 0) return type.isPrimitive() ? (type == boolean.class ? Boolean.FALSE : Integer.valueOf(0)) : null;
        // Parsed through BigDecimal, so "12.7" becomes 12 and "1E3" becomes 1000.
        if (type == int.class || type == Integer.class) return Integer.valueOf(new java.math.BigDecimal(v).intValue());
        if (type == long.class || type == Long.class) return Long.valueOf(new java.math.BigDecimal(v).longValue());
        if (type == double.class || type == Double.class) return Double.valueOf(v);
        if (type == float.class || type == Float.class) return Float.valueOf(v);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(v);
        if (type == java.math.BigDecimal.class) return new java.math.BigDecimal(v);
        return v;
    }

    public String toString() {
        // The error text is included only when the result failed.
        return "success=" + success + (success ? "" : ",error=" + error) + ",resultValue=" + resultValue + ",result=" + resultList;
    }
}
