/*
 * Checks the rules, promotion and report screens: which local page each WebView loads and what
 * title each shows. It checks that both promotion images open the QR screen. It also checks that
 * tel: and mailto: links in the report page open the dialer and mail while other links stay in the
 * WebView.
 */
package com.mivaro.mobile.storage.addfunction.activity.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesActivityTest extends AppTestBase {

	/**
	 * Starts a screen with an optional title extra. A null title leaves the intent empty, so the
	 * screen's default title can be tested.
	 */
	private static <T extends Activity> T start(Class<T> screen, String title) {
		Intent intent = title == null ? new Intent() : new Intent().putExtra("title", title);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void rulesAndPromotionScreens() {
		RulesActivity rules = start(RulesActivity.class, "服务规范");
		assertEquals("file:///android_asset/gf.html", shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
		// With no title extra, the rules screen still shows its default title.
		assertEquals("服务规范", title(start(RulesActivity.class, null)));

		PromotionActivity promotion = start(PromotionActivity.class, "营销推广");
		// Both images open the same QR screen, which keeps the promotion title.
		for (int id : new int[] {R.id.iv_android, R.id.iv_ios}) {
			click(promotion, id);
			Intent next = nextStarted(promotion);
			assertEquals(PromotionQrcodeActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("营销推广", title(Robolectric.buildActivity(PromotionQrcodeActivity.class, next).setup().get()));
		}
	}

	@Test
	public void reportPageLinksOpenDialerAndMail() throws Exception {
		LogisticsReportActivity report = start(LogisticsReportActivity.class, "举报方式");
		assertEquals("举报方式", title(report));
		WebView web = (WebView) report.findViewById(R.id.webView);
		assertEquals("file:///android_asset/jb.html", shadowOf(web).getLastLoadedUrl());
		String page;
		// The page is read from the app's assets so the test checks the links the page really
		// holds.
		try (InputStream in = report.getAssets().open("jb.html")) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		WebViewClient client = shadowOf(web).getWebViewClient();
		String[][] links = {{"tel:", Intent.ACTION_DIAL}, {"mailto:", Intent.ACTION_SENDTO}};
		for (String[] link : links) {
			// Finds the first href starting with the scheme. The captured group is the whole link,
			// which must come back unchanged as the started intent's data.
			Matcher m = Pattern.compile("href=\"(" + link[0] + "[^\"]+)\"").matcher(page);
			assertTrue(link[0], m.find());
			// Returning true means the client handled the link itself by starting an intent
			// instead of letting the WebView load it.
			assertTrue(client.shouldOverrideUrlLoading(web, m.group(1)));
			Intent next = nextStarted(report);
			assertEquals(link[1], next.getAction());
			assertEquals(m.group(1), next.getData().toString());
		}
		// A local page link is left to the WebView: the client returns false and starts nothing.
		assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/gf.html"));
		assertNull(nextStarted(report));
	}
}
