// Stands in for the Oracle database side of dao/syn (the row triggers of synchronised tables and the
// trigger-creating procedure behind DAO task syn_control_init_syn_trigger), as an H2 trigger and function.
package oracle.syncontrol;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Records each inserted, updated or deleted row of a synchronised table in SYN_CONTROL_SEND_SQL:
 * the SQL that repeats the change (LOB columns left to the LOB lists), the primary-key condition
 * and the names of the CLOB/BLOB columns to copy.
 */
public class SynControlTrigger implements org.h2.api.Trigger {
    private String table;
    private final List<String> columns = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();
    private final List<Integer> keys = new ArrayList<Integer>();

    /** SYN_INIT_TRIGGER('T1,T2'): puts the trigger on each table named */
    public static String initTrigger(Connection conn, String tables) throws Exception {
        StringBuffer done = new StringBuffer();
        for (String t : tables.split(",")) {
            t = t.trim().toUpperCase();
            if (t.length() == 0) continue;
            conn.createStatement().execute("CREATE TRIGGER IF NOT EXISTS SYN_TRG_" + t + " AFTER INSERT, UPDATE, DELETE ON " + t
                    + " FOR EACH ROW CALL \"" + SynControlTrigger.class.getName() + "\"");
            done.append(done.length() == 0 ? "" : ",").append(t);
        }
        return "synchronised tables: " + done;
    }

    public void init(Connection conn, String schema, String trigger, String tableName, boolean before, int type) throws java.sql.SQLException {
        table = tableName;
        DatabaseMetaData md = conn.getMetaData();
        ResultSet rs = md.getColumns(null, schema, tableName, null);
        while (rs.next()) {
            columns.add(rs.getString("COLUMN_NAME"));
            types.add(rs.getInt("DATA_TYPE"));
        }
        rs = md.getPrimaryKeys(null, schema, tableName);
        while (rs.next()) keys.add(columns.indexOf(rs.getString("COLUMN_NAME")));
    }

    private boolean isLob(int i) {
        int t = types.get(i);
        return t == java.sql.Types.CLOB || t == java.sql.Types.BLOB || t == java.sql.Types.NCLOB;
    }

    private static String literal(Object v) {
        if (v == null) return "NULL";
        if (v instanceof Number) return v.toString();
        if (v instanceof java.util.Date || v instanceof java.time.temporal.Temporal)
            return "TIMESTAMP '" + v.toString().replace('T', ' ') + "'";
        return "'" + v.toString().replace("'", "''") + "'";
    }

    private String condition(Object[] row) {
        StringBuffer b = new StringBuffer();
        for (int k : keys) b.append(b.length() == 0 ? "" : " and ").append(columns.get(k)).append("=").append(literal(row[k]));
        return b.toString();
    }

    public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws java.sql.SQLException {
        String action = oldRow == null ? "I" : newRow == null ? "D" : "U";
        StringBuffer sql = new StringBuffer(), names = new StringBuffer(), values = new StringBuffer();
        StringBuffer clobs = new StringBuffer(), blobs = new StringBuffer();
        for (int i = 0; newRow != null && i < columns.size(); i++) {
            if (isLob(i)) {
                StringBuffer lobs = types.get(i) == java.sql.Types.BLOB ? blobs : clobs;
                lobs.append(lobs.length() == 0 ? "" : ",").append(columns.get(i));
                continue;
            }
            names.append(names.length() == 0 ? "" : ",").append(columns.get(i));
            values.append(values.length() == 0 ? "" : ",").append(literal(newRow[i]));
            sql.append(sql.length() == 0 ? "" : ",").append(columns.get(i)).append("=").append(literal(newRow[i]));
        }
        String clause = "I".equals(action) ? "insert into " + table + "(" + names + ") values(" + values + ")"
                : "U".equals(action) ? "update " + table + " set " + sql + " where " + condition(oldRow)
                : "delete from " + table + " where " + condition(oldRow);
        PreparedStatement ps = conn.prepareStatement("insert into SYN_CONTROL_SEND_SQL(ID,TABLE_NAME,ACTION_TYPE,CONDITION_CLAUSE,SQL_CLAUSE,"
                + "UPDATE_CLOB_FIELDS,UPDATE_BLOB_FIELDS,UPDATE_DATE,STATUS) values(SEQ_SYN_CONTROL_ID.nextval,?,?,?,?,?,?,SYSDATE,'0')");
        ps.setString(1, table);
        ps.setString(2, action);
        ps.setString(3, condition(newRow == null ? oldRow : newRow));
        ps.setString(4, clause);
        ps.setString(5, clobs.toString());
        ps.setString(6, blobs.toString());
        ps.executeUpdate();
        ps.close();
    }
}
