/*
 * Plain bean for one permission menu entry. Only the code can be read back; system can be set but
 * has no getter.
 */
package com.mivaro.mobile.storage.addfunction.bean;

/**
 * 登录返回的权限菜单项：rightcode 菜单编码（A、A1、B1…），system 所属系统。
 */
public class RightMenu {

    private String rightcode;
    private String system;

    public String getRightcode() {
        return rightcode;
    }

    public void setRightcode(String rightcode) {
        this.rightcode = rightcode;
    }

    public void setSystem(String system) {
        this.system = system;
    }
}
