/*
 * Default Consumer for ThreadPool: it casts each queued item to JobWrapper and runs the job. An
 * AbstractTask has done cleared before run(Object) and set after it even on exception, a
 * ParaRunnable gets the parameter, and any other object runs as a Runnable. Exceptions, including
 * a failed cast, are printed so the worker thread continues.
 */
package cn.com.lanbemex.foundation.pool.threadpool;

class WrapperConsumer implements Consumer{
	private static WrapperConsumer instance = null;
	private WrapperConsumer(){
	}
	 
	public void doWork(Object o) {
		JobWrapper jw = null;
		Object job = null;
		Object obj = null;

		try {
			jw = (JobWrapper) o;
			job = jw.getJob_obj();
			obj = jw.getPara_obj();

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
		} catch (Exception e) {
			System.out.println("Exception at dowork: "+e);
			e.printStackTrace();
		} finally {
			jw = null;
		}
	}
	
	/**
	 * One lazily built instance is shared by every worker, so doWork keeps no per-job state in
	 * fields.
	 */
	public static WrapperConsumer getInstance(){
		if(instance==null){
			instance=new WrapperConsumer();
		}
		return instance;
	}

}
