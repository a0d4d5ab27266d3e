/*
 * Holds a private login mode and sig, with the constants 1 and 2 naming the two modes and no
 * accessors declared.
 */
package com.ralmenia.linglong.model;

public class LiveLoginInfo {
    public static final int normal = 2;
    public static final int sightseer = 1;
    private int loginModel;//1游客 2正常
    private String sig;//登录可能需要的用户身份证明
}
