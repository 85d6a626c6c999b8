/*
 * Wallet summary: total price, the earliest and latest month, plus splitUrl and splitTitle
 * strings, read through getters.
 */
package com.caltevan.shuttle.data.bean;

public class WalletResult {
    private String splitUrl;
    private String splitTitle;
    private String totalPrice;
    private String minMonth;
    private String maxMonth;


    public String getSplitUrl() {
        return splitUrl;
    }

    public String getSplitTitle() {
        return splitTitle;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getMinMonth() {
        return minMonth;
    }

    public String getMaxMonth() {
        return maxMonth;
    }
}
