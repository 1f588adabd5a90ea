/*
 * Tests the message list end to end. Notices are saved through the notification screen, listed
 * newest first with an unread dot, and opened in a detail screen that marks them read. They are
 * deleted both in edit mode and from the detail screen. The home screen's top-right icon is
 * checked to change drawable once no unread notice is left. List changes are picked up by pausing
 * and resuming the list activity and then waiting on its dataList.
 */
package com.mivaro.mobile.storage.addfunction.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.tab.MainActivity;
import com.mivaro.mobile.storage.notify.NotificationDetailsActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

public class MessageActivityTest extends AppTestBase {

	/** A pushed notice saved to the message list through the notification screen. */
	private static void save(String title, String message) {
		Intent intent = new Intent().putExtra("NOTIFICATION_API_KEY", "").putExtra("NOTIFICATION_TITLE", title)
				.putExtra("NOTIFICATION_MESSAGE", message);
		// Each call builds a new notification screen and presses btn_save, so the test logs on
		// before saving.
		click(Robolectric.buildActivity(NotificationDetailsActivity.class, intent).setup().get(), R.id.btn_save);
	}

	/** The edit-mode switch polls its animation on the main looper; the clock moves while it runs. */
	private static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// At most 100 tasks run, with the clock moved 20 ms after each, so a repeating animation
		// stops the loop after about 2 s of simulated time instead of hanging.
		for (int i = 0; i < 100 && !main.isIdle(); i++) {
			main.runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		}
	}

	private static int homeIcon() {
		// A fresh MainActivity is built on each call so the icon shows the message state at that
		// moment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getCreatedFromResId gives the drawable resource the background was made from.
		return shadowOf(main.findViewById(R.id.iv_right).getBackground()).getCreatedFromResId();
	}

	private static int dot(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return shadowOf(((ImageView) row.findViewById(R.id.isread)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listReadEditDeleteAndHomeIcon() {
		logIn("30001", "k7m2x9");
		save("到货通知", "交货单S100已到站");
		save("改约通知", "交货单S200改约明天");
		assertEquals(R.drawable.topbar_ic_messages, homeIcon());
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
		MessageActivity messages = controller.get();
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 holds the notice saved last.
		assertEquals("改约通知", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content_tv)).getText().toString());
		// ic_dot marks an unread row; ic_dot_transparent, checked below, marks a read one.
		assertEquals(R.drawable.ic_dot, dot(list, 1));

		// the older one opens, shows and is marked read
		list.performItemClick(null, 1, 1);
		Intent open = nextStarted(messages);
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		assertEquals("交货单S100已到站", ((TextView) detail.findViewById(R.id.messageContent)).getText().toString());
		// Pausing and resuming the list screen lets it pick up the read flag the detail screen
		// stored.
		controller.pause().resume();
		waitFor(() -> messages.dataList.get(1).ismReadbool());
		assertEquals(R.drawable.ic_dot_transparent, dot(list, 1));

		// edit mode: the chosen (unread) one is deleted
		click(messages, R.id.top_right);
		settle();
		assertEquals(View.VISIBLE, messages.findViewById(R.id.rl_check_all).getVisibility());
		// In edit mode the tap selects the row instead of opening it; row 0 is the notice still
		// unread.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		click(messages, R.id.tv_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, messages.findViewById(R.id.rl_check_all).getVisibility());
		// With the unread notice gone, the home icon switches from topbar_ic_messages to
		// topbar_ic_message.
		assertEquals(R.drawable.topbar_ic_message, homeIcon());

		// the detail screen deletes after confirmation
		MessageDetailActivity again = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		click(again, R.id.btn_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertTrue(again.isFinishing());
		controller.pause().resume();
		waitFor(() -> messages.dataList.isEmpty());
	}
}
