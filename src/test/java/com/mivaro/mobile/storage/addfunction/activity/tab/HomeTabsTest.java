/*
 * Checks the home screens against the logged-in user's rights: the tab labels, the tiles each grid
 * shows, the activity each tile opens, and the message icon, which changes once an unread message
 * is stored. The tiles helper clicks every real tile in a grid and pairs its name with the short
 * class name of the started activity, so one string captures both what is visible and where it
 * leads. A second user with fewer rights sees fewer outside tiles, and the inside and report
 * groups are hidden.
 */
package com.mivaro.mobile.storage.addfunction.activity.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.MainContentType;
import com.mivaro.mobile.storage.config.SuningStorageConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTabsTest extends AppTestBase {

	/** Tile names of a grid, then the screen each tile opens, in order. */
	private static List<String> tiles(MainActivity main, int grid) {
		GridView gv = (GridView) main.findViewById(grid);
		List<String> out = new ArrayList<>();
		// A hidden or unfilled grid yields an empty list, so a group the user may not see compares
		// equal to [].
		if (gv.getVisibility() != View.VISIBLE || gv.getAdapter() == null) {
			return out;
		}
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			MainContentType tile = (MainContentType) gv.getAdapter().getItem(i);
			// Entries named "..." or "none" are neither clicked nor recorded, so they never appear
			// in the expected lists.
			if ("...".equals(tile.getContentName()) || "none".equals(tile.getContentName())) {
				continue;
			}
			gv.performItemClick(null, i, i);
			// The regex strips everything up to the last dot of the class name, turning the
			// started component into e.g. "投递>ShippingListActivity".
			out.add(tile.getContentName() + ">" + nextStarted(main).getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		return out;
	}

	private static CharSequence label(SuningTabActivity tabs, String tag) {
		// The spec is found by its tag and the tv_title text of its indicator view is returned.
		return ((TextView) shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.tv_title)).getText();
	}

	@Test
	public void tabsAndTilesFollowTheUsersRights() {
		logIn("30001", "k7m2x9");
		SuningTabActivity tabs = Robolectric.buildActivity(SuningTabActivity.class).setup().get();
		// Robolectric's TabHost keeps the specs instead of adding indicator views to the widget
		assertEquals("主页", label(tabs, "home"));
		assertEquals("消息", label(tabs, "message"));
		assertEquals("关于", label(tabs, "about"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("[投递>ShippingListActivity, 去前电联>CallPhoneActivity]", tiles(main, R.id.gv_outside).toString());
		assertEquals("[包裹接收>PackageReceiveActivity, 包裹接收(离线)>PackageReceiveOfflineActivity, 提货出站>PickUpGoodsActivity,"
				+ " 返库离站>LeaveSiteActivity, 包裹上架>PutAwayActivity]", tiles(main, R.id.gv_inside).toString());
		assertEquals("[服务规范>RulesActivity, 营销推广>PromotionActivity, 举报方式>LogisticsReportActivity]", tiles(main, R.id.gv_standard).toString());
		assertEquals("[未销单>NoProcessedListingActivity]", tiles(main, R.id.gv_report).toString());
		// With no unread messages the top-right background was created from topbar_ic_message.
		assertEquals(R.drawable.topbar_ic_message, shadowOf(main.findViewById(R.id.iv_right).getBackground()).getCreatedFromResId());

		ContentValues unread = new ContentValues();
		unread.put("userId", "30001");
		unread.put("messageContent", "新任务");
		// readFlag 0 marks the row unread for user 30001, the user who is logged in.
		unread.put("readFlag", 0);
		SuningStorageConfig.getConfigInstance().getDBHelper().doInsert("message_Info", unread);
		// A new MainActivity is built so the icon is chosen again with the unread row present; the
		// expected drawable switches to topbar_ic_messages.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.topbar_ic_messages, shadowOf(again.findViewById(R.id.iv_right).getBackground()).getCreatedFromResId());
	}

	@Test
	public void groupsWithoutRightsStayHidden() {
		logIn("30002", "111111");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// User 30002 gets only the delivery tile outside, while the inside heading and the report
		// grid are GONE.
		assertEquals("[投递>ShippingListActivity]", tiles(main, R.id.gv_outside).toString());
		assertEquals(View.GONE, main.findViewById(R.id.tv_inside).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.gv_report).getVisibility());
	}
}
