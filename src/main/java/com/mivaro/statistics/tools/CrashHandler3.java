/*
 * Acts as an uncaught-exception handler that logs the failing thread's name through StatisticsLog
 * and prints the stack trace.
 */
package com.mivaro.statistics.tools;

import java.util.HashMap;
import java.util.Map;

public final class CrashHandler3 implements Thread.UncaughtExceptionHandler {

	private Map<String, String> extras = new HashMap<String, String>();

	@Override
	public final void uncaughtException(Thread t, Throwable ex) {	
		StatisticsLog.error("sdk thread :"+t.getName()+" error");
		ex.printStackTrace();
	}
}
