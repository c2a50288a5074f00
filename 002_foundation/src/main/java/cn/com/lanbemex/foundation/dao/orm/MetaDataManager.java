/*
 * Reads the schema of the current Oracle user into MetaDataTable objects held in one shared map
 * keyed by table name. init() must run before the getters: it lists user_tables and calls
 * initTableMeta for each name to load columns and comments. It then calls initRelation, which
 * needs every table already loaded so it can mark primary keys and link foreign keys to the tables
 * they reference. Each call to init replaces the whole map.
 */
package cn.com.lanbemex.foundation.dao.orm;

import cn.com.lanbemex.foundation.dao.DAOFactory;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.IDAO;
import cn.com.lanbemex.foundation.log.LogMgr;

import java.util.ArrayList;
import java.util.HashMap;

/**
* <p>
* DAO影射元数据管理器类，读取数据库中所有表的字段及主外键关系
* </p>
*/
public class MetaDataManager
{
    /**
     * Created lazily in getInstance; the dao is fetched once, in the constructor.
     */
    private static MetaDataManager metaDataManager = null;
    private String databaseName = "";
    /**
     * Null until init runs, so getMetaDataTable throws NullPointerException before that.
     */
    private HashMap metaDataTableMap = null;
    private IDAO dao = null;

    private MetaDataManager()
    {
        dao = DAOFactory.getInstance().getDao();
    }

    public static synchronized MetaDataManager getInstance()
    {
        if (metaDataManager == null)
        {
            metaDataManager = new MetaDataManager();
        }

        return metaDataManager;
    }
    
    public HashMap getMetaDataTableMap()
    {
        return metaDataTableMap;
    }
    
    public MetaDataTable getMetaDataTable(String tableName)
    {
        return (MetaDataTable)metaDataTableMap.get(tableName);
    }

    public void init(String databaseName) throws Exception
    {
        this.databaseName = databaseName;
        // A fresh map is built on every call, so tables dropped since a previous init disappear.
        metaDataTableMap = new HashMap();

        DAOResult drs = dao.executeSelectSqlClauseByDatabase(this.databaseName,
                "", "SELECT table_name FROM user_tables");
        if (!drs.isSuccess())
        {
            throw new Exception(drs.getError());
        }

        ArrayList al = drs.getFirstSqlResultList();
        for (int i = 0; i < al.size(); i++)
        {
            // Each result row is a list whose first column is the table name.
            initTableMeta((String) ((ArrayList)al.get(i)).get(0));
        }
        
        // Runs only after the loop, because initRelation looks up both ends of a foreign key in
        // the map.
        initRelation();

        LogMgr.debug(this.getClass(), metaDataTableMap.toString());
    }

    private void initTableMeta(String tableName) throws Exception
    {
        LogMgr.debug(this.getClass(), "正在读取表[" + tableName + "]的元数据...");
        MetaDataTable metaDataTable = new MetaDataTable();
        metaDataTable.setName(tableName);

        // Single quotes in the name are doubled so the name stays inside the SQL literal.
        DAOResult drs = dao
                .executeSelectSqlClauseByDatabase(
                        this.databaseName,
                        "",
                        "select t.COLUMN_NAME,t.DATA_TYPE, c.COMMENTS from user_tab_columns t, user_col_comments c where t.table_name = c.table_name and t.column_name = c.column_name and t.table_name = '"
                                + tableName.replace("'", "''") + "'");

        if (!drs.isSuccess())
        {
            throw new Exception(drs.getError());
        }

        ArrayList tmp = null;
        ArrayList al = drs.getFirstSqlResultList();
        for (int i = 0; i < al.size(); i++)
        {
            tmp = (ArrayList) al.get(i);
            MetaDataField field=new MetaDataField();
            field.setTableName(tableName);
            // Columns arrive in the SELECT order: name, data type, comment.
            field.setName((String)tmp.get(0));
            field.setType((String)tmp.get(1));
            field.setComments((String)tmp.get(2));
            metaDataTable.addField(field);
        }
        
        metaDataTableMap.put(tableName,metaDataTable);
    }

    private void initRelation() throws Exception
    {
        LogMgr.debug(this.getClass(), "正在初始化主外键关系...");
        // One row per column of each primary key (P) or foreign key (R) constraint; for R rows the
        // subqueries give the first column, by rownum, of the referenced constraint and that
        // column's table.
        String sql = 
            "select cu.table_name,cu.column_name,au.constraint_type," +
            "(select table_name from user_cons_columns cl where cl.constraint_name =au.r_constraint_name and rownum=1) r_table_name," +
            "(select cl.column_name from user_cons_columns cl where cl.constraint_name =au.r_constraint_name and rownum=1) r_column_name " +
            "from user_cons_columns cu, user_constraints au " +
            "where cu.constraint_name = au.constraint_name and au.constraint_type in('P','R') " +
            "order by au.table_name";

        DAOResult drs = dao.executeSelectSqlClauseByDatabase(this.databaseName,"",sql);

        if (!drs.isSuccess())
        {
            throw new Exception(drs.getError());
        }

        ArrayList tmp = null,al = drs.getFirstSqlResultList();
        for (int i = 0; i < al.size(); i++)
        {
            tmp = (ArrayList) al.get(i);
            String tbName=(String)tmp.get(0);
            String colName=(String)tmp.get(1);
            String consType=(String)tmp.get(2);
            String rtbName=(String)tmp.get(3);
            String rcolName=(String)tmp.get(4);
            
            // Table names must match the map keys exactly, while getField compares column names
            // ignoring case.
            MetaDataTable mt=getMetaDataTable(tbName);
            MetaDataField mf=mt.getField(colName);
            if(consType.equals("P"))
            {
                // A composite key yields one row per column, so each column is added in turn.
                mf.setPk(true);
                mt.addPkField(mf);
            }
            else
            {
                MetaDataTable rmt=getMetaDataTable(rtbName);
                // A foreign key whose target table is not in the map is skipped without marking
                // the column.
                if(rmt==null)
                {
                    continue;
                }
                MetaDataField rmf=rmt.getField(rcolName);
                mf.setFk(true);
                mf.setFkField(rmf);
                mt.addFkField(mf);
                // The referencing table is added to the referenced one for every R row, so a table
                // with two columns pointing at the same parent appears twice in that parent's
                // list.
                rmt.addRelationTable(mt);
            }
        }
    }
}
