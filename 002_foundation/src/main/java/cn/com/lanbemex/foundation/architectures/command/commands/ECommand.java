/*
 * Adds no behaviour; executes exactly as BaseCommand does.
 */
package cn.com.lanbemex.foundation.architectures.command.commands;

public class ECommand extends BaseCommand {
	private static final long serialVersionUID = -6320431302115765891L;
}
