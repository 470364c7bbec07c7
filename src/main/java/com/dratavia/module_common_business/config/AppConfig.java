// Process-wide app state: status bar, user, town and area, login, theme colour.
package com.dratavia.module_common_business.config;

import com.dratavia.module_common_business.data.UserEntity;

/**
 * All fields are public static, so a direct write and a setter call have the same effect. Nothing
 * here synchronises or persists them, so each process starts from the defaults.
 */
public class AppConfig {
    public static int statusBarHeight;
    /**
     * Null until set; getUserProject fills it from the user.project reply, and checkAuth sends a
     * null user to /login just like a visitor.
     */
    public static UserEntity applicationUser;
    public static String currentTownId;
    public static String currentAreaName;
    public static String currentAreaId;
    /**
     * False by default; isLoginStatus opens /login whenever it is false.
     */
    public static boolean isLogin;
    public static String appThemeColor = "#1677FF";

    public static int getStatusBarHeight() { return statusBarHeight; }
    public static void setStatusBarHeight(int v) { statusBarHeight = v; }
    public static UserEntity getApplicationUser() { return applicationUser; }
    public static void setApplicationUser(UserEntity v) { applicationUser = v; }
    public static String getCurrentTownId() { return currentTownId; }
    public static void setCurrentTownId(String v) { currentTownId = v; }
    public static String getCurrentAreaName() { return currentAreaName; }
    public static void setCurrentAreaName(String v) { currentAreaName = v; }
    public static String getCurrentAreaId() { return currentAreaId; }
    public static void setCurrentAreaId(String v) { currentAreaId = v; }
    public static boolean isLogin() { return isLogin; }
    public static void setLogin(boolean v) { isLogin = v; }
    public static String getAppThemeColor() { return appThemeColor; }
    public static void setAppThemeColor(String v) { appThemeColor = v; }
}
