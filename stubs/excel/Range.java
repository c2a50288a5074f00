// Stands in for excel.Range (Excel through the J-Integra COM bridge): a rectangle such as "A1:C3" of a worksheet's cells.
package excel;

public class Range {
    private final Worksheet sheet;
    private final int c1, r1, c2, r2;

    Range(Worksheet sheet, String ref) {
        this.sheet = sheet;
        String[] p = ref.toUpperCase().split(":");
        String last = p[p.length - 1];
        // One-letter columns only: Excel takes "AA1", which throws here.
        c1 = p[0].charAt(0) - 'A'; r1 = Integer.parseInt(p[0].substring(1));
        c2 = last.charAt(0) - 'A'; r2 = Integer.parseInt(last.substring(1));
    }

    private String key(int r, int c) { return (char) ('A' + c) + String.valueOf(r); }

    public void setValue(Object value) {
        Object[][] v = (Object[][]) value;
        for (int r = r1; r <= r2; r++)
            for (int c = c1; c <= c2; c++)
                sheet.cells.put(key(r, c), v[r - r1][c - c1]);
    }

    public Object getValue() {
        Object[][] v = new Object[r2 - r1 + 1][c2 - c1 + 1];
        for (int r = r1; r <= r2; r++)
            for (int c = c1; c <= c2; c++)
                v[r - r1][c - c1] = sheet.cells.get(key(r, c));
        return v;
    }
}
