/*
 * Static helpers. One starts an Activity from any Context. The other rounds a decimal price string
 * and groups the digits of its integer part.
 */
package com.mivaro.mobile.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.math.BigDecimal;

/**
 * 通用功能方法
 */
public final class FunctionUtils {

	private FunctionUtils() {
	}

	/**
	 * 跳转到指定页面
	 */
	public static void redirectActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// A non-Activity Context, such as the Application, can only start an Activity in a new
		// task. An Activity keeps the new screen in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 格式化价格，例如 ("12345.6", 3, 2, ',') 得到 "12,345.60"
	 */
	public static String formatPriceString(String price, int groupSize, int decimals, char separator) {
		// Example: ("-1234.567", 3, 2, ','). HALF_UP gives "-1234.57", so negative is true, dot is
		// 5 and intPart is "1234". At i=1, (4-1)%3 is 0, so a separator goes in and the result is
		// "-1,234.57". Non-numeric input throws NumberFormatException, and groupSize must be
		// positive for the modulo. With decimals 0 there is no dot, so nothing follows the digits.
		String plain = new BigDecimal(price.trim()).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
		boolean negative = plain.startsWith("-");
		int dot = plain.indexOf('.');
		String intPart = plain.substring(negative ? 1 : 0, dot < 0 ? plain.length() : dot);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < intPart.length(); i++) {
			if (i > 0 && (intPart.length() - i) % groupSize == 0) {
				sb.append(separator);
			}
			sb.append(intPart.charAt(i));
		}
		return (negative ? "-" : "") + sb + (dot < 0 ? "" : plain.substring(dot));
	}
}
