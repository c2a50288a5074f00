/*
 * Runs one command on its own thread: asks the CommandFactory singleton for the command named
 * TestReceiver with an empty parameter map, then hands it to the CommandExecutor singleton.
 */
package cn.com.lanbemex.foundation.test;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.util.CommandException;
import cn.com.lanbemex.foundation.architectures.command.util.CommandExecutor;
import cn.com.lanbemex.foundation.architectures.command.util.CommandFactory;

import java.util.HashMap;

class CommandTestThread extends Thread
{
	public CommandTestThread()
	{
	}

	public void run()
	{
		BaseCommand command = CommandFactory.getInstance().getCommand(
				"TestReceiver", new HashMap());
		try
		{
			CommandExecutor.getInstance().executeCom(command);
		}
		catch (CommandException e)
		{
			// A CommandException ends the thread after its stack trace is printed, so a failed
			// command never reaches the caller.
			e.printStackTrace();
		}
	}
}
