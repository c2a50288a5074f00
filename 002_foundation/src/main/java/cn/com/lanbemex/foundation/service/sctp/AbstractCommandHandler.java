/*
 * Gives each ICommandHandle subclass a commons-logging Log named after its concrete runtime class.
 */
package cn.com.lanbemex.foundation.service.sctp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCommandHandler implements ICommandHandle {
	protected Log log = LogFactory.getLog(getClass());

}
