package com.welvitor.pumpkiller;

/** Stand-in for the app store's billing, which is not rebuilt: no product data, every payment unpaid. */
class Billing {

    static boolean bPaid = false; // only a test may set it

    static String RequestProductData(String inAppID) {
        return null;
    }

    static boolean RequestPayment(String inAppID) {
        return bPaid;
    }
}
