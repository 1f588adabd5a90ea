package com.mivaro.statistics.beans;

/**
 * WebView 资源计时（wv_resTiming_data），字段与 PageData 相同
 */
public final class ResData extends PageData {
}
