/*
 * Holds one guard definition: its name, its check period, the condition expression evaluated each
 * period, and the action's parameter and type. It also holds the IGuard object that carries out
 * the action. GuardListener reads the timer and timer type to schedule checks, evaluates the
 * condition, and hands the whole object to the IGuard. MailGuard reads the action parameter and
 * mails toString() as its body.
 */
package cn.com.lanbemex.foundation.monitor;

import java.io.Serializable;

public class GuardDomain implements Serializable {
	// 警戒名字
	private String name;

	// 周期时间(秒)
	private String timer;

	// 周期类型(0-按秒计时)
	private String timerType;

	// 警戒描述信息
	private String description;

	// 警戒条件
	private String conditionExpression;

	// 动作参数
	private String actionParam;

	// 动作类型
	private String actionType;

	// 警戒对象
	private IGuard guardObject;

	public String getAction_param() {
		return actionParam;
	}

	public String getAction_type() {
		return actionType;
	}

	public String getCondition_expression() {
		return conditionExpression;
	}

	public String getDescription() {
		return description;
	}

	public IGuard getGuardObject() {
		return guardObject;
	}

	public String getName() {
		return name;
	}

	/**
	 * Kept as text. GuardListener parses it with new Integer on every tick, so a value that is not
	 * a decimal integer makes that guard's check throw each time.
	 */
	public String getTimer() {
		return timer;
	}

	public String getTimer_type() {
		return timerType;
	}

	public void setAction_param(String action_param) {
		this.actionParam = action_param;
	}

	public void setAction_type(String action_type) {
		this.actionType = action_type;
	}

	public void setCondition_expression(String condition_expression) {
		this.conditionExpression = condition_expression;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGuardObject(IGuard guardObject) {
		this.guardObject = guardObject;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	public void setTimer_type(String timerType) {
		this.timerType = timerType;
	}

	/**
	 * Lists every field except guardObject, one per line, separated by \r\n.
	 */
	public String toString() {
		return new StringBuffer("GuardDomain[\r\n").append("name:").append(
				name).append("\r\n").append("timer:").append(timer).append(
				"\r\n").append("timer_type:").append(timerType).append("\r\n")
				.append("description:").append(description).append("\r\n")
				.append("condition_expression:").append(
						conditionExpression).append("\r\n").append(
						"action_param:").append(actionParam).append("\r\n")
				.append("action_type:").append(actionType).append("\r\n]")
				.toString();
	}
}
