/*
 * Shared static strings used as command labels, plus a manufacturer string and a status field.
 * MANUAL_MANUFACTURE_ID is read from resources on class load, so PicoApplication must exist first.
 */
package com.belvorio.hub.base;

import com.jetvox.trusonus.R;

public class ButtonLabels {

    public static String translateCommand = "我要翻译";
    public static String recordCommand = "我要记录";
    public static String answerCallCommand = "接听电话";
    public static String hangUpCallCommand = "挂断电话";
    public static String MANUAL_MANUFACTURE_ID = PicoApplication.getInstance().getAppContext().getString(R.string.manu);

    public static int status;
}
