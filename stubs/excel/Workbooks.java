// Stands in for excel.Workbooks (Excel through the J-Integra COM bridge): the open workbooks.
package excel;

import java.util.ArrayList;

public class Workbooks {
    final ArrayList list = new ArrayList();
    public Workbook add(Object template) { Workbook w = new Workbook(this); list.add(w); return w; }
}
