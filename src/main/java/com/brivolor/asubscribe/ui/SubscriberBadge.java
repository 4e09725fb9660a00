/*
 * Fills a count badge on a TextView: counts above 99 show a capped label, counts from 1 to 99 show
 * the number, and zero or negative counts clear and hide the badge. Visible badges get a red or
 * grey circle and a matching content description, depending on whether data is ready for upload.
 */
package com.brivolor.asubscribe.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.brivolor.asubscribe.R;

import java.util.Locale;

public class SubscriberBadge
{
    private Context context;
    public SubscriberBadge(Context context)
    {
        this.context = context;
    }

    public void setCount(TextView badgeView, int count, boolean readyForUpload)
    {
        if (count > 99) {
            // 99 is passed as the format argument of the string resource, so a count of 150 shows
            // the capped label built from 99.
            badgeView.setText(context.getString(R.string.max_subscribers_label, 99));
            badgeView.setVisibility(View.VISIBLE);
            setUploadState(badgeView, readyForUpload);
        }
        else if (count > 0) {
            // Uses the default locale so the digits follow the user's locale.
            badgeView.setText(String.format(Locale.getDefault(), "%d", count));
            badgeView.setVisibility(View.VISIBLE);
            setUploadState(badgeView, readyForUpload);
        } else {
            badgeView.setText("");
            badgeView.setVisibility(View.GONE);
        }
        badgeView.invalidate();
    }

    public void setUploadState(TextView badgeView, boolean readyForUpload)
    {
        Drawable circle;
        String contentDescription;
        if (readyForUpload) {
            circle = context.getResources().getDrawable(R.drawable.badge_circle_red);
            contentDescription = context.getString(R.string.ready_to_upload_content_description);

        } else {
            circle = context.getResources().getDrawable(R.drawable.badge_circle_grey);
            contentDescription = context.getString(R.string.offline_upload_content_description);
        }
        badgeView.setBackgroundDrawable(circle);
        // The description goes on the parent container and is skipped when the badge has no parent
        // yet.
        View badgeContainer = (View)badgeView.getParent();
        if (badgeContainer != null) {
            badgeContainer.setContentDescription(contentDescription);
        }
    }



}
