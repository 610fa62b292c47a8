/* Stand-in for the Umeng app-exchange SDK (newxp) settings: the SDK isn't served anywhere and reports to an outside service; this only keeps the flag. */
package com.umeng.newxp.common;

public class ExchangeConstants {

    /** Debug switch of the exchange SDK; nothing reads it here. */
    public static boolean DEBUG_MODE = false;

    private ExchangeConstants() {
    }
}
