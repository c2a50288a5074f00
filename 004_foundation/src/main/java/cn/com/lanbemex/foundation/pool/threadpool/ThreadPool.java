/*
 * Runs submitted jobs on daemon worker threads in one ThreadGroup. putJob wraps each job in a
 * JobWrapper, appends it to the PoolPara queue, may start more workers and wakes one waiting
 * worker. Each worker's ConsumerTie calls getJob in a loop and passes the wrapper to its Consumer.
 * Counting and waiting happen under the pool's monitor: total counts started workers and idle
 * counts those inside getJob. A worker exits when getJob returns null, which happens when idle
 * exceeds max_idle, when a timed wait above min runs out, or on interrupt.
 */
package cn.com.lanbemex.foundation.pool.threadpool;

import cn.com.lanbemex.foundation.log.LogMgr;
import cn.com.lanbemex.foundation.pool.PoolPara;

import java.util.Date;

public class ThreadPool extends cn.com.lanbemex.foundation.monitor.AbstractMonitor {
	/**
	 * 池名,同时作为监控别名
	 */
	public void setName(String name) {
		setAlias(name);
	}

	/**
	 * 池的监控值:名称、总数、空闲数、并发数及池参数
	 */
	public java.util.Map getMonitorDatas(java.util.Map context) {
		return cn.com.lanbemex.foundation.pool.PoolPara.monitorDatas(getAlias(), getTotal(), getIdle(), getConcurrent(), getPoolPara());
	}

	private PoolPara poolPara = null;
	
	private ThreadGroup group = null;
		
	private int total = 0;	
	
	private int idle = 0; 
	
	/**
	 * When true, one worker is already doing the timed wait, so other idle workers wait without a
	 * timeout.
	 */
	boolean timedWaiting = false;
	private ConsumerFactory consumerFactory = null;
	
	/**
	 * Gives every worker the shared WrapperConsumer, matching the JobWrapper items that putJob
	 * queues.
	 */
	private static ConsumerFactory  defaultConsumerFactory
		= new ConsumerFactory(){
				public Consumer create() {		
						return WrapperConsumer.getInstance();
				}
	};
	
	private boolean debug = false;

	public ThreadPool() {
		this(defaultConsumerFactory);
	}

	public ThreadPool(PoolPara pp) {
		this(defaultConsumerFactory, pp);
	}

	public ThreadPool(ConsumerFactory consumer_factory) {
		this(consumer_factory, new PoolPara());
	}

	public ThreadPool(ConsumerFactory consumer_factory, PoolPara pp) {
		consumerFactory = consumer_factory;
		poolPara = pp;
		// The group name records the creation time and the parameters.
		group = new ThreadGroup("[" + new Date() +"] ThreadPool[Initial:"+pp.getInitial()+"/max:"+ pp.getMax() + "/min:"+ pp.getMin()+"/timeout:"+ pp.getTime_out()+ "/step:"+ pp.getStep_idle()+ "/max_idle:"+ pp.getMax_idle()+"/idle:" + idle + "/total:" + total + "]");
		this.initThreads();
	}

	private synchronized void initThreads() {
		int tmp = 0;
		if ((tmp = this.poolPara.getInitial() - total) > 0) {
			this.createThreads(tmp);
		} else {
			debug("pool has total_threads:" + total);
		}
	}
	
	private synchronized void createThreads(int numThreads) {
		Thread ttt;
		for (int i = 0; i < numThreads; i++) {
			ttt = new Thread(
					group,
					new ConsumerTie(
						this,
						consumerFactory.create()));
			// Daemon threads do not keep the JVM alive.
			ttt.setDaemon(true);
			ttt.start();
			total++;
		}
		debug("created new thread:" + numThreads);
	}

	private synchronized void setTimedWaiting(boolean b) {
		this.timedWaiting=b;
	}

	public boolean busy() {
		if (getIdle() > 0) {
			return false;
		} else {
			return true;
		}
	}

	protected synchronized void debug(Object o) {
		if (debug) {
			System.out.println(
				"ThreadPool" + poolPara.toString()
					+ "current status:[idle:"
					+ idle
					+ "/total:"
					+ total
					+ "]"
					+ o);
			LogMgr.debug(this.getClass(),"ThreadPool" + poolPara.toString()
					+ "current status:[idle:"
					+ idle
					+ "/total:"
					+ total
					+ "]"
					+ o);
		}		
	}

