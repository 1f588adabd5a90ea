/*
 * Holds one key and value. toString turns them into key|encoded value.
 */
package com.mivaro.statistics.beans;

import com.mivaro.statistics.tools.StatUtils;

public final class KeyValuePair {
    private String key;
    private String value;
    public final void setKey(String key) {
        this.key = key;
    }
    public final String getValue() {
        return value;
    }
    public final void setValue(String value) {
        this.value = value;
    }
    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        // The key is appended raw, while only the value goes through StatUtils.encodeBase64.
        sb.append(this.key).append("|").append(StatUtils.encodeBase64(this.value));
        return sb.toString();
    }
}
