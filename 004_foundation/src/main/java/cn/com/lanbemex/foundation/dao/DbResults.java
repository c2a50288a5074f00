/*
 * Wraps one query result: the connection, the database product name and version, the open result
 * set, the column names, and a Vector of String[] rows filled through addRow. Readers fetch cells
 * by position or by column name. Two renderers turn the stored rows into a bordered text table on
 * standard output or into an HTML table string. Both read the Vector, not the result set.
 */
package cn.com.lanbemex.foundation.dao;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Database query result and helper methods
 */
public class DbResults implements Serializable
{
	private Connection connection = null;

	private String productName = null, productVersion = null;
	private ResultSet resultSet = null;

	private int columnCount = 0;
	private String[] columnNames = null, columnValues = null;
	private Vector rows = null;

	public DbResults(Connection connection, String productName, String productVersion,
			ResultSet resultSet, int columnCount, String[] columnNames)
	{
		super();
		this.connection = connection;
		this.productName = productName;
		this.productVersion = productVersion;
		this.resultSet = resultSet;
		this.columnCount = columnCount;
		this.columnNames = columnNames;
		this.columnValues = new String[columnCount];
		rows = new Vector();
	}

    /**
     * Calls getResultSet first, which rewinds the cursor as a side effect; when the result set is
     * null, nothing is printed.
     */
    public void PrintQueryResults(String title, int colWidth, boolean printDbInfo)
    {

        if(getResultSet() == null)
			return;

        if(printDbInfo)
        {
            System.out.println(new StringBuffer("Database: ").append(getProductName()).toString());
            System.out.println(new StringBuffer("Version: ").append(getProductVersion()).toString());
            System.out.println();
        }
        
        System.out.println(new StringBuffer(String.valueOf(title)).append(": ").toString());
        // The underline has one '=' more than the title's length, so it spans "title:"; for "T1"
        // it is "===".
        String border = padText("", title.length() + 1, "=");
        System.out.println(border);

        border = buildBorder(colWidth, getColumnCount());
        System.out.println(border);

        String row = buildRow(getColumnNames(), colWidth);
        System.out.println(row);
        System.out.println(border);

        for(int rowIndex = 0; rowIndex < getRowCount(); rowIndex++)
        {
            row = buildRow(getRow(rowIndex), colWidth);
            System.out.println(row);
        }

        System.out.println(border);
    }

    /**
     * Each column gets width+1 dashes and a '+', so width 3 with 2 columns gives "+----+----+",
     * the same length as a row from buildRow.
     */
    private String buildBorder(int width, int entryCount)
    {
        String dash = padText("", width + 1, "-");
        StringBuffer border = new StringBuffer("+");
        
        for(int xx = 0; xx < entryCount; xx++)
        {
            border.append(dash);
            border.append("+");
        }

        return border.toString();
    }

    /**
     * Pads on the left, so values come out right-aligned: padText("ab", 5, " ") gives "   ab". A
     * value already at or beyond endWidth is returned whole, not cut, and null prints as "<null>".
     */
    private String padText(String value, int endWidth, String padChars)
    {
        if(value == null)
        {
            value = "<null>";
        }

        StringBuffer paddedString = new StringBuffer("");
        for(int xx = 0; xx < endWidth - value.length(); xx++)
        {
            paddedString.append(padChars);
        }

        paddedString.append(value);
        return paddedString.toString();
    }

    private String buildRow(String rowValues[], int width)
    {
        StringBuffer row = new StringBuffer();
        row.append("|");
        for(int xx = 0; xx < rowValues.length; xx++)
        {
            // Values are trimmed before padding; with width 3, "ab" becomes "| ab |", matching a
            // "+----+" border cell.
            row.append(padText(rowValues[xx] == null ? null : rowValues[xx].trim(), width, " "));
            row.append(" |");
        }

        return row.toString();
    }

	public void addRow(String[] rowValue)
	{
		rows.addElement(rowValue);
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	public String[] getColumnNames()
	{
		return columnNames;
	}

	public Connection getConnection()
	{
		return connection;
	}

	public String getField(int rowNumber, int fieldNumber)
	{
		String[] row = getRow(rowNumber);
		return row[fieldNumber];
	}

	/**
	 * Compares the trimmed name against columnNames in order, ignoring case, and takes the first
	 * match; an unknown name returns null rather than throwing.
	 */
	public String getField(int rowNumber, String fieldName)
	{
		int numm = 0;
		while ((numm < columnCount)
				&& !columnNames[numm].equalsIgnoreCase(fieldName.trim()))
			numm++;
		if (numm < columnCount)
			return getField(rowNumber, numm);
		else
			return null;
	}

	public String getProductName()
	{
		return productName;
	}

	public String getProductVersion()
	{
		return productVersion;
	}

	public ResultSet getResultSet()
	{
		try
		{
			// Rewinding lets each caller start from the first row; a forward-only result set may
			// throw here, and then the message goes to standard error and the set is still
			// returned.
			resultSet.beforeFirst();
		} catch (SQLException se)
		{
			//the result set may not support beforeFirst
			System.err.println(se.getMessage());
		}
		return resultSet;
	}

	public String[] getRow(int rowNumber)
	{
		return (String[]) rows.elementAt(rowNumber);
	}

	public int getRowCount()
	{
		return rows.size();
	}

	/**
	 * Counts only rows added through addRow, whatever the result set still holds.
	 */
	public boolean isEmpty()
	{
		if (getRowCount() == 0)
			return true;
		else
			return false;
	}

    public String toHTMLTable(String bgColor)
    {
        StringBuffer buffer = new StringBuffer("<TABLE BORDER=1>\n");
        
        // The optional colour applies only to the header row; each data row opens a plain TR.
        if(bgColor != null)
            buffer.append(new StringBuffer("<TR BGCOLOR=\"").append(bgColor).append("\">\n").toString());
        else
            buffer.append("<TR>\n");

        // Header row
        int xx = 0;
        for(xx = 0; xx < getColumnCount(); xx++)
            buffer.append(new StringBuffer("<TD>").append(columnNames[xx]).toString());

        // Fill with rows
        for(xx = 0; xx < getRowCount(); xx++)
        {
            buffer.append("\n <TR>\n");
            String cols[] = getRow(xx);
            for(int yy = 0; yy < getColumnCount(); yy++)
                buffer.append(new StringBuffer("<TD>").append(cols[yy]).toString());
        }

        buffer.append("\n</TABLE>");

        return buffer.toString();
    }

}
