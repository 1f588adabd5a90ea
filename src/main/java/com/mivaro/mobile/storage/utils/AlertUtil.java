/*
 * Helpers that build dialog accessors, register them with a SuningStorageActivity, and later fill
 * in their text and ask the activity to show them. A caller registers once, keeps the returned
 * accessor, and passes it back to the display method of the matching kind. The display methods
 * cast to the concrete class, so a progress accessor given to displayTitleMessageDialog throws
 * ClassCastException. Text lives in mutable fields read by prepare, so one accessor can be shown
 * again with new text.
 */
package com.mivaro.mobile.storage.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;

/**
 * 对话框工具：注册对话框访问器并设置内容后显示
 */
public final class AlertUtil {

	private AlertUtil() {
	}

	/** 注册一个按钮只关闭对话框的提示框 */
	public static IDialogAccessor registerMutableDialogAccessor(SuningStorageActivity activity) {
		return registerMutableDialogAccessor(activity, null, null, null);
	}

	/**
	 * 注册一个最多三个按钮的提示框，按钮点击后先关闭对话框再回调对应监听（可为null）
	 */
	public static IDialogAccessor registerMutableDialogAccessor(SuningStorageActivity activity,
			View.OnClickListener posListener, View.OnClickListener negListener, View.OnClickListener thirdListener) {
		// The array order pos, neg, third matches BUTTON_IDS and the order of the button texts
		// given at display time.
		IDialogAccessor accessor = new MutableDialogAccessor(activity, new View.OnClickListener[] { posListener,
				negListener, thirdListener });
		activity.registerDialog(accessor);
		return accessor;
	}

	/** 注册进度框 */
	public static IDialogAccessor registerProgressDialogAccessor(SuningStorageActivity activity) {
		IDialogAccessor accessor = new ProgressDialogAccessor(activity);
		activity.registerDialog(accessor);
		return accessor;
	}

	public static void displayTitleMessageDialog(SuningStorageActivity activity, IDialogAccessor accessor,
			String title, String msg) {
		// Only the positive button shows, with the fixed default label. The other two texts are
		// null, so those buttons are hidden.
		displayTitleMessageDialog(activity, accessor, title, msg, "确定", null, null);
	}

	public static void displayTitleMessageDialog(SuningStorageActivity activity, IDialogAccessor accessor,
			String title, String msg, String posText, String negText) {
		displayTitleMessageDialog(activity, accessor, title, msg, posText, negText, null);
	}

	/** 设置标题、内容和按钮文字（null 的按钮隐藏）后显示 */
	public static void displayTitleMessageDialog(SuningStorageActivity activity, IDialogAccessor accessor,
			String title, String msg, String posText, String negText, String thirdText) {
		MutableDialogAccessor a = (MutableDialogAccessor) accessor;
		a.title = title;
		a.message = msg;
		// The array is replaced whole on each display, so no text from an earlier display carries
		// over.
		a.buttonTexts = new String[] { posText, negText, thirdText };
		activity.displayDialog(accessor);
	}

	public static void displayProgressDialog(SuningStorageActivity activity, IDialogAccessor accessor, String msg) {
		((ProgressDialogAccessor) accessor).message = msg;
		activity.displayDialog(accessor);
	}

	private static class MutableDialogAccessor implements IDialogAccessor {
		private static final int[] LAYOUT_IDS = { R.id.layout_button1, R.id.layout_button2, R.id.layout_button3 };
		private static final int[] BUTTON_IDS = { R.id.button1, R.id.button2, R.id.button3 };

		private final SuningStorageActivity activity;
		private final View.OnClickListener[] listeners;
		String title;
		String message;
		String[] buttonTexts = new String[3];

		MutableDialogAccessor(SuningStorageActivity activity, View.OnClickListener[] listeners) {
			this.activity = activity;
			this.listeners = listeners;
		}

		@Override
		public Dialog create() {
			final Dialog dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_custom);
			for (int i = 0; i < BUTTON_IDS.length; i++) {
				// Copied to a final local on each iteration so every button's handler calls its
				// own listener.
				final View.OnClickListener listener = listeners[i];
				dialog.findViewById(BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing before calling the listener means the dialog is already
						// closed even if the listener throws.
						dialog.dismiss();
						if (listener != null) {
							listener.onClick(v);
						}
					}
				});
			}
			return dialog;
		}

		@Override
		public void prepare(Dialog dialog) {
			((TextView) dialog.findViewById(R.id.alertTitle)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			for (int i = 0; i < BUTTON_IDS.length; i++) {
				boolean shown = buttonTexts[i] != null;
				// The whole button container is hidden rather than just the button, and GONE
				// leaves no space behind.
				dialog.findViewById(LAYOUT_IDS[i]).setVisibility(shown ? View.VISIBLE : View.GONE);
				((Button) dialog.findViewById(BUTTON_IDS[i])).setText(buttonTexts[i]);
			}
		}
	}

	private static class ProgressDialogAccessor implements IDialogAccessor {
		private final SuningStorageActivity activity;
		String message;

		ProgressDialogAccessor(SuningStorageActivity activity) {
			this.activity = activity;
		}

		@Override
		public Dialog create() {
			// The message is not set here; prepare applies it before each showing.
			return new ProgressDialog(activity);
		}

		@Override
		public void prepare(Dialog dialog) {
			((ProgressDialog) dialog).setMessage(message);
		}
	}
}
