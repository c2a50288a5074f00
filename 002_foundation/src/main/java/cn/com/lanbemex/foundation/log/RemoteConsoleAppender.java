/*
 * Writer appender whose output target is a PrintWriter stored in AppEnv under WRITER_KEY. Each
 * event re-fetches and installs that writer, so a writer placed or replaced later takes effect. No
 * event is written while no writer is stored or while the writer reports an error. When the AppEnv
 * parameter under WRITER_LEVEL_KEY is "error" in any letter case, DEBUG, INFO and ALL events
 * without throwable information are dropped.
 */
package cn.com.lanbemex.foundation.log;

import cn.com.lanbemex.foundation.startup.AppEnv;

import java.io.PrintWriter;
import java.io.Writer;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;

public class RemoteConsoleAppender extends WriterAppender {
	static public final String WRITER_KEY = "RemoteConsoleAppenderWriter";
	static public final String WRITER_LEVEL_KEY = "RemoteConsoleAppenderWriterLevel";

	public RemoteConsoleAppender() {
	}

	public RemoteConsoleAppender(Layout layout) {
		this.layout = layout;
		if (AppEnv.getObject(WRITER_KEY) != null) {
			setWriter((Writer) AppEnv.getObject(WRITER_KEY));
		}
	}

	public void append(LoggingEvent loggingEvent) {
		if (AppEnv.getObject(WRITER_KEY) != null) {
			PrintWriter writer = (PrintWriter) AppEnv.getObject(WRITER_KEY);
			setWriter(writer);
			if (!writer.checkError()) {
				String level_value = AppEnv.getParameter(WRITER_LEVEL_KEY);
				String[] throwableStrs = loggingEvent.getThrowableStrRep();
				boolean hasException = throwableStrs != null && throwableStrs.length > 0;
				if ("error".equalsIgnoreCase(level_value)
						&& (loggingEvent.getLevel().equals(Level.DEBUG)
								|| loggingEvent.getLevel().equals(Level.INFO) || loggingEvent
								.getLevel().equals(Level.ALL))
						&& !hasException) {
					return;
				}
				super.append(loggingEvent);
			}
		}
	}

	public void activateOptions() {
		if (AppEnv.getObject(WRITER_KEY) != null) {
			setWriter((Writer) AppEnv.getObject(WRITER_KEY));
		}
	}

	/**
	 * WriterAppender closes the old writer when setWriter installs a new one. Keeping this method
	 * empty leaves the shared writer held in AppEnv open across the per-event setWriter calls.
	 */
	protected final void closeWriter() {
	}
}
