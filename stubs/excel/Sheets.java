// Stands in for excel.Sheets (Excel through the J-Integra COM bridge): the sheets of a workbook.
package excel;

import java.util.ArrayList;

public class Sheets {
    private final ArrayList list = new ArrayList();
    public Object add(Object before, Object after, Object count, Object type) { Object s = new java.util.HashMap(); list.add(s); return s; }
}
