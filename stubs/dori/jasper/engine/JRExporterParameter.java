// Stands in for dori.jasper.engine.JRExporterParameter (JasperReports' old exporter parameter keys).
package dori.jasper.engine;

public class JRExporterParameter {
    public static final JRExporterParameter JASPER_PRINT = new JRExporterParameter("Jasper Print");
    public static final JRExporterParameter OUTPUT_WRITER = new JRExporterParameter("Output Writer");
    public static final JRExporterParameter OUTPUT_STRING_BUFFER = new JRExporterParameter("Output StringBuffer");
    public static final JRExporterParameter PAGE_INDEX = new JRExporterParameter("Page Index");

    private final String name;

    protected JRExporterParameter(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
