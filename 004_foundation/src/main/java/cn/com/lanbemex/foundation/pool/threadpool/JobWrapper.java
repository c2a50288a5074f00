/*
 * Holder pairing a job with its parameter; ThreadPool.putJob queues one per job and
 * WrapperConsumer unpacks it. getInstance clones a private empty prototype and falls back to the
 * constructor if cloning fails.
 */
package cn.com.lanbemex.foundation.pool.threadpool;

class JobWrapper implements Cloneable {
	private Object job_obj = null;
	private Object para_obj = null;
	private static JobWrapper prototype = new JobWrapper();

	private JobWrapper() {
	}

	public static JobWrapper getInstance() {
		JobWrapper jw = null;
		try {
			jw = (JobWrapper) prototype.clone();
		} catch (Exception e) { 
			System.out.println("Exception at JobClass clone: " + e);
		    e.printStackTrace();
		    jw = new JobWrapper();
		}
		return jw;
		
	}
	public Object getJob_obj() {
		return job_obj;
	}

	public Object getPara_obj() {
		return para_obj;
	}

	public void setJob_obj(Object object) {
		job_obj = object;
	}

	public void setPara_obj(Object object) {
		para_obj = object;
	}

}
