package com.dalveto.xiaoquan.utils;

/**
 * 全局常量与标记
 */
public class Constants {

    /**
     * 后台地址的设置项：Java 系统属性 "hub.server"（如 "http://127.0.0.1:18080"），指向本机。
     */
    public static final String SERVER_PROPERTY = "hub.server";

    /**
     * 未设置 hub.server 时使用的本机地址
     */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:18080";

    /**
     * 服务器时间接口
     */
    public static final String SERVER_TIME = "/assist/v1/getServerTime";

    /**
     * 退出登录或 token 失效时置为 true，标记需要清除已打开的界面
     */
    public static boolean isClearActivity = false;

    /**
     * 个人资料（姓名、性别、头像、生日）都已填写时为 true
     */
    public static boolean NotNull = false;

    /**
     * 后台地址 + 接口路径，例如 makeUri("/account/v1/login")
     */
    public static String makeUri(String path) {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + path;
    }
}
