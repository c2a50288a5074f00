// Stands in for excel.Sheets (Excel through the J-Integra COM bridge): the sheets of a workbook.
package excel;

public class Sheets {
    public Object add(Object before, Object after, Object count, Object type) { return new java.util.HashMap(); }
}
