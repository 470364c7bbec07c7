// Stand-in for Tencent Open SDK (tauth): the QQ sign-in/share answer listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();

    void onError(UiError error);
}
