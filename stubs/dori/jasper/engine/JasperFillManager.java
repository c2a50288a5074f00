// Stands in for dori.jasper.engine.JasperFillManager (JasperReports' old package name): fills through net.sf.jasperreports.
// Reports compiled by the old engine can't be loaded by JasperReports 7, so a report design (.jrxml) is compiled first.
package dori.jasper.engine;

import java.sql.Connection;
import java.util.Map;

public class JasperFillManager {
    public static JasperPrint fillReport(String sourceFileName, Map parameters, Connection connection)
            throws net.sf.jasperreports.engine.JRException {
        if (sourceFileName.endsWith(".jrxml")) {
            return new JasperPrint(net.sf.jasperreports.engine.JasperFillManager.fillReport(
                    net.sf.jasperreports.engine.JasperCompileManager.compileReport(sourceFileName), parameters, connection));
        }
        return new JasperPrint(net.sf.jasperreports.engine.JasperFillManager.fillReport(sourceFileName, parameters, connection));
    }
}
