/*
 * Data for one home-screen tile, sortable by its menu code.
 */
package com.mivaro.mobile.storage.addfunction.bean;

/**
 * 首页功能格子：菜单编码、图标、名称；按编码排序。
 */
public class MainContentType implements Comparable<MainContentType> {

    private String code;
    private int contentImage;
    private String contentName;

    public void setCode(String code) {
        this.code = code;
    }

    public int getContentImage() {
        return contentImage;
    }

    public void setContentImage(int contentImage) {
        this.contentImage = contentImage;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    @Override
    public int compareTo(MainContentType another) {
        // Plain string order, so codes are compared character by character: A10 sorts before A2.
        // Both codes must be set before sorting, or this throws NullPointerException.
        return code.compareTo(another.code);
    }
}
