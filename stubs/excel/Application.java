// Stands in for excel.Application (Excel reached through the J-Integra COM bridge; no Excel here): an in-memory Excel
// (no window to show, no process to quit).
package excel;

public class Application {
    private final Workbooks workbooks = new Workbooks();
    public void setVisible(boolean visible) { }
    public Workbooks getWorkbooks() { return workbooks; }
    public void quit() { }
}
