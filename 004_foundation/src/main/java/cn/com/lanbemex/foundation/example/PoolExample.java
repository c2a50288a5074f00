/*
 * Demonstrates the pool framework's fork-join execution with small task types. Each example method
 * builds an array of AbstractTask inner-class instances, and sometimes a parameter array of the
 * same length, then hands them to PoolManager.executeFJTask. It reads each task's result from
 * getResult as soon as that call returns. The tasks are inner classes, so they reach the outer
 * instance's selector field. main points the pool and DAO managers at their XML config files
 * first, then runs only the DAO example and reports success from its boolean.
 */
package cn.com.lanbemex.foundation.example;

import cn.com.lanbemex.foundation.architectures.command.commands.BaseCommand;
import cn.com.lanbemex.foundation.architectures.command.targets.TargetSelectorOfInTurnArithmetic;
import cn.com.lanbemex.foundation.dao.DAOManager;
import cn.com.lanbemex.foundation.dao.DAOParamGenerator;
import cn.com.lanbemex.foundation.dao.DAOResult;
import cn.com.lanbemex.foundation.pool.PoolManager;
import cn.com.lanbemex.foundation.pool.threadpool.AbstractTask;
import cn.com.lanbemex.foundation.startup.AppEnv;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.util.ArrayList;

public class PoolExample {
	/**
	 * One selector object shared by every SelectorTask of this instance, so all 5000 selections in
	 * example_FJTASK_SELECTOR go through the same object.
	 */
	private TargetSelectorOfInTurnArithmetic selector = new TargetSelectorOfInTurnArithmetic();

	/**
	 * Filled by main the first time it is null, so later lookups reuse the loaded class instead of
	 * calling loadClass again.
	 */
	static Class daoExampleClass;

	static Class xmlExampleClass;

	// 测试FJ线程FIB时间效率
	public boolean example_FJTASK_FIB() {
		long starttime = System.currentTimeMillis();
		// A single root task; Fib forks more tasks while its number exceeds the threshold, so for
		// 20 the printed result is 6765.
		AbstractTask[] tasks = { PoolExample.this.new Fib(20) };
		PoolManager.getPoolManagerInstance().executeFJTask(tasks);

		System.out.println("the FIB of number " + 20 + " is:" + tasks[0].getResult());
		System.out.println("total waste time:" + (System.currentTimeMillis() - starttime));
		return true;
	}

	// 测试FJ线程DAO
	public boolean example_FJTASK_DAO() {
		long starttime = System.currentTimeMillis();
		// The outer loop runs once; j only feeds the parameter strings, giving each task a value
		// such as 0_7.
		for (int j = 0; j < 1; j++) {
			AbstractTask[] input = new AbstractTask[20];
			String[] params = new String[20];
			for (int i = 0; i < input.length; i++) {
				input[i] = PoolExample.this.new DaoTask();
				params[i] = j + "_" + i;
			}
			PoolManager.getPoolManagerInstance().executeFJTask(input, params);
			System.out.println(j);
		}
		System.out.println("total waste time:" + (System.currentTimeMillis() - starttime));
		return true;
	}

	// 测试slid唯一串
	public boolean example_FJTASK_SLID() {
		long starttime = System.currentTimeMillis();
		AbstractTask[] input = new AbstractTask[1000];
		for (int i = 0; i < input.length; i++) {
			input[i] = PoolExample.this.new SlidTask();

		}
		PoolManager.getPoolManagerInstance().executeFJTask(input);
		ArrayList temp = new ArrayList();
		int k = 0;
		for (int i = 0; i < input.length; i++) {
			// Counts results equal to an earlier one: a first occurrence goes into temp, and each
			// later repeat increments k and is printed. Since 1000 IDs mostly share the same
			// second in their timestamp, their uniqueness rests on the eight random characters.
			if (temp.contains(input[i].getResult())) {
				k++;
				System.out.println(input[i].getResult());
			}
			else {
				temp.add(input[i].getResult());
			}
		}
		System.out.println("重复了" + k + "个!");
		return true;
	}

	// 测试selector时间效率
	public boolean example_FJTASK_SELECTOR() {
		BaseCommand command = new BaseCommand();
		// Four comma-separated targets for the selector to choose among; this one command object
		// is the parameter of all 5000 tasks.
		command.setTarget("target1,target2,target3,target4");
		AbstractTask[] input = new AbstractTask[5000];
		Object[] params = new Object[5000];
		for (int i = 0; i < input.length; i++) {
			input[i] = PoolExample.this.new SelectorTask();
			params[i] = command;
		}
		PoolManager.getPoolManagerInstance().executeFJTask(input, params);
		ArrayList temp = new ArrayList();
		int k = 0;
		for (int i = 0; i < input.length; i++) {
			System.out.println(input[i].getResult());
		}
		return true;
	}

	class SelectorTask extends AbstractTask {

		/**
		 * Times one selectTarget call in milliseconds and stores the returned string followed by "
		 * waste time:" and the elapsed milliseconds.
		 */
		public void run(Object ob) {
			BaseCommand command = (BaseCommand) ob;
			long time = System.currentTimeMillis();
			String sss = PoolExample.this.selector.selectTarget(command);
			long ttt = System.currentTimeMillis() - time;
			super.setResult(sss + "  waste time:" + ttt);
		}


