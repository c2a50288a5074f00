package cn.com.lanbemex.foundation.architectures.command.commands;

/**
 * ECommand <br>
 * 
 */
public class ECommand extends BaseCommand {
}
