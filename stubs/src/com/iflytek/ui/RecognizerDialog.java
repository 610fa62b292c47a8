package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

/*
 * Stand-in for the iFlytek speech SDK's recogniser dialog (an outside speech service that can't
 * be had): it lets the code run and recognises nothing. show() tells the user that voice input is
 * unavailable; when the dialog closes, the listener's onEnd gets an error and no results.
 */
public class RecognizerDialog {
    private final Context context;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, String params) {
        this.context = context;
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void setEngine(String engine, String params, String grammar) {
    }

    public void setSampleRate(SpeechConfig.RATE rate) {
    }

    public void show() {
        new AlertDialog.Builder(context).setMessage("语音识别服务不可用")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onEnd(new SpeechError(-1, "语音识别服务不可用"));
                        }
                    }
                }).show();
    }
}
