// Stands in for excel.Worksheet (Excel through the J-Integra COM bridge): a sheet's cells, keyed "A1", "B2", ...
package excel;

import java.util.Map;

public class Worksheet {
    final Map cells;
    public Worksheet(Object sheet) { this.cells = (Map) sheet; }
    /**
     * cell2 is ignored here; Excel spans from cell1 to cell2.
     */
    public Range getRange(String cell1, Object cell2) { return new Range(this, cell1); }
}
