// Stands in for Struts 1.2's org.apache.struts.action.ActionError (gone in Struts 1.3): an ActionMessage.
package org.apache.struts.action;

public class ActionError extends ActionMessage {
    /**
     * Only this constructor here; Struts also has key-only and multi-value ones.
     */
    public ActionError(String key, Object value0) {
        super(key, value0);
    }
}
