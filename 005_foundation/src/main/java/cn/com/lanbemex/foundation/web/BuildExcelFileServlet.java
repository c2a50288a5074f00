/*
 * Turns an HTML table, posted in the "content" request parameter between the markers "<!-- ks -->"
 * and "<!-- js -->", into a one-sheet protected Excel workbook that is streamed back as the
 * response. The service method finds rows and cells by plain string searching and writes each cell
 * as a jxl Label. Row 0 uses a larger centred font, row 1 is gathered into one padded, merged
 * line, and later rows get bordered, wrapped cells. colSpan and rowSpan become merged ranges, and
 * the cells covered by a rowSpan are recorded in a string so that later rows skip over them.
 */
package cn.com.lanbemex.foundation.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Alignment;
import jxl.write.Border;
import jxl.write.BorderLineStyle;
import jxl.write.Label;
import jxl.write.VerticalAlignment;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class BuildExcelFileServlet extends HttpServlet {
  /** The content type of the response to be generated. */
  private static final String CONTENT_TYPE = "file/csv; charset=gb2312";


  /** Initialization performed every time the servlet is started. */
  public void init() throws ServletException {
    // Nothing to set up.
  }


  /** Process the HTTP Get request */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
                        throws ServletException, IOException {

    // Set response content type
    response.setContentType(CONTENT_TYPE);

    // Writes a fixed HTML reply and does not look at the request.
    PrintWriter out = response.getWriter();
    out.println("<html>");
    out.println("<head><title>BuildExcelFileServlet</title></head>");
    out.println("<body bgcolor=\"#ffffff\">");
    out.println("<p>The servlet has received a GET. This is the reply.</p>");
    out.println("</body></html>");
  }


  public void destroy() {
  }

  public void service(HttpServletRequest request, HttpServletResponse response) throws
      IOException, ServletException{
    // The workbook bytes go straight to the raw output stream, so no writer may be opened on this
    // response.
    response.setContentType("application/vnd.ms-excel; charset=gb2312");
    ServletOutputStream out = response.getOutputStream();
    try
    {

      String tmp = (String)request.getParameter("content");
      int intRows=0;
      String strRows = request.getParameter("strRows");

      // A missing or empty row count becomes 0, and non-numeric text throws, which surfaces as a
      // ServletException.
      if(strRows == null || strRows.equals("")){
        strRows="0";
      }
      intRows = Integer.parseInt(strRows);
      // Shares a width of 112 among the columns after the first using integer division; for
      // example, strRows=5 gives 112/4 = 28, and 0 or 1 gives 112.
      int everyRowsLen = intRows > 1 ? 112/(intRows-1) : 112;
      WritableWorkbook workbook1 = jxl.Workbook.createWorkbook(out);
      WritableSheet writableSheet = workbook1.createSheet("报表打印", 0);
      // Protection stops the sheet from being edited in Excel without the password.
      writableSheet.getSettings().setProtected(true);
      writableSheet.getSettings().setPassword("abcdlsjfldjldk");

      Label l = null;
      WritableFont wf = new WritableFont(WritableFont.ARIAL,8);
      WritableCellFormat wcf = new WritableCellFormat(wf);
      wcf.setBorder(Border.ALL,BorderLineStyle.THIN);
      wcf.setWrap(true);//自动换行
      wcf.setAlignment(Alignment.CENTRE);//居中
      wcf.setVerticalAlignment(VerticalAlignment.CENTRE);//居中

      WritableFont wf1 = new WritableFont(WritableFont.ARIAL,13);
      WritableCellFormat wcf1 = new WritableCellFormat(wf1);
      wcf1.setAlignment(Alignment.CENTRE);

      WritableFont wf2 = new WritableFont(WritableFont.ARIAL,8);
      WritableCellFormat wcf2 = new WritableCellFormat(wf2);
      wcf2.setAlignment(Alignment.LEFT);


      // If either marker is absent, the method returns before any workbook is written.
      if(tmp.indexOf("<!-- ks -->")<=-1 || tmp.indexOf("<!-- js -->")<=-1){
        System.out.println("无效！");
        return;
      }

      String tmp1 = "";
      String tmp2 = "";
      int i = 0;
      int j = 0;
      int k = 0;

      // 11 is the length of "<!-- ks -->", so the text between the two markers is kept.
      tmp1 = tmp.substring(tmp.indexOf("<!-- ks -->") + 11 , tmp.indexOf("<!-- js -->"));
      if (tmp1.indexOf("</TR>") > -1) {
        tmp2 = tmp1;
        String tmp3;
        String tmp4;
        String tmp5;
        String tmp7;
        String tmp8="";
        ArrayList aList1 = new ArrayList();//存送数据
        String tmp9="";

        // Each pass handles one row; i is the sheet row and j the sheet column, and tmp9 lists
        // "row,col;" cells that are already covered by an earlier rowSpan.
        while (tmp2.indexOf("</TR>") > -1) {
          tmp3 = tmp2.substring(tmp2.indexOf("<TR"),
                                tmp2.indexOf("</TR>") + 5);
          j=0;
          tmp4 = tmp3;
          while (tmp4.indexOf("</TD>") > -1) {
            // Moves j right past any cells that a rowSpan from an earlier row already covers.
            while(tmp9.indexOf(i+","+j+";")>-1 || tmp9.indexOf(";"+i+","+j+";")>-1 || tmp9.indexOf(";"+i+","+j)>-1 ){
              //如果当前列不为空就继续移动一下列
              j++;
            }

            tmp5 = tmp4.substring(tmp4.indexOf("<TD"),
                                  tmp4.indexOf("</TD>"));

            while(tmp5!=null && tmp5.indexOf("</A>")>-1){//去链接标记
              tmp5 = tmp5.substring(tmp5.indexOf("<A"),
                                    tmp5.indexOf("</A>"));
            }

            // The cell text is whatever follows the last '>'; for example, "<TD colSpan=2>Total"
            // yields "Total".
            tmp7 = tmp5.substring(tmp5.lastIndexOf(">") + 1);
            //第二行的内容另行汇总
            if(i==1){//行
              // Keeps row 1 texts so they can later be rejoined into one merged cell.
              tmp8 = tmp8+tmp7;
              aList1.add(tmp7);
            }

            //写入excel,带样式和修改列的宽度,行的高度

            //改变列的宽度，第一列设为18
            if (j == 0) {
              writableSheet.setColumnView(j,18);
            }
            else{
              writableSheet.setColumnView(j,everyRowsLen);
            }
            //改变行的高度,取第三行
            if(i==2){//行
              writableSheet.setRowView(i,20);
            }

            // Adding 8 skips "colSpan" and the character after it, so "colSpan=3 align=x" gives
            // the token "3" and merges columns j to j+2.
            if ( tmp5.indexOf("colSpan") >-1 && tmp5.indexOf(">") >-1) { //要单独处理合并的
              String tmp10 = tmp5.substring(tmp5.indexOf("colSpan")+8 , tmp5.lastIndexOf(">"));
              int colspan = Integer.parseInt(tmp10.trim().split("\\s+")[0]);
              writableSheet.mergeCells(j,i,j+(colspan-1),i);
              if(i==0){//行
                l = new Label(j, i, tmp7,wcf1);
              }else if(i==1){
                l = new Label(j, i, tmp7,wcf2);
              }else{
                l = new Label(j, i, tmp7,wcf);
              }
              writableSheet.addCell(l);

              // Together with the j++ at the end of the loop, this moves past every merged column.
              j = j+colspan-1; //加上移动的列数
            }
            else{
              if (i == 0){ //行
                l = new Label(j, i, tmp7,wcf1);
              }
              else if(i == 1){
                l = new Label(j, i, tmp7,wcf2);
              }
              else{
                l = new Label(j, i, tmp7,wcf);
              }
              writableSheet.addCell(l);
            }


            if ( tmp5.indexOf("rowSpan") >-1 && tmp5.indexOf(">") >-1) { //要单独处理合并的
              // Merges down the column and records the rows below; for example, i=2, j=0,
              // rowSpan=3 adds "3,0;4,0;" to tmp9.
              String tmp10 = tmp5.substring(tmp5.indexOf("rowSpan")+8 , tmp5.lastIndexOf(">")).trim().split("\\s+")[0];
              if(tmp10 != null && !tmp10.equals("")){
                tmp10 = tmp10.trim();
                int rowSpan = Integer.parseInt(tmp10);
                writableSheet.mergeCells(j,i,j,i+(rowSpan-1));

                for(int n=1;n<rowSpan;n++){
                  tmp9 = tmp9+(i+n)+","+j+";";//行，列
                }
              }
            }

            if (tmp4.indexOf("</TD>") > -1) {
              tmp4 = tmp4.substring(tmp4.indexOf("</TD>")+5);
            }
            // After row 0, k holds its last column index, which sets how wide row 1's merge is.
            if (i == 0){
              k=j;//记录所有列，循环结束后，k是最大的列
            }
            j++;
          }
          //第二行合并为一个单元格
          if (i == 1) {
            StringBuffer strBuff = new StringBuffer();
            if (aList1 != null && aList1.size() != 0) {
              // Spaces go between texts so the line is about 245 bytes long; three texts of 45
              // bytes in total give (245-45)/2 = 100 spaces each.
              int lenTm = aList1.size() > 1 ? (245 - tmp8.getBytes().length) / (aList1.size() - 1) : 0;
              for (int a = 0; a < aList1.size(); a++) {
                strBuff.append(aList1.get(a));
                if (a != aList1.size() - 1) {
                  for (int b = 0; b < lenTm; b++) {
                    strBuff.append(" ");
                  }
                }
              }
            }
            tmp8 = strBuff.toString();
            // Overwrites cell (0,1) with the joined text and merges it across columns 0 to k+1.
            l = new Label(0, 1, tmp8,wcf2);
            writableSheet.addCell(l);
            writableSheet.mergeCells(0,1,k+1,1);
          }

          if (tmp2.indexOf("</TR>") > -1) {
            tmp2 = tmp2.substring(tmp2.indexOf("</TR>")+5);
          }
          i++;
        }
      }

      // The workbook must be written before it is closed, and both must happen before the stream
      // is closed.
      workbook1.write();
      workbook1.close();
      out.close();
    }catch(Exception e){
      throw new ServletException(e);
    }
}

}