	public int getConcurrent() {
		return getTotal() - getIdle();
	}
	public static ConsumerFactory getDefaultConsumerFactory() {
		return defaultConsumerFactory;
	}
	public int getIdle() {
		return idle;
	}
	protected synchronized Object getJob() {
		// The caller counts itself idle first; for example, with max_idle 3 and idle already 3,
		// idle becomes 4, reduceThread undoes both counts and the worker ends.
		this.idle++;
		if (this.idle > poolPara.getMax_idle()) {
			this.reduceThread();
			debug("Telling thread to exit (too many idle)");
			return null;
		}
		debug("added idle thread");
		long rest = poolPara.getTime_out();
		while (poolPara.getPool_queue().isEmpty()) {
			try {
				debug("job queue empty");
				// Waits without a timeout while another worker holds the timed role, while total
				// is at or below min, or when the timeout is not positive; continue rechecks the
				// queue after each wake-up.
				if (timedWaiting || total <= poolPara.getMin() || rest <= 0) {
					wait();
					continue;
				} else {
					setTimedWaiting(true);

					// keep waiting until a job arrives or the remaining timeout is used up
					while (true) {
						long thisTime = System.currentTimeMillis();
						wait(rest);
						long afterTime = System.currentTimeMillis();
						long duration = afterTime - thisTime;

						if (!poolPara.getPool_queue().isEmpty()) {
							setTimedWaiting(false);
							break;
						}
						// Keeps the unused time; for example, with a timeout of 1000 and an
						// empty-queue wake after 300 ms, it waits again for 700, and a wait that
						// lasts the whole remainder ends the worker.
						if (duration < rest) {
							rest -= duration;
						} else {
							this.reduceThread();
							debug("thread timed out!");
							setTimedWaiting(false);
							// Wakes another waiting worker, which rechecks and can take over the
							// timed wait now that timedWaiting is false.
							notify();
							return null;
						}
					}
				}
			} catch (Exception e) {
				setTimedWaiting(false);
				debug("thread InterruptedException: " + e);
				// An interrupted worker, as from releasePool, removes itself from the counts and
				// exits; other exceptions just repeat the loop.
				if (e instanceof InterruptedException) {
					this.reduceThread();
					return null;
				}
			}
		}
		// At or below min, workers are topped up to the initial count.
		if (this.total <= poolPara.getMin()) {
			this.initThreads();
		}

		// The queue is non-empty here, because the loop only ends that way and the lock is held.
		idle--;
		debug("removed idle thread (job scheduled)");
		return poolPara.getPool_queue().removeFirst();
	}
	public PoolPara getPoolPara() {
		return poolPara;
	}
	public int getTotal() {
		return total;
	}
	public boolean noSpace() {
		if ((getTotal() == poolPara.getMax()) && (getIdle() == 0)) {
			return true;
		} else {
			return false;
		}
	}
	
	public synchronized void putJob(Object job) {
		putJob(job, null);
	}
	
	public synchronized void putJob(Object job, Object arg) {
		// Null jobs are dropped silently.
		if (job == null) {
			return;
		}
		JobWrapper jc = JobWrapper.getInstance();
		jc.setJob_obj(job);
		jc.setPara_obj(arg);
		poolPara.getPool_queue().add(jc);
		try {
			// Grows only when no worker is idle, by min(step_idle, max - total, max_idle - idle);
			// for example, max 8, total 6, step_idle 4, max_idle 5, idle 0 starts 2 threads.
			if (this.idle == 0 && this.total < poolPara.getMax()) {
				int tmp = 0;
				if ((tmp = poolPara.getMax() - total) >= poolPara.getStep_idle()) {
					tmp = poolPara.getStep_idle();
				}
				int right = 0;
				if ((right = poolPara.getMax_idle() - idle) < tmp) {
					tmp = right;
				}

				createThreads(tmp);
			}

		} catch (Exception e) {
		} finally {
			// The notify in finally wakes a waiting worker even if thread creation throws.
			notify();
		}
	}
	/**
	 * A departing worker was counted as idle inside getJob, so both counts drop.
	 */
	protected synchronized void reduceThread() {
		total--;
		idle--;
	}
	
	public void releasePool() {
		debug("group interrupted:"+group);
		// Interrupts workers; waiting ones leave getJob and exit.
		group.interrupt();		
		// Then the parameters, counts and references are cleared.
		poolPara.reset();
		total = 0;
		idle = 0;
		timedWaiting = false;		
		group = null;
		consumerFactory = null;
		debug = false;
		
	}
	public void setDebug(boolean b) {
		debug = b;
	}
	public void setPoolPara(PoolPara ppara) {
		// Unlike in ObjectPool, no workers are started here; the new values apply on later getJob
		// and putJob calls.
		poolPara = ppara;
	}
	
	public String toString() {
		return "ThreadPool"
			+ poolPara.toString()
			+ "current status:[idle:"
			+ idle
			+ "/total:"
			+ total
			+ "]";
	}
}
