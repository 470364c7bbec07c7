// Stand-in for JPush (cn.jpush.android.api): the push service can't be reached here; it keeps the alias it is given.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }
}
