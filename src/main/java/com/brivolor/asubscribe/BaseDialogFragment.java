package com.brivolor.asubscribe;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.brivolor.common.AppContext;
import com.brivolor.common.dialog.BrivoLorDialogFragment;
import com.brivolor.common.dialog.BrivoLorDialogFragmentDelegate;

public abstract class BaseDialogFragment extends AppCompatDialogFragment implements BrivoLorDialogFragment {
    protected BrivoLorDialogFragmentDelegate delegate = new BrivoLorDialogFragmentDelegate();

    @Override
    public void showDialog(Activity source, String tag) {
        // The source must be a BaseActivity; any other activity throws ClassCastException.
        showDialogIn((BaseActivity) source, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(this);
    }

    @Override
    public void onDestroyView() {
        delegate.onDestroyView(this);
        super.onDestroyView();
    }

    /**
     * Shows this dialog in the given activity.
     * @param activity the activity to show this dialog in
     * @param tag the tag to show the dialog with
     */
    public void showDialogIn(BaseActivity activity, String tag) {
       delegate.showDialog(activity, tag, this);
    }

    /**
     * Gets the current instance of AppContext.
     *
     * @return the app context
     */
    public AppContext getAppInstance() {
        return SubscribeApplication.getInstance();
    }

    public BaseActivity getBaseActivity() {
        // Null when not attached; throws ClassCastException if the host is not a BaseActivity.
        return (BaseActivity)getActivity();
    }
}
