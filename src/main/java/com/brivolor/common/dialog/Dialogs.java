/*
 * Builds dialog tags from messages, for example "Saved" gives "MessageDialog:Saved".
 */
package com.brivolor.common.dialog;

/**
 * Dialog helpers.
 */
public class Dialogs {

    /**
     * The same message always gives the same tag, so a message already on screen is not shown twice.
     */
    public static String tagFor(String message) {
        return "MessageDialog:" + message;
    }
}
