// Stand-in for WebLogic's weblogic.management.Helper (host program): opens the admin MBean home through
// a JMX service URL (service:jmx:...); any other url, or a refused connection, throws.
package weblogic.management;

import java.util.HashMap;

import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class Helper {
    public static MBeanHome getAdminMBeanHome(String user, String password, String url) throws Exception {
        HashMap env = new HashMap();
        env.put("jmx.remote.credentials", new String[] { user, password });
        return new MBeanHome(JMXConnectorFactory.connect(new JMXServiceURL(url), env).getMBeanServerConnection());
    }
}
