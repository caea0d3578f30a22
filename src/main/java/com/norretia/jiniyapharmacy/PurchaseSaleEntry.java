/*
 * Holds one report row: a name, a time string and two amounts, fixed at construction with only
 * getters. Rows from PurchaseSaleActivity set one amount and leave the other 0.
 */
package com.norretia.jiniyapharmacy;

public class PurchaseSaleEntry {

    private String name;
    private String time;
    private float sellAmount;
    private float buyAmount;

    public PurchaseSaleEntry(String name, String time, float sellAmount, float buyAmount) {
        this.name = name;
        this.time = time;
        this.sellAmount = sellAmount;
        this.buyAmount = buyAmount;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public float getSellAmount() {
        return sellAmount;
    }

    public float getBuyAmount() {
        return buyAmount;
    }
}
