/*
 * Process-wide executor, created on the first getInstance call, that runs submitted Runnables on
 * background-priority threads from a ThreadPoolExecutor.
 */
package com.lenovo.livestorage.load;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPool {
	
	private final static int POOL_SIZE = 10;
	
	private final static int MAX_POOL_SIZE = 25 * 1024;
	
	private final static int KEEP_ALIVE_TIME = 300 + 300;
	
	private final Executor mExecutor;
	
	private static MyThreadPool pool;
	
	public static MyThreadPool getInstance() {
		if(pool == null) {
			pool = new MyThreadPool();
		}
		return pool;
	}
	
	
	private MyThreadPool() {
		ThreadFactory factory = new PriorityThreadFactory("thread-pool", Process.THREAD_PRIORITY_BACKGROUND);  
		BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();  
		// The work queue is an unbounded LinkedBlockingDeque, so once the 10 core threads are
		// busy, further tasks wait in the queue. ThreadPoolExecutor adds threads past the core
		// size only when the queue refuses a task.
		mExecutor = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue, factory);
	}
	
	public void submit(Runnable command) {
		mExecutor.execute(command);
	}

}
