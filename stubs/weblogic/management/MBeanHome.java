// Stand-in for WebLogic's weblogic.management.MBeanHome (host program): looks MBeans up by Name and Type
// in a JMX MBean server (WebLogic names its runtime MBeans "domain:Name=...,Type=...").
package weblogic.management;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import weblogic.management.runtime.RuntimeMBean;

public class MBeanHome {
    private final MBeanServerConnection server;

    public MBeanHome(MBeanServerConnection server) {
        this.server = server;
    }

    public RuntimeMBean getRuntimeMBean(String name, String type) throws Exception {
        Set names = server.queryNames(new ObjectName("*:Name=" + name + ",Type=" + type + ",*"), null);
        // Throws a plain Exception; WebLogic's throws InstanceNotFoundException.
        if (names.isEmpty()) throw new Exception("MBean not found: Name=" + name + ",Type=" + type);
        return bean((ObjectName) names.iterator().next());
    }

    public Set getMBeansByType(String type) throws Exception {
        Set result = new HashSet();
        for (Iterator i = server.queryNames(new ObjectName("*:Type=" + type + ",*"), null).iterator(); i.hasNext();) {
            result.add(bean((ObjectName) i.next()));
        }
        return result;
    }

    private RuntimeMBean bean(final ObjectName on) {
        return new RuntimeMBean() {
            public String getName() {
                return on.getKeyProperty("Name");
            }

            public Object getAttribute(String attr) throws Exception {
                return server.getAttribute(on, attr);
            }
        };
    }
}
