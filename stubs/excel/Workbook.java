// Stands in for excel.Workbook (Excel through the J-Integra COM bridge): one workbook with its sheets.
package excel;

public class Workbook {
    private final Workbooks owner;
    private final Sheets sheets = new Sheets();
    Workbook(Workbooks owner) { this.owner = owner; }
    public Sheets getWorksheets() { return sheets; }
    public void close(Object saveChanges, Object fileName, Object routeWorkbook) { owner.list.remove(this); }
}
