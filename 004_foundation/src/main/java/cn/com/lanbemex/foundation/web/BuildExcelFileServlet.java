/*
 * Turns an HTML table fragment posted in the "content" parameter into a protected Excel sheet and
 * streams it back as the response. service cuts out the text between the two marker comments, then
 * walks the TR and TD tags row by row using string searches. Each cell's text becomes a JXL Label,
 * with its format chosen by row index. colSpan and rowSpan values become merged cells, and a
 * shared position string records cells covered by rowSpan so that later rows skip them. Row 1's
 * texts are also rejoined into one padded string that is merged across that row.
 */
package cn.com.lanbemex.foundation.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

//往客户端下载字符流
public class BuildExcelFileServlet extends HttpServlet {

	/**
	 * Only doGet uses this; service sets its own Excel content type.
	 */
	private static final String CSV_CONTENT_TYPE = "file/csv"
			+ "; charset=gb2312"; //下载字符流时content type常量

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
	}

	/**
	 * The doGet method of the servlet. <br>
	 * 
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		response.setContentType(CSV_CONTENT_TYPE);//设定下载类型
		PrintWriter out = response.getWriter();

		// Writes a fixed HTML reply, whatever the request holds.
		out.println("<html>");
		out.println("<head><title>BuildExcelFileServlet</title></head>");
		out.println("<body bgcolor=\"#ffffff\">");
		out.println("<p>The servlet has received a GET. This is the reply.</p>");
		out.println("</body></html>");

	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occure
	 */
	public void init() throws ServletException {
	}
	
    /**
     * Overriding service means every request method is handled here, including GET.
     */
    public void service(HttpServletRequest request, HttpServletResponse response)
		  throws IOException, ServletException {

		response.setContentType("application/vnd.ms-excel"
			+ "; charset=gb2312"); //下载字符流时content type常量        
		// The workbook is written straight into this stream, so the content type has to be set
		// before it is obtained.
		OutputStream os = response.getOutputStream();
		try
		{
			String excel = request.getParameter("content");
			String strRows= request.getParameter("strRows");
			// A missing or empty strRows counts as 0. A non-numeric value makes parseInt throw,
			// which reaches the client as a ServletException.
			if(strRows==null||strRows.equals("")) strRows="0";
			int intCols = 7;
			int intWidths = intCols*16 ;
			// The 7 columns give 112. With strRows=5 the width is 112/4=28; with strRows 0 or 1
			// the width stays 112.
			int intAverageWidth = Integer.parseInt(strRows) > 1 ? intWidths / (Integer.parseInt(strRows)-1) : intWidths;
			WritableWorkbook workbook = Workbook.createWorkbook(os);
			WritableSheet sheet = workbook.createSheet("报表打印", 0);
			sheet.getSettings().setProtected(true); 
			sheet.getSettings().setPassword("abcdlsjfldjldk"); 
	        WritableFont wf = null;
	        WritableCellFormat wcfFC = null;
		    // wcfFC is the bordered, wrapped, centred format for rows 2 and later. Title is used
		    // for row 0 and Item for row 1.
		    wf = new WritableFont(WritableFont.ARIAL,8);
		    wcfFC = new WritableCellFormat(wf);
		    wcfFC.setBorder(Border.ALL,BorderLineStyle.THIN);
		    wcfFC.setWrap(true);
		    wcfFC.setAlignment(Alignment.CENTRE);
		    wcfFC.setVerticalAlignment(VerticalAlignment.CENTRE);
		    
		    wf = new WritableFont(WritableFont.ARIAL,13);
		    WritableCellFormat Title = new WritableCellFormat(wf); 
		    Title.setAlignment(Alignment.CENTRE); 
		    
		    wf = new WritableFont(WritableFont.ARIAL,8);
		    WritableCellFormat Item = new WritableCellFormat(wf); 
		    Item.setAlignment(Alignment.LEFT); 
	
		    // Both markers must be present. Otherwise the method returns before anything is
		    // written to the stream, and a null content throws.
		    if(excel.indexOf("<!-- ks -->") <= -1 || excel.indexOf("<!-- js -->") <= -1)
		    {
		    	System.out.println("无效！");
		    	return;
		    }
			String strList ="";
			String strItem ="";
			String strRow ="";
			String strCol ="";
			int intRow=0;
			int intCol=0;
			int intPostionCol=0;
			if(excel.indexOf("<!-- ks -->") > -1)
			{
				// 11 is the length of the start marker, so only the text between the markers is
				// kept.
				excel = excel.substring(excel.indexOf("<!-- ks -->")+11,excel.indexOf("<!-- js -->"));
				
				//表格处理开始					
				if(excel.indexOf("</TR>") > -1)
				{
					String strTemp = excel;
					strList = "";
					ArrayList strTitle = new ArrayList();
					String position = "";
					while(strTemp.indexOf("</TR>") > -1)
					{
						// The tag search is case-sensitive, so only uppercase TR and TD tags are
						// found.
						strRow = strTemp.substring(strTemp.indexOf("<TR"),strTemp.indexOf("</TR>")+5);
						intCol =0;
						strCol = strRow;
						boolean istrue = true;
						//分列处理排版行列
						while (strCol.indexOf("</TD>") > -1)
						{
							// Skips columns that position marks as covered; for example, "3,0;" at
							// row 3 moves intCol from 0 to 1.
							while (position.indexOf(intRow+","+intCol+";") > -1 || position.indexOf(";"+intRow+","+intCol+";") > -1 || position.indexOf(";"+intRow+","+intCol) > -1)
							{								
								intCol++;
							}
							strItem = strCol.substring(strCol.indexOf("<TD"),strCol.indexOf("</TD>"));
							//如果达式内有超连接，则重新抓取文字
							while (strItem!=null && strItem.indexOf("</A>") > -1)
							{
								strItem = strItem.substring(strItem.indexOf("<A"),strItem.indexOf("</A>"));								
							}
							// The value is the text after the last '>', so earlier markup is
							// dropped.
							String strValue = strItem.substring(strItem.lastIndexOf(">")+1);
							if(intRow==1)
							{
								strList += strValue;
								strTitle.add(strValue);
							}
							//设定表格行列宽度
							if(intCol==0)
								sheet.setColumnView(intCol, 18);
							else
								sheet.setColumnView(intCol,intAverageWidth);
							
							if(intRow==2)
								sheet.setRowView(intRow, 20);
							//合并列
							if(strItem.indexOf("colSpan")> -1 && strItem.indexOf(">") > -1)
							{
								// The +8 skips "colSpan" plus the '=' sign. For colSpan=3
								// align=center the first token is "3", and columns intCol to
								// intCol+2 are merged. The token must be a bare integer, or
								// parseInt throws.
								String strtmp = strItem.substring(strItem.indexOf("colSpan")+8,strItem.lastIndexOf(">"));
								strtmp = strtmp.trim().split("\\s+")[0];
								sheet.mergeCells(intCol,intRow,intCol+Integer.parseInt(strtmp)-1,intRow);
								Label label = null;
								if (intRow==0)
								{
									label = new Label(intCol,intRow,strValue,Title);
								}
								else if (intRow==1)
								{
									label = new Label(intCol,intRow,strValue,Item);
								}
								else
								{
									label = new Label(intCol,intRow,strValue,wcfFC);
								}	sheet.addCell(label);
								
								// Together with the intCol++ below, this moves past every merged
								// column.
								intCol += Integer.parseInt(strtmp)-1;		
								
							}
							else
							{
								Label label = null;
								if (intRow==0)
								{
									label = new Label(intCol,intRow,strValue,Title);
								}
								else if (intRow==1)
								{
									label = new Label(intCol,intRow,strValue,Item);
								}
								else
								{
									label = new Label(intCol,intRow,strValue,wcfFC);
								}		
								
								sheet.addCell(label);	
							}
							//合并行	
							if(strItem.indexOf("rowSpan")> -1 && strItem.indexOf(">") > -1)
							{
								String strtmp = strItem.substring(strItem.indexOf("rowSpan")+8,strItem.lastIndexOf(">")).trim().split("\\s+")[0];
								istrue = strtmp!=null && !strtmp.equals("");
								if (istrue==true)
								{
									strtmp = strtmp.trim();
									sheet.mergeCells(intCol,intRow,intCol,intRow+Integer.parseInt(strtmp)-1);
									
									// For rowSpan=3 at row 2, col 1, this appends "3,1;4,1;".
									for (int rr=1; rr < Integer.parseInt(strtmp); rr++)
									{
										position +=(intRow+rr) + ","+intCol+";";
									}						
								}
							}
							if(strCol.indexOf("</TD>") > -1)
								strCol = strCol.substring(strCol.indexOf("</TD>")+5);
							intCol++;
							// After row 0, intPostionCol holds that row's width in columns, spans
							// included, and it serves as the right edge of the row 1 merge.
							if(intRow==0)
							{
								intPostionCol = intCol;
							}
						}
						if(intRow==1)
						{
							String strTmpA = "";
							StringBuffer s = new StringBuffer();
							if(strTitle==null || strTitle.size()==0)
							{
								strTmpA ="";
							}
							else
							{
								// intPing is the gap in spaces between titles. For example, three
								// titles totalling 45 bytes give (245-45)/2=100. A negative result
								// adds no spaces, and getBytes uses the platform charset.
								int intPing = strTitle.size() > 1 ? (245-strList.getBytes().length)/(strTitle.size()-1) : 0;			
								for (int num=0; num < strTitle.size(); num++ )
								{
									s.append(strTitle.get(num));
									if (num!= strTitle.size()-1)
									{
										for (int t=0; t < intPing; t++ )
										{
											s.append(" ");
										}
									}							
								}
								strTmpA=s.toString();
							}
							strList = strTmpA;
							// This replaces cell (0,1) with the joined string, and the merge then
							// spans row 1 from column 0.
							Label label2 = new Label(0,1,strList,Item);
																
							sheet.addCell(label2);
							sheet.mergeCells(0,1,intPostionCol,1);
						}
						//按行读取完毕
						if(strTemp.indexOf("</TR>") > -1)
							strTemp =strTemp.substring(strTemp.indexOf("</TR>")+5);
						intRow++;
					}
				}
				//表格处理结束
			}
			//导入到excel
			workbook.write();
			workbook.close();
			os.close();
			
		}
		catch(Exception ex)
		{
			// Every failure, parse errors included, is rethrown as a ServletException.
			throw new ServletException(ex);
		}
    }
}
