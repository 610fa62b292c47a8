package com.iflytek.speech;

/*
 * Stand-in for the iFlytek speech SDK: why a recognition ended without text.
 */
public class SpeechError {
    private final int errorCode;
    private final String errorDesc;

    public SpeechError(int errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
