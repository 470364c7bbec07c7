// Stand-in for Tencent Open SDK (tauth): QQ sign-in/share, a service that can't be reached here.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Hands a QQ sign-in result to the listener: OK with a non-zero "errorCode" extra is an error (with its
     * "errorMessage"), other OK results complete with the data, the rest cancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) return false;
        int errorCode = data == null ? 0 : data.getIntExtra("errorCode", 0);
        if (resultCode != Activity.RESULT_OK) listener.onCancel();
        else if (errorCode != 0) listener.onError(new UiError(errorCode, data.getStringExtra("errorMessage")));
        else listener.onComplete(data);
        return true;
    }
}
