/*
 * Keeps a screen's components in a list. When attach is called, it offers the screen to each
 * component in the order they were added.
 */
package com.brivolor.common.delegate;

import com.brivolor.common.BaseScreen;
import com.brivolor.common.component.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the components of a screen and attaches them once its layout is in place.
 * @param <A> the type of screen the components work on
 */
public class ActivityDelegate<A extends BaseScreen> {
    /**
     * Duplicates are kept, so a component added twice is attached twice.
     */
    private final List<Component<A>> components = new ArrayList<>();

    public void addComponent(Component<A> component) {
        components.add(component);
    }

    /**
     * Components are attached in the order they were added, skipping those that do not support the
     * screen.
     */
    public void attach(A screen) {
        for (Component<A> component : components) {
            // supports is asked again on every attach call.
            if (component.supports(screen)) {
                component.attach(screen);
            }
        }
    }
}
