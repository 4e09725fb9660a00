/*
 * Shows one onboarding image. newInstance stores the page order in the arguments. Once the view
 * exists, the fragment reads that order, labels the image for accessibility, and loads the page's
 * bitmap from the shared repository.
 */
package com.brivolor.common.onboarding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * Simple fragment that shows single onboarding screen image.
 */
public class OnboardingPageFragment extends Fragment
{
    private static final String PAGE_ORDER_KEY     = "com.brivolor.common.onboarding.PAGE_ORDER";

    private int pageOrder;
    private ImageView imageView;


    public OnboardingPageFragment() {
        super();
    }


    public static OnboardingPageFragment newInstance(final int order) {
        OnboardingPageFragment f = new OnboardingPageFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_ORDER_KEY, order);
        // Keeping the order in the arguments lets it survive when the system recreates the
        // fragment through its no-argument constructor.
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_onboarding_page, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        // Without arguments, pageOrder stays 0, so the first page is shown.
        readArguments();

        imageView = view.findViewById(R.id.pageImage);
        // The order is appended after a space; for example, order 2 gives the description string
        // followed by " 2".
        imageView.setContentDescription(getString(R.string.onboarding_image_content_description) + " " + pageOrder);

        OnboardingRepository repository = OnboardingRepository.getInstance();
        OnboardingPage page = repository.getPage(pageOrder);

        this.setPage(page);
    }


    private void readArguments() {
        if(getArguments() != null) {
            this.pageOrder = getArguments().getInt(PAGE_ORDER_KEY);
        }
    }


    public void setPage(final OnboardingPage page) {
        Bitmap image = page.getImage();

        // Before onViewCreated the image view is null, so the call has no visible effect.
        if(imageView != null) {
            imageView.setImageBitmap(image);
        }
    }

}
