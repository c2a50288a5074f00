// Stands in for excel.Workbooks (Excel through the J-Integra COM bridge): the open workbooks.
package excel;

public class Workbooks {
    public Workbook add(Object template) { return new Workbook(); }
}
