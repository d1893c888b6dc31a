package ixnevel.android.blueplanettales.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pool de hilos de descarga. Sus hilos, también los del núcleo, terminan tras el tiempo de espera
 * sin trabajo, para que cada descarga no deje hilos parados.
 */
public class CustomThreadPoolExecutor extends ThreadPoolExecutor {

	public CustomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		allowCoreThreadTimeOut(true);
	}
}
