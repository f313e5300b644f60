/*
 * Key strings for two UI state flags: first app launch and being on the login page.
 */
package com.yd.kj.ebuy_e;

public class ObjTag {
    /**
     * 判断是否是第一次启动app
     */
    public static final String UILaunching = "ui.state.Launching";
    /**
     * 当前是否是在是由登录页面
     */
    public static final String IsAtLoginPage = "ui.state.IsAtLoginPage";


}
