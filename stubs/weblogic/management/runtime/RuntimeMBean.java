// Stand-in for WebLogic's weblogic.management.runtime.RuntimeMBean (host program).
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface RuntimeMBean extends WebLogicMBean {
}
