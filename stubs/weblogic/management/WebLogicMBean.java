// Stand-in for WebLogic's weblogic.management.WebLogicMBean (host program): an MBean read through JMX.
package weblogic.management;

/**
 * Fewer members than WebLogic's, which also has getObjectName.
 */
public interface WebLogicMBean {
    String getName();

    Object getAttribute(String name) throws Exception;
}
