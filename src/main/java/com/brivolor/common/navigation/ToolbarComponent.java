/*
 * Sets up an AppCompat toolbar for a screen: it finds the toolbar by the subclass's id and hands
 * it to the screen's presenter. It then configures the activity's support action bar for up
 * navigation and the title. It applies only to screens whose modes include TOOLBAR.
 */
package com.brivolor.common.navigation;

import android.app.Activity;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivolor.common.BaseScreen;
import com.brivolor.common.component.Component;

public abstract class ToolbarComponent<A extends BaseScreen> implements Component<A> {

    @Override
    public void attach(A screen) {
        Activity activity = screen.getActivity();

        // Checked first because getSupportActionBar exists only on AppCompatActivity; any other
        // activity gets an UnsupportedOperationException.
        if(!(activity instanceof AppCompatActivity)) {
            throw new UnsupportedOperationException("ToolbarComponent can only be used with AppCompatActivity");
        }

        Toolbar toolbar = activity.findViewById(getToolbarId());
        screen.getPresenter().setSupportToolbar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        // When home-up is off nothing is reset, so earlier action bar settings stay as they were.
        if(isHomeUpEnabled(screen)) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        String title = getTitle(screen);
        // A null title hides the title area instead of showing empty text.
        if(title == null) {
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean supports(A screen) {
        return screen.getModes().contains(BaseScreen.ToolbarMode.TOOLBAR);
    }

    @IdRes
    protected abstract int getToolbarId();

    protected abstract boolean isHomeUpEnabled(A screen);

    @Nullable
    protected abstract String getTitle(A screen);
}
