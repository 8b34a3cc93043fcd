package com.belvorio.hub.base;

import com.jetvox.trusonus.R;

public class ButtonLabels {

    public static String translateLabel = "我要翻译";
    public static String recordLabel = "我要记录";
    public static String answerCallLabel = "接听电话";
    public static String hangUpCallLabel = "挂断电话";
    /**
     * Read once at class load, so it needs PicoApplication.onCreate to have run and keeps that
     * locale's text.
     */
    public static String MANUAL_MANUFACTURE_ID = PicoApplication.getInstance().onLocationChanged().getString(R.string.manu);

    public static int status;
}
