package cn.com.lanbemex.foundation.security;

import com.linar.jintegra.Cleaner;

import excel.Application;
import excel.Range;
import excel.Sheets;
import excel.Workbook;
import excel.Workbooks;
import excel.Worksheet;

import java.util.Date;

public class testexcel {
  public static void main(String[] args) {

    try {
      // Launch Excel
      Application application = new Application();
      // Excel stays visible, and the pause before the read-back keeps the written values on screen
      // for ten seconds.
      application.setVisible(true);

      // Create a new workbook
      Workbooks workbooks = application.getWorkbooks();
      Workbook workbook = workbooks.add(null);

      // Add a worksheet to the workbook
      Sheets sheets = workbook.getWorksheets();
      Worksheet newsheet = new Worksheet(sheets.add(null, null, null, null));

      // Select a range in the worksheet
      Range range = newsheet.getRange("A1:C3", null);

      // Put some data in the range, a 3x3 array of objects
      Object[][] values = new Object[][] {
          {"defe", new Boolean(false), new Double(8.000405022276226)},
          {new Date(), new Integer(5454), new Float(3.142857142857143)},
          {new Boolean(true), "dffe", new Date()},
          };
      // The 3x3 array matches the A1:C3 range cell for cell.
      range.setValue(values);

      // Retrieve and list the objects in the range
      Thread.sleep(10000);
      // Reading a multi-cell range returns a two-dimensional array, and this cast relies on that.
      values = (Object[][])range.getValue();
      for(int i=0; i<values.length; i++) {
        for(int j=0; j<values[i].length; j++)
          System.out.print(new StringBuffer().append(values[i][j]).append("\t").toString());
        System.out.println();
      }

      // Close the workbook without saving the changes
      workbook.close(new Boolean(false),null,null);

      // Quit Excel
      application.quit();

    } catch (Exception e) {
      // Whatever happens, the finally block still releases the external references held from
      // Excel.
      e.printStackTrace();

    } finally {
      // Ensure that all external references from the application are released.
      Cleaner.releaseAll();
    }
  }
}
