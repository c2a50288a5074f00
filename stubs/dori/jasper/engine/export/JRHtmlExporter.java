// Stands in for dori.jasper.engine.export.JRHtmlExporter (JasperReports' old HTML exporter): hands on to net.sf.jasperreports HtmlExporter.
package dori.jasper.engine.export;

import dori.jasper.engine.JRExporterParameter;
import dori.jasper.engine.JasperPrint;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.MapHtmlResourceHandler;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterConfiguration;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleHtmlReportConfiguration;
import net.sf.jasperreports.web.util.WebHtmlResourceHandler;

public class JRHtmlExporter {
    private final Map parameters = new HashMap();

    public void setParameter(JRExporterParameter parameter, Object value) {
        parameters.put(parameter, value);
    }

    public void exportReport() throws net.sf.jasperreports.engine.JRException {
        HtmlExporter exporter = new HtmlExporter();
        exporter.setExporterInput(new SimpleExporterInput(((JasperPrint) parameters.get(JRExporterParameter.JASPER_PRINT)).getPrint()));
        StringBuffer buffer = (StringBuffer) parameters.get(JRExporterParameter.OUTPUT_STRING_BUFFER);
        Writer writer = buffer != null ? new StringWriter() : (Writer) parameters.get(JRExporterParameter.OUTPUT_WRITER);
        SimpleHtmlExporterOutput output = new SimpleHtmlExporterOutput(writer);
        output.setImageHandler(new MapHtmlResourceHandler(new WebHtmlResourceHandler(parameters.get(JRHtmlExporterParameter.IMAGES_URI) + "{0}"),
                (Map) parameters.get(JRHtmlExporterParameter.IMAGES_MAP)));
        exporter.setExporterOutput(output);
        SimpleHtmlReportConfiguration report = new SimpleHtmlReportConfiguration();
        report.setPageIndex((Integer) parameters.get(JRExporterParameter.PAGE_INDEX));
        exporter.setConfiguration(report);
        SimpleHtmlExporterConfiguration config = new SimpleHtmlExporterConfiguration();
        config.setHtmlHeader((String) parameters.get(JRHtmlExporterParameter.HTML_HEADER));
        config.setBetweenPagesHtml((String) parameters.get(JRHtmlExporterParameter.BETWEEN_PAGES_HTML));
        config.setHtmlFooter((String) parameters.get(JRHtmlExporterParameter.HTML_FOOTER));
        exporter.setConfiguration(config);
        exporter.exportReport();
        if (buffer != null) buffer.append(writer.toString());
    }
}
