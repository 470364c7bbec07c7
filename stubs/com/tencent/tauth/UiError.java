// Stand-in for Tencent Open SDK (tauth): an error answered by the QQ service.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String toString() {
        return "UiError " + errorCode + " " + errorMessage;
    }
}
