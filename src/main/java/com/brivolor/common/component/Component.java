/*
 * Contract for screen behaviour that can be attached. ActivityDelegate calls supports first and
 * calls attach only when supports returns true.
 */
package com.brivolor.common.component;

import com.brivolor.common.BaseScreen;

/**
 * A piece of screen behaviour, such as a toolbar or a navigation drawer, attached to the screens
 * it supports.
 * @param <A> the type of screen this component works on
 */
public interface Component<A extends BaseScreen> {
    void attach(A screen);

    boolean supports(A screen);
}
