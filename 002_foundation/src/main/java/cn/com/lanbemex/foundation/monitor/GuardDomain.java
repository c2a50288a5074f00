/*
 * Serializable holder of one guard's settings: name, timer and timer type, condition expression,
 * action type and parameter, description, and the IGuard object that performs the action.
 * GuardListener reads the timer type, timer and condition from it and hands the whole object to
 * the guard's doAction.
 */
package cn.com.lanbemex.foundation.monitor;

import java.io.Serializable;

/**
 * 监督DOMAIN
 *
 */
public class GuardDomain implements Serializable {
	
	private static final long serialVersionUID = 2418529195529604397L;

	private String name;
	/**
	 * Kept as text; GuardListener parses it as the number of one-second ticks between checks.
	 */
	private String timer;
	/**
	 * GuardListener schedules a guard only when this is "0".
	 */
	private String timer_type;
	private String action_type;
	private String action_param;
	/**
	 * Translated by ParserUtil and read as a boolean; the action runs only when it reads true.
	 */
	private String condition_expression;
	private String description;
	private IGuard guardObject;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTimer() {
		return timer;
	}
	public void setTimer(String timer) {
		this.timer = timer;
	}
	public String getTimer_type() {
		return timer_type;
	}
	public void setTimer_type(String timer_type) {
		this.timer_type = timer_type;
	}
	public String getAction_type() {
		return action_type;
	}
	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}
	public String getAction_param() {
		return action_param;
	}
	public void setAction_param(String action_param) {
		this.action_param = action_param;
	}
	public String getCondition_expression() {
		return condition_expression;
	}
	public void setCondition_expression(String condition_expression) {
		this.condition_expression = condition_expression;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Lists every field except guardObject, one per line separated by CRLF.
	 */
	public String toString() {
		return "GuardDomain[\r\n"
		    +"name:"+name+"\r\n"
			+"timer:"+timer+"\r\n"
	        +"timer_type:"+timer_type+"\r\n"
			+"description:"+description+"\r\n"
			+"condition_expression:"+condition_expression+"\r\n"
			+"action_param:"+action_param+"\r\n"
		    +"action_type:"+action_type+"\r\n]";
	}

	public IGuard getGuardObject() {
		return guardObject;
	}

	public void setGuardObject(IGuard guardObject) {
		this.guardObject = guardObject;
	}
	
}
