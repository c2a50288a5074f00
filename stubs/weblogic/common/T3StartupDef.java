// Stand-in for the WebLogic server's T3 startup-class interface (host program, not served):
// WebLogic calls setServices() and then startup() on a class named in its startup config.
package weblogic.common;

import java.util.Hashtable;

public interface T3StartupDef {
    void setServices(T3ServicesDef services);

    String startup(String name, Hashtable args) throws Exception;
}
