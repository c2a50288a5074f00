// Stands in for dori.jasper.engine.JRExporterParameter (JasperReports' old exporter parameter keys).
package dori.jasper.engine;

public class JRExporterParameter {
    public static final JRExporterParameter JASPER_PRINT = new JRExporterParameter();
    public static final JRExporterParameter OUTPUT_WRITER = new JRExporterParameter();
    public static final JRExporterParameter OUTPUT_STRING_BUFFER = new JRExporterParameter();
    public static final JRExporterParameter PAGE_INDEX = new JRExporterParameter();
}
