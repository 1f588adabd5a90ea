/*
 * Adds the TMS status pair and two list fields to the shared response fields. Java names are
 * case-sensitive, so LIST and list are separate fields, and callers must read the one their call
 * fills.
 */
package com.mivaro.mobile.storage.addfunction.bean;

import java.util.List;

/**
 * TMS接口返回：eSubrc（S成功/E失败）、eMessage；列表在 "LIST" 或 "list" 中，两者是不同的字段。
 */
public class TMSJsonResult<T> extends BaseBean {

    private static final long serialVersionUID = 1L;

    private String eSubrc;
    private String eMessage;
    private List<T> LIST;
    private List<T> list;

    public String geteSubrc() {
        return eSubrc;
    }

    public String geteMessage() {
        return eMessage;
    }

    public List<T> getLIST() {
        return LIST;
    }

    public List<T> getList() {
        return list;
    }
}
