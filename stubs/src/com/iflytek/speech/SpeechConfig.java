package com.iflytek.speech;

/*
 * Stand-in for the iFlytek speech SDK (an outside speech-recognition service that can't be had):
 * the sample rates the recogniser dialog is set to.
 */
public class SpeechConfig {
    public enum RATE {
        rate8k, rate16k
    }
}
