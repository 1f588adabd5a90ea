/*
 * Shows a pushed notification's title and message in the notification layout, with one button that
 * closes the screen and one that saves the notification as a message row for the current user and
 * then closes. onCreate reads the callback package and class names from private preferences and
 * the notification fields from intent extras, then hands them to init, which binds the views and
 * click handlers. The api key, title and message are kept in fields because the save handler reads
 * them later, when the click happens.
 */
package com.mivaro.mobile.storage.notify;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 通知详情界面 */
public class NotificationDetailsActivity extends Activity {
	/**
	 * Tag built by LogUtil, so debug lines show this class's simple name behind a fixed prefix.
	 */
	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationDetailsActivity.class);

	// package name of the parent application.
	private String callbackActivityPackageName;
	// class name of the parent application.
	private String callbackActivityClassName;
	// push notification api key
	private String notificationApiKey;
	// push notification title
	private String notificationTitle;
	// push notification message
	private String notificationMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView below, or the platform throws;
		// here it removes the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both names default to the empty string when never stored; they only feed the intents
		// that the click handlers build.
		SharedPreferences sharedPrefs = getSharedPreferences(
                "storage_preferences", MODE_PRIVATE);
		callbackActivityPackageName = sharedPrefs.getString(
				"CALLBACK_ACTIVITY_PACKAGE_NAME", "");
		callbackActivityClassName = sharedPrefs.getString(
				"CALLBACK_ACTIVITY_CLASS_NAME", "");

		Intent intent = getIntent();
		// The id and uri stay local: the id is only logged, while the uri is passed into init and
		// captured by the save handler. Extras missing from the intent come back as null.
		String notificationId = intent
				.getStringExtra("NOTIFICATION_ID");

		notificationApiKey = intent
				.getStringExtra("NOTIFICATION_API_KEY");
		notificationTitle = intent
				.getStringExtra("NOTIFICATION_TITLE");
		notificationMessage = intent
				.getStringExtra("NOTIFICATION_MESSAGE");
		String notificationUri = intent
				.getStringExtra("NOTIFICATION_URI");
		Log.d(LOGTAG, "notificationId=" + notificationId);
		Log.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
		Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
		Log.d(LOGTAG, "notificationMessage=" + notificationMessage);
		Log.d(LOGTAG, "notificationUri=" + notificationUri);

		// The layout must be set before init, because init's findViewById calls return null until
		// content exists.
		setContentView(R.layout.notification);
		init(notificationTitle, notificationMessage, notificationUri);
	}

	/** 初始化 */
	private void init(final String title,
			final String message, final String uri) {
		TextView titleTxt = (TextView) findViewById(R.id.notificationTitle);
		TextView messageTxt = (TextView) findViewById(R.id.notificationDetails);
		Button okBtn = (Button) findViewById(R.id.btn_ok);
		Button saveBtn = (Button) findViewById(R.id.btn_save);
		// The literal goes first so a null key does not throw: an empty key shows the save button,
		// "1" hides it, and a null or any other key leaves the visibility the layout declares.
		if ("".equals(notificationApiKey)) {
			saveBtn.setVisibility(View.VISIBLE);
		} else if ("1".equals(notificationApiKey)) {
			saveBtn.setVisibility(View.GONE);
		}

		titleTxt.setText(title);
		messageTxt.setText(message);

		// The OK button only closes the screen; nothing is stored.
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 将通知内容存储到数据库
				// the intent for the url or the parent app is built but not started
				Intent intent = null;
				if (uri != null
						&& uri.length() > 0
						&& (uri.startsWith("http:") || uri.startsWith("https:")
								|| uri.startsWith("tel:") || uri
									.startsWith("geo:"))) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				} else {
					intent = new Intent().setClassName(
							callbackActivityPackageName,
							callbackActivityClassName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				// 将通知内容添加到数据库
				SuningStorageDBHelper mSuningStorageDBHelper = SuningStorageConfig
						.getConfigInstance().getDBHelper();
				// The timestamp is taken at click time and formatted as year-month-day with a
				// 24-hour clock, in the device's default time zone.
				Date date = new Date();
				SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String datetime = mSimpleDateFormat.format(date);
				ContentValues cv = new ContentValues();
				// Title goes to messageDescription and message to messageContent; both are read
				// from the fields rather than the captured parameters, though onCreate passes the
				// same values.
				cv.put("messageDescription", notificationTitle);
				cv.put("messageDatetime", datetime);
				cv.put("messageContent", notificationMessage);
				// The row is tied to the user id the application singleton holds when the button
				// is clicked, not when the screen opened.
				cv.put("userId", SuningStorageApplication.getInstance()
						.getGlobleUserId());
				// Each saved notification starts out unread.
				cv.put("readFlag", false);
				// The row goes into the message_Info table through the helper held by the config
				// singleton.
				mSuningStorageDBHelper.doInsert("message_Info", cv);
				// 关闭当前界面
				finish();

				// finish only schedules closing, so this toast still shows, with the activity as
				// its context, after the screen goes away.
				Toast.makeText(NotificationDetailsActivity.this, "通知已成功保存到信息列表",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Builds the same screen in code rather than from the layout: a relative layout holding the
	 * title, the message and a horizontal row of two buttons whose handlers match init's, except
	 * that the first also builds the uri or callback intent before closing.
	 */
	private View createView(final String title,
			final String message, final String uri) {
		RelativeLayout rl = new RelativeLayout(this);
		// Fully opaque light grey, written as ARGB.
		int bg = 0xffeeeeee;
		rl.setBackgroundColor(bg);
		rl.setPadding(5, 5, 5, 5);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rl.setLayoutParams(rlParams);

		// title
		TextView tView = new TextView(this);
		tView.setText(title);
		// The title is larger, bold and centred; the message below uses a smaller dark grey font.
		tView.setTextSize(18f);
		tView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tView.setTextColor(Color.BLACK);
		tView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rlParams.setMargins(30, 30, 30, 0);
		tView.setLayoutParams(params);
		rl.addView(tView);
		// message
		tView = new TextView(this);
		tView.setText(message);
		tView.setTextSize(14f);
		tView.setTextColor(0xff333333);
		tView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.LEFT);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		rlParams.setMargins(30, 10, 30, 20);
		tView.setLayoutParams(rlParams);
		rl.addView(tView);
		// button
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);

		Button button = new Button(this);
		button.setText("确定");
		button.setWidth(100);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the intent for the url or the parent app is built but not started
				Intent intent = null;
				if (uri != null
						&& uri.length() > 0
						&& (uri.startsWith("http:") || uri.startsWith("https:")
								|| uri.startsWith("tel:") || uri
									.startsWith("geo:"))) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				} else {
					intent = new Intent().setClassName(
							callbackActivityPackageName,
							callbackActivityClassName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				// This button closes the screen without storing anything.
				finish();
			}
		});
		ll.addView(button);

		button = new Button(this);
		button.setText("保存到消息列表");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 将通知内容存储到数据库
				// the intent for the url or the parent app is built but not started
				Intent intent = null;
				if (uri != null
						&& uri.length() > 0
						&& (uri.startsWith("http:") || uri.startsWith("https:")
								|| uri.startsWith("tel:") || uri
									.startsWith("geo:"))) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				} else {
					intent = new Intent().setClassName(
							callbackActivityPackageName,
							callbackActivityClassName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				// 将通知内容添加到数据库
				SuningStorageDBHelper mSuningStorageDBHelper = SuningStorageConfig
						.getConfigInstance().getDBHelper();
				Date date = new Date();
				SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String datetime = mSimpleDateFormat.format(date);
				ContentValues cv = new ContentValues();
				cv.put("messageDescription", notificationTitle);
				cv.put("messageDatetime", datetime);
				cv.put("messageContent", notificationMessage);
				cv.put("userId", SuningStorageApplication.getInstance()
						.getGlobleUserId());
				cv.put("readFlag", false);
				// Same insert as in init: title, click-time timestamp, message, current user id
				// and an unread flag.
				mSuningStorageDBHelper.doInsert("message_Info", cv);
				// 关闭当前界面
				finish();

				Toast.makeText(NotificationDetailsActivity.this, "通知已成功保存到信息列表",
						Toast.LENGTH_LONG).show();
			}
		});
		ll.addView(button);

		rl.addView(ll);

		return rl;
	}

}
