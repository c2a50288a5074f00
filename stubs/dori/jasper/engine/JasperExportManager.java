// Stands in for dori.jasper.engine.JasperExportManager (JasperReports' old package name): exports through net.sf.jasperreports.
package dori.jasper.engine;

public class JasperExportManager {
    public static byte[] exportReportToPdf(JasperPrint jasperPrint) throws net.sf.jasperreports.engine.JRException {
        return net.sf.jasperreports.engine.JasperExportManager.exportReportToPdf(jasperPrint.getPrint());
    }
}
