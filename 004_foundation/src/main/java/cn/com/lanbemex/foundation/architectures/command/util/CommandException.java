/*
 * Checked exception that carries a category, a source, an error code, a description and an
 * optional wrapped exception; the four strings default to empty. No constructor passes a message
 * to Exception, so getMessage is null, and the details are read through the getters or toString.
 * CommandExecutor retries only when the error code is "99999".
 */
package cn.com.lanbemex.foundation.architectures.command.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 本类是commad以上各层抛出异常的统一类型、
 * 它封装子底层特定异常之下实际抛出，子各层之间传递和反馈过程中一直是该异常的统一类型。
 *
 */

public class CommandException extends Exception {
	
	private String category = "";
	private String source = "";
	private String errorCode = "";
	private String description = "";
	private Exception wrappedException;

	public CommandException(){
		super();
	}

	/**
	 * exception must not be null, since its message is read at once; the error code is fixed at
	 * "000", which CommandExecutor never retries.
	 */
	public CommandException(Exception exception) {

		wrappedException = exception;  
		description = exception.getMessage();
		errorCode = "000";
	}


	public CommandException(String category, String source, String errorCode, String description) {

		this.category = category;

		this.source = source;

		this.errorCode = errorCode;
	
		this.description =  description;
   }


	
	public CommandException(String category, String source, String errorCode, String description, Exception exception) {

		this.category = category;

		this.source = source;

		this.errorCode = errorCode;
	
		this.description =  description;

		wrappedException = exception;

	}

	public String getCategory() {

		return category;

	}

	public String getDiscription() {

		return description;

	}

	public String getErrorcode() {

		return errorCode;

	}


	public String getSource() {

		return source;

	}


	public Exception getWrappedException() {

		return wrappedException;

	}

	public void setCategory(String string) {

		category = string;

	}


	public void setDiscription(String string) {

		description = string;

	}


	public void setErrorcode(String string) {

		errorCode = string;

	}


	public void setSource(String string) {

		source = string;

	}


	public void setWrappedException(Exception exception) {

		wrappedException = exception;

	}

	/**
	 * With only the category "EJB executor" set, the result is the lines CommandException::,
	 * Category::EJB executor, Source::, ErrorCode:: and Discription::, each ending in a newline. A
	 * wrapped exception's message, when present, comes second.
	 */
	public String toString(){

			String exStr = "CommandException::\n";

			if(wrappedException!=null){

				exStr = exStr + wrappedException.getMessage() +"\n"; 

			}
			
			exStr = exStr + "Category::" +category+"\n";
			
			exStr = exStr + "Source::" +source+"\n";
			
			exStr = exStr + "ErrorCode::" +errorCode+"\n";
			
			exStr = exStr + "Discription::" +description+"\n";

			return exStr;

	}

	public void writeToLog(Logger errorLog){
			
		// The level change stays on the passed logger after the call; only the category and the
		// wrapped exception are logged, not the code or the description.
		errorLog.setLevel(Level.ERROR);

		errorLog.error(category);

		errorLog.error(wrappedException);

		return;

	}


}
