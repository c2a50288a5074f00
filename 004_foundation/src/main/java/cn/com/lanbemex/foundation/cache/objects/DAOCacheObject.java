/*
 * Caches the result of a select query together with everything needed to run it again. The
 * constructor builds a key as a single XML-style element from the encoded database name, task name
 * and SQL, plus the two paging numbers. refresh reruns the query through DAOManager with those
 * same stored values and replaces the cached result only when the new one reports success.
 */
package cn.com.lanbemex.foundation.cache.objects;

import cn.com.lanbemex.foundation.cache.ICacheObject;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.StringUtil;

public class DAOCacheObject implements ICacheObject {

    private String databaseName;
    private String taskName;
    private String sqlClause;

    /**
     * The four-argument constructor passes -1 here and for curpage; both numbers go into the key,
     * so the same SQL with a different page gets a different key.
     */
    private int page_record  = -1;
    private int curpage = -1;
    private String key;

    private DAOResult dataObject;

    public DAOCacheObject(String databaseName, String taskName, String sqlClause,DAOResult dataObject) {
        this(databaseName,taskName,sqlClause,-1,-1,dataObject);
    }

    public DAOCacheObject(String databaseName, String taskName, String sqlClause, int page_record, int curpage,DAOResult dataObject) {

        this.databaseName = databaseName;
        this.taskName = taskName;
        this.sqlClause = sqlClause;

        this.page_record  = page_record;
        this.curpage = curpage;

        // The key is built once here and never rebuilt, which holds because every field it uses is
        // set only in this constructor. For page_record 20 and curpage 2 the key ends with
        // page_record="20" curpage="2"/>.
        StringBuffer sb = new StringBuffer();

        sb.append("<dao");
        sb.append(" databaseName=\"" + StringUtil.toEncodedXml(databaseName) + "\"");
        sb.append(" taskName=\"" + StringUtil.toEncodedXml(taskName) + "\"");
        sb.append(" sqlClause=\"" + StringUtil.toEncodedXml(sqlClause) + "\"");

        sb.append(" page_record=\"" + String.valueOf(page_record) + "\"");
        sb.append(" curpage=\"" + String.valueOf(curpage) + "\"");

        sb.append("/>");

        this.key = sb.toString();

        this.dataObject = dataObject;
    }

    public Object getDataObject() {
        return this.dataObject;
    }

    public String getKey() {
        return this.key;
    }

    public boolean refresh() {

        // On failure the previous dataObject stays in place, the error is logged at debug level
        // and false is returned.
        DAOResult drs = DAOManager.getInstance().executeSelectSqlClauseByDatabase(databaseName, taskName, sqlClause,page_record , curpage);

        if (drs.isSuccess()) {
            this.dataObject = drs;
            return true;
        }
        else {
            LogMgr.debug(this.getClass(), drs.getError());
            return false;
        }
    }

    /**
     * Left empty; this class has nothing to clear.
     */
    public void reset() {
    }
}
