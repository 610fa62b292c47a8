/* Stand-in for the in-house struct2 library's phone helper: whether the device can place calls. */
package com.jky.struct2.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    private PhoneUtils() {
    }

    /** True when the device has telephony (phone type other than NONE). */
    public static boolean canCall(Context context) {
        TelephonyManager tm = telephony(context);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** True when the SIM is ready. */
    public static boolean checkPhoneState(Context context) {
        TelephonyManager tm = telephony(context);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static TelephonyManager telephony(Context context) {
        if (context == null) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