		public void reset() {

		}
	}

	class SlidTask extends AbstractTask {

		// 生成唯一串
		public String getUniqueHandleID(String nsrsbh) {
			String id = nsrsbh + "_" + SysUtil.getSysDate("yyyyMMddHHmmss") + "_" + SysUtil.getRandomStr(8);
			return id;
		}


		public void run(Object ob) {
			super.setResult(getUniqueHandleID("123456789012345"));
		}


		public void reset() {
		}
	}

	class DaoTask extends AbstractTask {


		/**
		 * Inserts 10 rows through example_insert, runs DAOExample.test, then inserts 11 more. The
		 * first parameter is ob prefixed with demo:, so rows from different tasks differ there.
		 * Each insert overwrites the task result, so only the last DAOResult remains.
		 */
		public void run(Object ob) {
			System.out.println("begin insert...");
			for (int i = 0; i < 10; i++) {
				DAOParamGenerator dpg = new DAOParamGenerator();
				dpg.addFirstSqlParam("demo:" + ob); // sjnsrsbh
				dpg.addFirstSqlParam("张三"); // nsrmc
				dpg.addFirstSqlParam("示例公司"); // nsrdz
				dpg.addFirstSqlParam("13800000000"); // kh
				DAOResult drs = DAOManager.getInstance().insert("example_insert", dpg.getDAOParam());
				super.setResult(drs);
			}

			DAOExample.test();
			for (int i = 0; i < 11; i++) {
				DAOParamGenerator dpg = new DAOParamGenerator();
				dpg.addFirstSqlParam("demo:" + ob); // sjnsrsbh
				dpg.addFirstSqlParam("张三"); // nsrmc
				dpg.addFirstSqlParam("示例公司"); // nsrdz
				dpg.addFirstSqlParam("13800000000"); // kh
				DAOResult drs = DAOManager.getInstance().insert("example_insert", dpg.getDAOParam());
				super.setResult(drs);
			}

		}


		public void reset() {

		}
	}

	class Fib extends AbstractTask {
		/**
		 * Numbers at or below this are computed sequentially by seqFib instead of forking two more
		 * tasks.
		 */
		static final int threshold = 13;

		/**
		 * Holds the input before run and the computed value after it.
		 */
		volatile int number;


		/**
		 * Above the threshold, forks Fib(n-1) and Fib(n-2) and adds their results once
		 * executeFJTask returns. For example, Fib(15) splits into Fib(14) and Fib(13), and Fib(14)
		 * splits into Fib(13) and Fib(12). The leaves give 233 and 144, so Fib(14)=377 and
		 * Fib(15)=377+233=610.
		 */
		public void run(Object ob) {

			int n = number;
			if (n <= threshold) {
				number = seqFib(n);
				super.setResult(new Integer(number));
			} else {

				AbstractTask[] tasks = { PoolExample.this.new Fib(n - 1), PoolExample.this.new Fib(n - 2) };


				PoolManager.getPoolManagerInstance().executeFJTask(tasks);
				number = ((Integer) ((Fib) tasks[0]).getResult()).intValue() + ((Integer) ((Fib) tasks[1]).getResult()).intValue();
				super.setResult(new Integer(number));
			}
		}


		public void reset() {

		}

		Fib(int n) {
			number = n;
		}


		/**
		 * Plain doubly recursive Fibonacci with seqFib(0)=0 and seqFib(1)=1; its cost grows
		 * exponentially, so run uses it only up to the threshold.
		 */
		public int seqFib(int n) {
			if (n <= 1) {
				return n;
			}

			return seqFib(n - 1) + seqFib(n - 2);
		}
	}

	public static void main(String args[]) {
		AppEnv.setDebug(true);
		PoolExample example = new PoolExample();
		// Resolves the config as a classpath resource relative to DAOExample; getPath throws
		// NullPointerException if getResource finds nothing.
		String daoConfigFile = 
			((daoExampleClass == null) 
					? (daoExampleClass = PoolExample.loadClass("cn.com.lanbemex.foundation.example.DAOExample"))
					: daoExampleClass).getResource("resource/DAOConfig.xml").getPath();
		
		String pool_config_file = (
				(xmlExampleClass == null)
				?(xmlExampleClass = PoolExample.loadClass("cn.com.lanbemex.foundation.example.XmlExample"))
				:xmlExampleClass).getResource("resource/PoolConfig.xml").getPath();
		
		boolean succ = false;

		// Both managers get their config files before the example runs, since example_FJTASK_DAO
		// submits pool tasks that insert through DAOManager.
		PoolManager.getPoolManagerInstance(pool_config_file);

		DAOManager.getInstance(daoConfigFile);

		succ = example.example_FJTASK_DAO();

		if (succ) {
			System.out.println("\r\n恭喜你!所有方法全部执行成功!");
		} else {
			System.err.println("\r\nSORRY!有方法执行失败!");
		}
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
	 * original as its cause, so the lookups in main need no try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}	
	
}
