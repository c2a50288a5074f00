/*
 * Groups the columns of a query result table, together with an optional custom header, the
 * position of a totals row and that row's label. It is built from a columnSet XML node whose child
 * column elements become Column objects in document order, and it can write itself back as XML.
 * toHtml renders the header, then one row for each record of the first data set in a DAOResult by
 * asking each Column for its cell. It then places the totals row from getStatisticalHtml before or
 * after the data, depending on statisticalRowNum.
 */
package cn.com.lanbemex.foundation.tool.query.model;

import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.dao.DataRow;
import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.XmlUtil;
import cn.com.lanbemex.foundation.xml.XmlNode;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ColumnSet {
	private String tableHead;
    /**
     * Holds Column objects in display order; the no-argument constructor leaves it null, and
     * toString and both HTML methods call size() on it, so setColumnList must come first.
     */
    private ArrayList columnList;
    /**
     * toHtml recognizes "-1" (totals after the data) and "1" (totals before the data); any other
     * value, null included, leaves the totals row out.
     */
    private String statisticalRowNum;
    private String hjTitle;
    public ColumnSet() {
    	
	}
    public ColumnSet(XmlNode node){
    	
    	this.tableHead = node.getAttribute("tableHead");
    	this.statisticalRowNum = node.getAttribute("statisticalRowNum");
    	this.hjTitle = node.getAttribute("hjTitle");
    	
    	// Column nodes are parsed from the node's inner text; when none are found the list is left
    	// empty rather than null.
    	XmlNode[] nodes=XmlUtil.getElementNodeList(node.getValueStr(),"column");
    	columnList=new ArrayList();
    	if(null!=nodes){
    		for(int i=0;i<nodes.length;i++){
        		columnList.add(new Column(nodes[i]));
        	}
    	}	
    }
    public void setTableHead(String tableHead) {
        this.tableHead = tableHead;
    }
    public void setColumnList(ArrayList columnList) {
        this.columnList = columnList;
    }
    public void setStatisticalRowNum(String statisticalRowNum) {
        this.statisticalRowNum = statisticalRowNum;
    }
    public void setHjTitle(String hjTitle) {
        this.hjTitle = hjTitle;
    }
    public String getTableHead() {
        return tableHead;
    }
    public ArrayList getColumnList() {
        return columnList;
    }
    public String getStatisticalRowNum() {
        return statisticalRowNum;
    }
    public String getHjTitle() {
        return hjTitle;
    }
    public String toString(){
    	StringBuffer sb=new StringBuffer("");
    	sb.append(new StringBuffer()
    	.append("  <columnSet tableHead=\"").append(StringUtil.toEncodedXml(StringUtil.nvl(tableHead)))
    	.append("\" statisticalRowNum=\"").append(StringUtil.nvl(statisticalRowNum))
    	.append("\" hjTitle=\"").append(StringUtil.nvl(hjTitle))
    	.append("\">\r\n").toString());
    	for(int i=0;i<columnList.size();i++){
    		sb.append(columnList.get(i));
    	}
    	
    	sb.append("  </columnSet>\r\n");
        return sb.toString();
    }
    /**
     * A non-empty tableHead is returned verbatim as the header markup; otherwise one row is built
     * with each column's caption in a List_item cell.
     */
    public String generateTableHeadHtml(){
    	if(!StringUtil.isNullString(getTableHead())){
    		return getTableHead();
    	}
    	StringBuffer sb=new StringBuffer("<tr>");
    	for(int i=0;i<columnList.size();i++){
    		Column col=(Column)columnList.get(i);
    		sb.append(new StringBuffer().append("<td class=\"List_item\">").append(col.getCaption()).append("</td>").toString());
    	}
    	sb.append("</tr>\r\n");
    	return sb.toString();
    }
    public String toHtml(DAOResult drs){
    	String head=generateTableHeadHtml();
        // On failure the logged error text is returned instead of table markup.
        if (!drs.isSuccess()) {
            LogMgr.debug(this.getClass(), drs.getError());
            return drs.getError();
        }
        // An empty first data set yields only the header, with no totals row.
        if (drs.isEmpty(0)) {
            return head;
        }
        //生成数据行
        StringBuffer sb=new StringBuffer("");
        
    	cn.com.lanbemex.foundation.dao.DataSet dataSet=drs.toDataSet(0);
    	int rowNum=1;
    	while(dataSet.hasNext()){
    		DataRow dataRow=(DataRow)dataSet.next();
    		sb.append("<tr class=\"List_tr\">");
    		for(int i=0;i<columnList.size();i++){
    			Column col=(Column)columnList.get(i);
    			// The raw field value is looked up by the column's fieldName; the column's own
    			// script may still replace it.
    			String value=dataRow.getFieldValueByName(col.getFieldName());
    			sb.append(col.toHtml(value, rowNum,dataRow));
    		}
    		sb.append("</tr>\r\n");
    		rowNum++;
    	}
    	String data=sb.toString();
        // getStatisticalHtml calls toDataSet(0) again and walks all records a second time to build
        // the totals.
        if("-1".equals(this.statisticalRowNum)){
        	String ssss=getStatisticalHtml(drs);
        	return new StringBuffer().append(head).append(data).append(ssss).toString();
        } else if("1".equals(this.statisticalRowNum)){
        	String ssss=getStatisticalHtml(drs);
        	return new StringBuffer().append(head).append(ssss).append(data).toString();
        } else {
        	return new StringBuffer().append(head).append(data).toString();
        }  
    } 
    /**
     * The label cell takes the place of column 0, so totals start at column 1 and al.get(i-1)
     * holds column i. Non-summed columns get "" so that positions stay aligned.
     */
    public String getStatisticalHtml(DAOResult drs){
    	StringBuffer sb=new StringBuffer("");
    	sb.append("<tr class=\"List_tr\">");
    	if(StringUtil.isNullString(hjTitle)){
    		sb.append("<td nowrap >合  计</td>");    
    	} else {
    		sb.append(new StringBuffer().append("<td nowrap >").append(hjTitle).append("</td>").toString());
    	}	
    	cn.com.lanbemex.foundation.dao.DataSet dataSet=drs.toDataSet(0);
    	ArrayList al=new ArrayList();
    	int rowNum=1;
    	while(dataSet.hasNext()){
    		DataRow dataRow=(DataRow)dataSet.next();
    		for(int i=1;i<columnList.size();i++){
    			Column col=(Column)columnList.get(i);
    			if(col.isEnableSum()){
    				String value=dataRow.getFieldValueByName(col.getFieldName());
    				// Running totals are kept as strings. The first row adds its value; later rows
    				// add only when both the stored and the new value are non-empty, and an empty
    				// slot takes the new value. Example: "10", "", "2.5" give "10", "10", "12.5".
    				if(al.size()>=i){
    					String ttt = (String)al.get(i-1);
    					if(!StringUtil.isNullString(ttt)){
    						if(!StringUtil.isNullString(value)){
    							al.set(i-1,String.valueOf(Double.parseDouble(value)+Double.parseDouble(ttt)));//相同列值加总
    						}
    					} else {
    						al.set(i-1, value);
    					}
    				} else {
    					al.add(value);
    				}
    			} else {
    				if(al.size()<i){
    					al.add("");
    				}
    			}
    				
    		}
    		
    	}
    	for(int i=1;i<columnList.size();i++){
    		Column col=(Column)columnList.get(i);
    		// This lookup needs at least one record to have filled the list; toHtml calls this
    		// method only after checking that the data set is not empty.
    		String st=(String)al.get(i-1);
    		if(col.isEnableSum() && !StringUtil.isNullString(st)){
    			// An int column truncates the sum toward zero; every other type, including a null
    			// dataType on a summed column, gets the two-decimal grouped
    			// format.
    			if("int".equalsIgnoreCase(col.getDataType())){
                	// Example: a total of "12.9" prints as "12", and "-3.7" prints as "-3".
                	st=String.valueOf(new Double(st).intValue());
                } else {
                	DecimalFormat df = new DecimalFormat("###,##0.00");
                    st=df.format(Double.parseDouble(st));
                }
    		}  		
    		// The cell class follows the same rule as Column.toHtml, so totals line up with the
    		// data cells' styling.
    		if(StringUtil.isNullString(col.getClassStyle())){
    			sb.append(new StringBuffer().append("<td nowrap >").append(st).append("</td>").toString());
    		} else {
    			sb.append(new StringBuffer().append("<td class=\"").append(col.getClassStyle()).append("\" >").append(st).append("</td>").toString());
    		}  		
    	}
    	sb.append("</tr>\r\n");
    	return sb.toString();
    }
    /**
     * A standalone entry point that prints the XML-encoded contents of a fixed file path; it
     * shares no state with the rendering members.
     */
    public static void main(String[] args){
    	String s=FileUtil.readFile("c:/1.txt");
    	System.out.println(StringUtil.toEncodedXml(s));
    }
}
