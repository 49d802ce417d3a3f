package com.valmeza.etas.utils;

/**
 * A stopwatch for the log: start(label) notes the time, end() tells how long since then (or since
 * it was made, when start was never called).
 */
public class KPI {
    private final String name;
    private String label = "";
    private long begin = System.currentTimeMillis();

    public KPI(String name) {
        this.name = name;
    }

    public void start(String label) {
        this.label = label;
        this.begin = System.currentTimeMillis();
    }

    public String end() {
        return name + " " + label + " 用时: " + (System.currentTimeMillis() - begin) + " ms";
    }
}
