/*
 * Runs jobs packed in a JobClass. An AbstractTask has done cleared before run(Object) and set
 * after it even when run throws, a ParaRunnable gets the parameter, and anything else runs as a
 * plain Runnable. Exceptions, including a failed cast of o, are printed rather than thrown, and
 * one lazily built instance is shared.
 */
package cn.com.lanbemex.foundation.pool.threadpool;

class DefaultConsumer implements Consumer {
	private static DefaultConsumer defaultConsumer = null;
	private DefaultConsumer() {		
	}
	public static DefaultConsumer getInstance() {
		if (defaultConsumer == null) {
			defaultConsumer = new DefaultConsumer();
		}
		return defaultConsumer;
	}
	
	public void doWork(Object o) {
		JobClass jc = null;
		Object job = null;
		Object obj = null;
		
		try {
			jc = (JobClass) o;
			job = jc.getJob_obj();
			obj = jc.getPara_obj();
			
			
			if (job instanceof AbstractTask) {
				try {
					((AbstractTask) job).setDone(false);
					((AbstractTask) job).run(obj);
				} finally {
					((AbstractTask) job).setDone(true);
				}
			} else if (job instanceof ParaRunnable) {
				((ParaRunnable) job).run(obj);
			} else {
				((Runnable)job).run();
			}
		} catch (Exception ex) {
			System.out.println("Exception at dowork: "+ex);
			ex.printStackTrace();
		} finally {
			jc=null;
		}
		
		
	}
}
