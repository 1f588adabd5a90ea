/*
 * Keeps the nine error fields in constructor order, and toString joins them with '|', always
 * giving nine columns and eight separators. A null field becomes an empty column, and a '|' inside
 * msg or stacks is not escaped.
 */
package com.mivaro.statistics.beans;

/**
 * 一条页面 JS 错误（wv_jserror_data），按构造参数顺序以 '|' 连接，null 写为空
 */
public final class JsErrorData implements DataRecord {
    private final String[] values;

    public JsErrorData(String time, String href, String webviewKey, String webviewId, String filename,
            String lineno, String colno, String msg, String stacks) {
        values = new String[] {time, href, webviewKey, webviewId, filename, lineno, colno, msg, stacks};
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(200);
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : "|").append(values[i] == null ? "" : values[i]);
        }
        return sb.toString();
    }
}
