package cn.com.lanbemex.foundation.dao;

import cn.com.lanbemex.foundation.util.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Every public method is static synchronized on DbUtil.class, so all calls, including connecting
 * and querying, run one at a time across threads.
 */
public class DbUtil
{

	/**
	 * Execute Insert, Update or Delete SQL statement
	 * @param dbPara database parameters
	 * @param sql SQL
	 * @param closeConnection if true, then close the Connection
	 */
	public static synchronized int executeUpdate(DbPara dbPara, 
												 String sql,
												 boolean closeConnection)
	{
		Connection con = null;
		if ((con = getConnection(dbPara)) != null)
		{
			return executeUpdate(con, sql, closeConnection);
		}
		return -1;
	}

	/**
	 * Execute Insert, Update or Delete SQL statement
	 * @param con Connection
	 * @param sql SQL
	 * @param closeConnection if true, then close the Connection
	 */
	public static synchronized int executeUpdate(
		Connection con,
		String sql,
		boolean closeConnection)
	{
		Statement stm = null;
		try
		{
			stm = con.createStatement();
			int rows = stm.executeUpdate(sql);
			stm.close();
			if (closeConnection)
				con.close();
			// -1 marks failure here and in the DbPara overload, keeping it apart from a valid
			// count of 0.
			return rows;
		} catch (SQLException ex1)
		{
			System.err.println(
				new StringBuffer("Error updating:").append(ex1).toString());
			closeQuietly(stm, con, closeConnection);
		}
		return -1;
	}

	/**
	 * Create JDBC connection
	 */
	public static synchronized Connection getConnection(DbPara dbPara)
	{
		try
		{
			// Load database driver if not already loaded
			Class.forName(dbPara.getDriverName());

			Connection con = null;
			// Establish network connection to database
			con =
				DriverManager.getConnection(
					dbPara.getUrl(),
					dbPara.getUser(),
					dbPara.getPassword());

			// Returns null when the driver class is missing or the connection fails; other runtime
			// exceptions, such as a null driver name, propagate.
			return con;
		} catch (ClassNotFoundException cnf)
		{
			System.err.println(
				new StringBuffer("Error loading driver:")
					.append(cnf)
					.toString());
			return null;
		} catch (java.sql.SQLException e)
		{
			e.printStackTrace();
			System.err.println(
				new StringBuffer("Error connecting: ")
					.append(e)
					.toString());
			return null;
		}
	}

	/**
	 * Query database by SQL statement and return query result
	 * @param dbPara database parameters
	 * @param sql SQL
	 * @param closeConnection if true, then close the Connection
	 */

	public static synchronized DbResults getQueryResults(DbPara dbPara, String sql, boolean closeConnection)
    {
        Connection con = null;
        if((con = getConnection(dbPara)) != null)
        {
			return getQueryResults(con, sql, closeConnection);
        }
        return null;
    }


	/**
	 * Query database by SQL statement and return query result
	 * @param con Connection
	 * @param sql SQL
	 * @param closeConnection if true, then close the Connection
	 */
	public static synchronized DbResults getQueryResults(Connection con, String sql, boolean closeConnection)
    {
        Statement stm = null;
        try
        {
            DatabaseMetaData dbMetaData = con.getMetaData();

            String productName = dbMetaData.getDatabaseProductName();
            String productVersion = dbMetaData.getDatabaseProductVersion();

            stm = con.createStatement();
            ResultSet resultSet = stm.executeQuery(sql);
            ResultSetMetaData resMetaData = 
                resultSet.getMetaData();

            int colCount = resMetaData.getColumnCount();
            
            String[] columnName = new String[colCount];
            // JDBC columns are 1-based, the array 0-based: with 3 columns, names 1..3 land in
            // slots 0..2. Names are trimmed, matching the trim in DbResults.getField.
            for(int i=1; i<colCount+1; i++)
                columnName[i-1] = resMetaData.getColumnName(i).trim();
            
            DbResults res = new DbResults(
                con, productName, productVersion, resultSet, colCount, columnName);

            // Every row is read into memory before returning.
            while(resultSet.next())
            {
                String[] rowValue = new String[colCount];

                for(int xx=1; xx<colCount+1; xx++)
                {
                    rowValue[xx - 1] = StringUtil.nvl(resultSet.getString(xx));
                }

                res.addRow(rowValue);
            }

            // Closing the statement also closes its ResultSet, so the one kept in DbResults is
            // closed once this returns; the copied rows remain.
            stm.close();

			if (closeConnection)
	            con.close();

            return res;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println(new StringBuffer("Error querying:").append(e).toString());
            closeQuietly(stm, con, closeConnection);
            return null;
        }
    }

	/**
	 * Obtain a connection via JNDI from Weblogic Container
	 */

	public static synchronized Connection getWeblogicDataSourceConnection(
		String dataSourceName,
		String providerURL)
	{
		Connection conn = null;

		try
		{

			Context context = null;
			DataSource ds = null;
			// The lookup uses WebLogic's initial context factory at providerURL; any failure is
			// printed and null returned.
			Hashtable ht = new Hashtable();
			ht.put(
				Context.INITIAL_CONTEXT_FACTORY,
				"weblogic.jndi.WLInitialContextFactory");
			ht.put(Context.PROVIDER_URL, providerURL);

			context = new InitialContext(ht);
			ds = (DataSource) context.lookup(dataSourceName);
			conn = ds.getConnection();

		} catch (Exception e)
		{
			System.out.println(
				new StringBuffer("Exception at getWeblogicDataSourceConnection: ")
					.append(e.getMessage())
					.toString());
			e.printStackTrace();
		}
		return conn;
	}

    /**
     * Print the query result of the specified table to standard output
     * @param conn JDBC Connection
     * @param tableName table name
     * @param columnWidth column Width in standard output
     * @param withDbInfo with database product name and version information of connection
     * @param closeConnection if true, then close the connection after operation, else not
     */
    public static synchronized void printTable(Connection conn, 
                                               String tableName, 
                                               int columnWidth ,
                                               boolean withDbInfo,
                                               boolean closeConnection)
    {
        String sql = new StringBuffer("select * from ").append(tableName)
                                                 .toString();
        DbResults dbResults = getQueryResults(conn, sql, closeConnection);
        if (dbResults != null)
            dbResults.PrintQueryResults(tableName, columnWidth ,withDbInfo);
    }

    /**
     * Close errors are ignored so the failure already being reported is not replaced.
     */
    private static void closeQuietly(Statement stm, Connection con, boolean closeConnection)
    {
        try { if (stm != null) stm.close(); } catch (SQLException e) { }
        try { if (closeConnection && con != null) con.close(); } catch (SQLException e) { }
    }




}
