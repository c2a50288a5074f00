// Stands in for dori.jasper.engine.JasperPrint (JasperReports' old package name): holds a filled net.sf.jasperreports JasperPrint.
package dori.jasper.engine;

import java.io.Serializable;
import java.util.List;

public class JasperPrint implements Serializable {
    private final net.sf.jasperreports.engine.JasperPrint print;

    public JasperPrint(net.sf.jasperreports.engine.JasperPrint print) {
        this.print = print;
    }

    public net.sf.jasperreports.engine.JasperPrint getPrint() {
        return print;
    }

    public List getPages() {
        return print.getPages();
    }
}
