/*
 * Capture state for one thread: an on flag, the start time, the text buffered so far, and whether
 * an ERROR was seen. reset clears this state in place, emptying the same StringBuffer with
 * setLength(0) rather than replacing it, so a buffer reference obtained earlier stays the live
 * one.
 */
package cn.com.lanbemex.foundation.log;

public class MemoryLogData {
	
	private boolean startLogging = false;
	
	private long timer = System.currentTimeMillis();
	
	private StringBuffer logBuffer = new StringBuffer();
	
	private boolean hasException = false;
	
	public long getTimer() {
		return timer;
	}

	public void setTimer(long timer) {
		this.timer = timer;
	}

	public StringBuffer getLogBuffer() {
		return logBuffer;
	}

	public void setLogBuffer(StringBuffer logBuffer) {
		this.logBuffer = logBuffer;
	}

	public boolean isHasException() {
		return hasException;
	}

	public void setHasException(boolean hasException) {
		this.hasException = hasException;
	}

	public boolean isStartLogging() {
		return startLogging;
	}
	

	public void setStartLogging(boolean startLogging) {
		this.startLogging = startLogging;
	}

	public  void reset(){
		this.startLogging = false;
		this.timer = System.currentTimeMillis();
		this.hasException = false;
		logBuffer.setLength(0);
	}
	
}
