// Stands in for excel.Workbook (Excel through the J-Integra COM bridge): one workbook with its sheets, in memory
// (nothing to save or release on close).
package excel;

public class Workbook {
    private final Sheets sheets = new Sheets();
    public Sheets getWorksheets() { return sheets; }
    public void close(Object saveChanges, Object fileName, Object routeWorkbook) { }
}
