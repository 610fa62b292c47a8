package com.iflytek.speech;

/*
 * Stand-in for the iFlytek speech SDK: one piece of recognised text. The stand-in recogniser
 * recognises nothing, so none is ever made by it.
 */
public class RecognizerResult {
    public String text;
    public int confidence;
}
