/*
 * Holder pairing a job with its parameter, which DefaultConsumer reads back. New holders are
 * cloned from a static prototype whose fields are never set, so each starts with both fields null.
 */
package cn.com.lanbemex.foundation.pool.threadpool;

class JobClass implements Cloneable {
	private Object job_obj = null;
	
	private Object para_obj = null;
	
	private static JobClass prototypeJobClass=new JobClass();
	
	private JobClass(){
	}


	public static JobClass getInstance() {
		JobClass retJobClass = null;
		try {
			// If cloning fails, the constructor is used instead, so a holder is always returned.
			retJobClass = (JobClass)prototypeJobClass.clone();
		} catch (Exception ex) {
			System.out.println("Exception at JobClass clone: " + ex);
		    ex.printStackTrace();
		    retJobClass = new JobClass();
		}
		return retJobClass;		
	}
	
	public void setJob_obj(Object job_obj) {
		this.job_obj = job_obj;
	}
	
	public void setPara_obj(Object para_obj) {
		this.para_obj =para_obj;
	}
	
	public Object getJob_obj() {
		return job_obj;
	}
	
	public Object getPara_obj() {
		return para_obj;
	}
}
