package com.norretia.jiniyapharmacy;

import java.io.Serializable;

/**
 * One cashbox entry. The cashbox's fixed rows have only title, amount and type; report rows also
 * carry the server's id, note and time, which the report list shows as the entry's date.
 */
public class CashEntry implements Serializable {

    private int id;
    private final String title;
    private double amount;
    private final String type;
    private String date = "";
    private String note = "";

    public CashEntry(String title, double amount, String type) {
        this.title = title;
        this.amount = amount;
        this.type = type;
    }

    public CashEntry(int id, String title, double amount, String type, String time, String note) {
        this(title, amount, type);
        this.id = id;
        this.date = time;
        this.note = note;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public double getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public String getType() { return type; }
    public String getDate() { return date; }
    public String getNote() { return note; }
}
