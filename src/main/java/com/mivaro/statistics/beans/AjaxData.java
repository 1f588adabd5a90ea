package com.mivaro.statistics.beans;

/**
 * WebView Ajax 计时（wv_ajax_data），字段与 PageData 相同
 */
public final class AjaxData extends PageData {
}
