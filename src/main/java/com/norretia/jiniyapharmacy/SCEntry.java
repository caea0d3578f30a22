/*
 * Holds one immutable ledger row with its server id, a display time string, and the given and
 * received amounts; an edit replaces the whole object.
 */
package com.norretia.jiniyapharmacy;

public class SCEntry {
    private final int id;       // ডাটাবেজ আইডি
    private final String time;
    private final float gave;
    private final float got;

    public SCEntry(int id, String time, float gave, float got) {
        this.id = id;
        this.time = time;
        this.gave = gave;
        this.got = got;
    }

    public int getId() { return id; }
    public String getTime() { return time; }
    public float getGave() { return gave; }
    public float getGot() { return got; }
}
