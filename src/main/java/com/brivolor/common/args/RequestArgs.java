/*
 * Immutable holder of a title, a subtitle and an array of string values.
 */
package com.brivolor.common.args;

public class RequestArgs {
    private final String[] values;
    private final String   title;
    private final String   subtitle;

    public RequestArgs(String values, String title, String subtitle) {
        // A single value is wrapped into a one-element array, so getValues returns an array
        // whichever constructor was used.
        this(new String[] {values}, title, subtitle);
    }
    public RequestArgs(String[] values, String title, String subtitle) {
        this.values   = values;
        this.title    = title;
        this.subtitle = subtitle;
    }

    public String[] getValues() {
        return values;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }
}
