/*
 * Converts dp to pixels by delegating to a shared helper, so every caller uses one formula.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import android.content.Context;

import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dipValue) {
        return SuningFunctionUtils.dip2px(context, dipValue);
    }
}
