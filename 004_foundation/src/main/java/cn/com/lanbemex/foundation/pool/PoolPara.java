/*
 * Holds a pool's sizing settings and the PoolQueue that stores its idle items, and keeps the
 * settings consistent. Max is raised to at least initial, maxIdle is held between initial and max,
 * min is lowered to at most initial, and stepIdle is capped at max minus initial. The full
 * constructor and set do this clamping, and each single-value setter sends the current values back
 * through set, so changing one value can change others. reset zeroes everything and drops the
 * queue.
 */
package cn.com.lanbemex.foundation.pool;

import java.util.Date;

public class PoolPara {

	private int initial;
	
	private int max;
	
	private int maxIdle;

	private int min;

	private int stepIdle;

	private int timeOut;

	private PoolQueue poolQueue;
	
	public PoolPara() {
		// Defaults: LinkedListQueue, initial 10, max 50, maxIdle 10, min 5, stepIdle 5, timeOut 0.
		this(new LinkedListQueue(),10,50,10,5,5,0);
	}

	public PoolPara(int initial, int max, int maxIdle,int min, int stepIdle, int timeOut) {
		this(new LinkedListQueue(),initial, max, maxIdle, min, stepIdle, timeOut);
	}

	public PoolPara(PoolQueue poolQueue, int initial, int max, int maxIdle,int min, int stepIdle, int timeOut) {
		this.poolQueue = poolQueue;
		this.initial = initial;

		if (max < initial) {
			this.max = initial;
		} else {
			this.max = max;
		}

		// Example with initial 10 and max 50: maxIdle 60 becomes 50 and maxIdle 4 becomes 10.
		if (maxIdle < initial) {
			this.maxIdle = initial;
		} else if (maxIdle > this.max) {
			this.maxIdle= this.max;
		} else {
			this.maxIdle = maxIdle;
		}

		if (min > initial) {
			this.min = initial;
		} else {
			this.min = min;
		}

		// Example: initial 10, max 12 and stepIdle 5 give stepIdle 2, the room left above initial.
		if (stepIdle > this.max - this.initial) {
			this.stepIdle = this.max - this.initial;
		} else {
			this.stepIdle = stepIdle;
		}

		this.timeOut = timeOut;
	}

	public int getInitial() {
		return initial;
	}

	public int getMax() {
		return max;
	}

	public int getMax_idle() {
		return maxIdle;
	}

	public int getMin() {
		return min;
	}

	public PoolQueue getPool_queue() {
		return poolQueue;
	}

	public int getStep_idle() {
		return stepIdle;
	}

	public int getTime_out() {
		return timeOut;
	}

	public void reset() {
		this.initial = 0;
		this.max = 0;
		this.maxIdle = 0;
		this.min = 0;
		this.stepIdle = 0;
		this.timeOut = 0;
		this.poolQueue = null;
	}

	public void set(int initial, int max, int maxIdle,int min, int stepIdle, int timeOut) {
		this.initial = initial;

		if (max < initial) {
			this.max = initial;
		} else {
			this.max = max;
		}

		if (maxIdle < initial) {
			this.maxIdle = initial;
		} else if (maxIdle > this.max) {
			this.maxIdle= this.max;
		} else {
			this.maxIdle = maxIdle;
		}

		if (min > initial) {
			this.min = initial;
		} else {
			this.min = min;
		}

		if (stepIdle > this.max - this.initial) {
			this.stepIdle = this.max - this.initial;
		} else {
			this.stepIdle = stepIdle;
		}

		this.timeOut = timeOut;
	}

	/**
	 * The new value is clamped again; for example setInitial(60) with max 50 raises max and
	 * maxIdle to 60 and sets stepIdle to 0.
	 */
	public void setInitial(int initial) {
		set(initial, max, maxIdle, min, stepIdle, timeOut);
	}

	public void setMax(int max) {
		set(initial, max, maxIdle,min, stepIdle, timeOut);
	}

	public void setMax_idle(int maxIdle) {
		set(initial, max, maxIdle,min, stepIdle, timeOut);
	}

	public void setMin(int min) {
		set(initial,max, maxIdle, min, stepIdle, timeOut);
	}

	public void setStep_idle(int stepIdle) {
		set(initial, max, maxIdle,min, stepIdle, timeOut);
	}

	/**
	 * timeOut takes part in no clamping, so it is stored directly.
	 */
	public void setTime_out(int timeOut) {
		this.timeOut = timeOut;
	}

	public String toString() {
		// Calls poolQueue.size(), so after reset has cleared the queue this throws
		// NullPointerException.
		return new StringBuffer("[").append(new Date()).append("] PoolPara[Initial:").append(initial).append("/max:").append(max).append(
				"/min:")
				.append(min).append("/time_out:").append(timeOut).append("/step:").append(stepIdle).append("/max_idle:").append(maxIdle).append(
						"/QueueSize:").append(poolQueue.size()).append("]").toString();
	}


	/**
	 * 线程池、对象池、连接池共用的监控值:名称、总数、空闲数、并发数及池参数
	 */
	public static java.util.Map monitorDatas(String name, int total, int idle, int concurrent, PoolPara para) {
		// Every value is stored as a String; String.valueOf gives "null" for a null para.
		java.util.Map datas = new java.util.HashMap();
		datas.put("name", name);
		datas.put("total", String.valueOf(total));
		datas.put("idle", String.valueOf(idle));
		datas.put("concurrent", String.valueOf(concurrent));
		datas.put("poolPara", String.valueOf(para));
		return datas;
	}
}
