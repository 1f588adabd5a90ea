/*
 * Counts down to a time point and reports progress as messages posted to this same Handler.
 * start(String, String) counts toward an absolute date parsed as "yyyy-MM-dd HH:mm:ss", and
 * start(long) counts down an amount measured from the moment of the call. Either mode schedules a
 * TimerTask on the shared timer from SuningStorageConfig that runs every 1000 ms. Each tick posts
 * msgUpdateTime with {h, m, s} while time remains. Once nothing remains it zeroes the array, sets
 * isOverFlow, cancels itself and posts msgOnTime. releaseTimerTask stops a running countdown, and
 * finalize logs a leak if a task is still set.
 */
package com.mivaro.mobile.storage.ui.component;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.storage.config.SuningStorageConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

public class CompCountDownTimerHandler extends Handler {
	/**
	 * The what codes for tick and finish messages; the date mode rejects equal values so a
	 * receiver can tell them apart.
	 */
	private final int msgUpdateTime;
	private final int msgOnTime;
	private TimerTask mTimerTask;
	private Date mNow, mRefDate;
	private boolean isStarted;
	private long mTimeToCountDown;
	private long between;
	private int ts, tm, h, m, s;
	/**
	 * Holds {hours, minutes, seconds} and is only allocated by start, so the getters throw
	 * NullPointerException before that. The same array goes out as msg.obj on every tick, so
	 * receivers see it change on later ticks.
	 */
	private int[] mTime;
	private boolean isOverFlow;
	private long fixedTimePoint;

	public CompCountDownTimerHandler(int msgUpdateTime, int msgOnTime) {
		super();
		this.msgUpdateTime = msgUpdateTime;
		this.msgOnTime = msgOnTime;
	}

	public boolean isOverFlow() {
		return isOverFlow;
	}

	public int getHour() {
		return mTime[0];
	}

	public int getMin() {
		return mTime[1];
	}

	public int getSec() {
		return mTime[2];
	}

	/**
	 * purge drops cancelled tasks from the shared timer's queue; nulling the field makes repeat
	 * calls no-ops and keeps finalize quiet.
	 */
	public void releaseTimerTask() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			SuningStorageConfig.getTimer().purge();
			mTimerTask = null;
		}
	}

	/**
	 * Usable once per instance, because isStarted is never reset. If parsing fails both dates
	 * become now, so a task is scheduled and its first tick finds between <= 0 and sends msgOnTime
	 * at once.
	 */
	public void start(String fixedTime, String compTimer) {
		if (isStarted || fixedTime == null || fixedTime.length() == 0 || (msgUpdateTime == msgOnTime)) {
			throw new IllegalArgumentException("In CompCountDownTimerHandler , some arguments is mistaken");
		}
		DateFormat sf;
		try {
			sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mNow = sf.parse(compTimer);
			mRefDate = sf.parse(fixedTime);
		} catch (Exception e) {
			e.printStackTrace();
			mNow = new Date();
			mRefDate = mNow;
		}
		mTime = new int[3];
		// When compTimer is already past fixedTime, no task runs and no message is sent, so
		// callers must check isOverFlow().
		isOverFlow = mNow.after(mRefDate);
		isStarted = true;
		timerTimeToStart();
	}

	/**
	 * A negative value only sets isOverFlow, and no message is sent. Later calls replace the
	 * running task through releaseTimerTask.
	 */
	public void start(long second) {
		if (second < 0) {
			isOverFlow = true;
		} else {
			mTime = new int[3];
			mTimeToCountDown = second;
			isOverFlow = false;
			fixedTimePoint = System.currentTimeMillis();
			timerTimeToCountDown();
		}
	}

	private void timerTimeToCountDown() {
		releaseTimerTask();
		if (!isOverFlow) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Remaining amount is the requested amount minus the milliseconds elapsed
					// since fixedTimePoint.
					between = mTimeToCountDown - (System.currentTimeMillis() - fixedTimePoint);
					// 精确到毫秒 结束倒计时
					if (between <= 0) {
						cancel();
						isOverFlow = true;
						mTime[0] = 0;
						mTime[1] = 0;
						mTime[2] = 0;
						sendEmptyMessage(msgOnTime);
						return;
					}
					// Truncating example: between 3725400 gives ts 3725, s 5, tm 62, m 2, h 1,
					// shown as 01:02:05.
					ts = (int) (between / 1000);
					s = ts % 60;
					tm = ts / 60;
					m = tm % 60;
					h = tm / 60;
					mTime[0] = h;
					mTime[1] = m;
					mTime[2] = s;
					Message msg = obtainMessage();
					msg.obj = mTime;
					msg.what = msgUpdateTime;
					sendMessage(msg);
				}
			};
			// Delay 0 gives an immediate first update. The task runs on the timer thread, and
			// sendMessage hands each result to this Handler's looper.
			SuningStorageConfig.getTimer().scheduleAtFixedRate(mTimerTask, 0, 1000);
		}
	}

	private void timerTimeToStart() {
		releaseTimerTask();
		if (!isOverFlow) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Ticks read the device clock, not compTimer, which only decided isOverFlow at
					// start.
					mNow.setTime(System.currentTimeMillis());
					between = mRefDate.getTime() - mNow.getTime();
					// 精确到毫秒 结束倒计时
					if (between <= 0) {
						cancel();
						isOverFlow = true;
						mTime[0] = 0;
						mTime[1] = 0;
						mTime[2] = 0;
						sendEmptyMessage(msgOnTime);
						return;
					}
					ts = (int) (between / 1000);
					s = ts % 60;
					tm = ts / 60;
					m = tm % 60;
					h = tm / 60;
					mTime[0] = h;
					mTime[1] = m;
					mTime[2] = s;
					Message msg = obtainMessage();
					msg.obj = mTime;
					msg.what = msgUpdateTime;
					sendMessage(msg);
				}
			};

			SuningStorageConfig.getTimer().scheduleAtFixedRate(mTimerTask, 0, 1000);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		if (mTimerTask != null) {
			LogX.jw(this, new RuntimeException("mTimerTask object leaked."));
			releaseTimerTask();
		}
		super.finalize();
	}

}
