/*
 * Exposes a form item's position index and enabled flag, and is Serializable.
 */
package com.brivolor.asubscribe.form.state;

import java.io.Serializable;

public interface FormItemState extends Serializable
{
    int getIndex();
    boolean isEnabled();
}
