/*
 * Buffers each thread's formatted log output between startLog and endLog, and writes the buffer to
 * a separate rolling file only when that span was slow or saw an ERROR event. Constructing the
 * appender configures the dedicated logger and its file and sets the static inited flag; until
 * that happens, startLog and endLog do nothing. State lives in a static map of MemoryLogData keyed
 * by thread name and shared by every instance. append fills the entry for the event's thread only
 * while that thread's capture is switched on.
 */
package cn.com.lanbemex.foundation.log;

import cn.com.lanbemex.foundation.startup.AppEnv;

import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;

public class MemoryLogAppender extends AppenderSkeleton {
	/**
	 * Threshold in milliseconds. It is static, so the value set last by any instance applies to
	 * all of them.
	 */
	private static long recordLimiteTime = 1000;

	private static Log memoryLog;
	
	//Map<String ,MemoryLogData>
	private static HashMap memoryMap = new HashMap();

	private static boolean inited = false;
	
	private String wasteTime = "";

	public MemoryLogAppender() {
		this.initLog();
		inited = true;
		System.out.println("MemoryLogAppender inited success!");
	} 
	
	public static boolean isInited(){
		return inited;
	}

	/**
	 * The file sits under AppEnv.getAppFilePath() and rolls at 20MB with up to ten backups. The
	 * %m%n pattern writes the already formatted buffered text without adding a second prefix.
	 */
	private void initLog() {

		Properties properties = new Properties();

		properties.put("log4j.logger.servyou_memory",
				"debug,servyou_memory_log");
		// 内存日志只写入自己的文件，不再交给根日志的各个appender
		properties.put("log4j.additivity.servyou_memory", "false");

		properties.put("log4j.appender.servyou_memory_log",
				"org.apache.log4j.RollingFileAppender");
		properties.put("log4j.appender.servyou_memory_log.File",
				AppEnv.getAppFilePath() + "SERVYOU_MEMORY_LOG.TXT");
		properties.put("log4j.appender.servyou_memory_log.MaxFileSize", "20MB");
		properties.put("log4j.appender.servyou_memory_log.MaxBackupIndex", "10");
		properties.put("log4j.appender.servyou_memory_log.layout",
				"org.apache.log4j.PatternLayout");
		properties.put(
				"log4j.appender.servyou_memory_log.layout.ConversionPattern",
				"%m%n");

		PropertyConfigurator.configure(properties);

		memoryLog = LogFactory.getLog("servyou_memory");
	}
	
	//根据线程，取出该线程放入的日志的Memory对象
	public static MemoryLogData getMemoryLogData(String threadName){
		// The read and the first put share one lock, so each thread's entry is created once.
		synchronized (memoryMap) {
			MemoryLogData memoryLogData = (MemoryLogData) memoryMap.get(threadName);
			if(memoryLogData == null){
				memoryLogData = new MemoryLogData();
				memoryMap.put(threadName, memoryLogData);
			} 
			return memoryLogData;
		}
	}
	
	public static void startLog(){
		if(!inited){
			return ;
		}
		String threadName = Thread.currentThread().getName();
		MemoryLogData memoryLogData = getMemoryLogData(threadName);
		// reset clears the buffer and flags and restarts the timer, so the measured time starts
		// here. The flag is then switched on so that append begins collecting.
		memoryLogData.reset();
		memoryLogData.setStartLogging(true);
	}

	public static void endLog(String mainEvent) {
		if(!inited){
			return ;
		}
		String threadName = Thread.currentThread().getName();
		MemoryLogData memoryLogData = getMemoryLogData(threadName);
		if (memoryLogData.isStartLogging()) {
			if(memoryLogData.getLogBuffer().length() > 0){
				long end = System.currentTimeMillis();
				long wastetime = end - memoryLogData.getTimer();
				
				StringBuffer sb = memoryLogData.getLogBuffer();
				
				// For example, with the default of 1000 ms, a span of 1200 ms is written, while a
				// span of 800 ms is written only if an ERROR event was buffered. An empty buffer
				// is skipped either way.
				long configWasteTime = getRecordLimiteTime();
				if(wastetime >= configWasteTime || memoryLogData.isHasException()){
					memoryLog.debug("线程["+ threadName +"]执行耗费时间为["+ wastetime +"]超过设置阀值["+configWasteTime+"],主要事件是:" +
							mainEvent+",开始记录经过的日志...");
					memoryLog.debug(sb.toString());					
				}				
			}
		}
		// Every endLog clears the thread's entry, so a new startLog is needed before the next
		// capture.
		memoryLogData.reset();

	}

	protected void append(LoggingEvent loggingEvent) {
		String threadName = loggingEvent.getThreadName();
		MemoryLogData memoryLogData = getMemoryLogData(threadName);
		if (memoryLogData.isStartLogging()) {
			// Only Level.ERROR marks the data; other levels, FATAL included, do not force a write.
			if(loggingEvent.getLevel().equals(Level.ERROR)){
				memoryLogData.setHasException(true);					
			}
			StringBuffer sb = memoryLogData.getLogBuffer();
			sb.append(this.layout.format(loggingEvent));
			
			if (this.layout.ignoresThrowable()) {
				String[] s = loggingEvent.getThrowableStrRep();
				if (s != null) {
					int len = s.length;
					for (int i = 0; i < len; i++) {
						sb.append(s[i]);
						sb.append(Layout.LINE_SEP);
					}
				}
			}	
		}
	}

	public void close() {
	}

	public boolean requiresLayout() {
		return true;
	}
	public static long getRecordLimiteTime() {
		return recordLimiteTime;
	}

	public static void setRecordLimiteTime(long lTime) {
		recordLimiteTime = lTime;
		System.out.println("recordLimiteTime is "+recordLimiteTime+"!");
	}

	public String getWasteTime() {
		return wasteTime;
	}

	/**
	 * Null or empty text falls back to 1000. Any other text must parse as a long, or
	 * Long.parseLong throws NumberFormatException.
	 */
	public void setWasteTime(String lTimeString) {
		this.wasteTime = lTimeString;
		if (lTimeString == null||"".equals(lTimeString)) {
			setRecordLimiteTime(1000);
		} else {
			setRecordLimiteTime(Long.parseLong(lTimeString));
		}
	}
}
