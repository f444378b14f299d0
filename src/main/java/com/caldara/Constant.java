package com.caldara;

/**
 * 常量类
 *
 */
public class Constant {

    /** debug TAG */
    public static final String TAG = "ischool";
    /** 免费拿瓜的群组名称 */
    public static final String FREE_NAGUA_NAME = "全民灌水";
}
