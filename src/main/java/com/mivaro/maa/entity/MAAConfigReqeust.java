/*
 * Holds an application key, supplied at construction, in a public field.
 */
package com.mivaro.maa.entity;

public class MAAConfigReqeust {
    public String AppKey;

    public MAAConfigReqeust(String apiKey) {
        this.AppKey = apiKey;
    }
}
