package com.brivolor.common;

/**
 * Marks a dialog that a BaseScreen can show; implementations are DialogFragments.
 */
public interface ScreenDialog {
}
