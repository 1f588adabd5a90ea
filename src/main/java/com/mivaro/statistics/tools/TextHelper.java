/*
 * decode never returns: every call, with any argument including null, throws
 * UnsupportedOperationException, so callers must catch it.
 */
package com.mivaro.statistics.tools;

/**
 * 占位（stand-in）：真正的实现解码隐藏的签名盐值资源 statisticsalt.txt，这里不提供解码。
 * 调用即抛出，StatisticsReporter 捕获后以空盐签名。
 */
public final class TextHelper {

    public static String decode(String text) {
        throw new UnsupportedOperationException("salt decoding is not available");
    }
}
