/*
 * Holds a form item's index and enabled flag, both fixed at construction, and returns them through
 * FormItemState.
 */
package com.brivolor.asubscribe.form.state;

public class DefaultFormItemState implements FormItemState
{
    private boolean enabled = true;
    private int index;

    public DefaultFormItemState(int index, boolean enabled)
    {
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public int getIndex()
    {
        return index;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }
}
