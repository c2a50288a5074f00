// Stands in for dori.jasper.engine.JasperFillManager (JasperReports' old package name): fills through net.sf.jasperreports.
package dori.jasper.engine;

import java.sql.Connection;
import java.util.Map;

public class JasperFillManager {
    public static JasperPrint fillReport(String sourceFileName, Map parameters, Connection connection)
            throws net.sf.jasperreports.engine.JRException {
        return new JasperPrint(net.sf.jasperreports.engine.JasperFillManager.fillReport(sourceFileName, parameters, connection));
    }
}
