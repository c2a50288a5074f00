/*
 * Defines a one-method contract that maps a BaseCommand to a target name returned as a String.
 */
package cn.com.lanbemex.foundation.architectures.command.commands.xml.config;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;

public interface ITargetSelector {

	/**
	 * 根据命令获得要提交的目标
	 * 
	 * @param command
	 *            命令
	 */
	public String selectTarget(final BaseCommand command);
}
