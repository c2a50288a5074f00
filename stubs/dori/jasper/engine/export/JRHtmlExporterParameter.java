// Stands in for dori.jasper.engine.export.JRHtmlExporterParameter (JasperReports' old HTML exporter parameter keys).
package dori.jasper.engine.export;

import dori.jasper.engine.JRExporterParameter;

public class JRHtmlExporterParameter extends JRExporterParameter {
    public static final JRHtmlExporterParameter IMAGES_MAP = new JRHtmlExporterParameter();
    public static final JRHtmlExporterParameter IMAGES_URI = new JRHtmlExporterParameter();
    public static final JRHtmlExporterParameter HTML_HEADER = new JRHtmlExporterParameter();
    public static final JRHtmlExporterParameter BETWEEN_PAGES_HTML = new JRHtmlExporterParameter();
    public static final JRHtmlExporterParameter HTML_FOOTER = new JRHtmlExporterParameter();
}
