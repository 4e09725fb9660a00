/*
 * Runs a paged onboarding flow. Pages are built from asset images paired with string-array texts
 * and kept in a shared repository, and a ViewPager shows one fragment per page with a
 * PageIndicator sized to the count. Selecting a page makes it current, binds its title and sends
 * an analytics page view. The current index is kept in the saved state and re-shown in onResume.
 */
package com.brivolor.common.onboarding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brivolor.common.AppContext;
import com.brivolor.common.analytics.AnalyticsTracker;
import com.brivolor.common.indicator.PageIndicator;
import com.brivolor.common.logging.AwLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base onboarding screen: a horizontally paged view of onboarding pages, the description
 * of the current page and an indicator showing how many pages there are.
 */
public abstract class OnboardingActivity extends AppCompatActivity
{
    private static final String TAG = OnboardingActivity.class.getName();

    private static final String CURRENT_PAGE_KEY = "com.brivolor.common.onboarding.CURRENT_PAGE";

    protected abstract void onFinishOnboarding();

    private ViewPager pager;
    private OnboardingPagerAdapter adapter;
    private PageIndicator indicator;

    private OnboardingRepository pageRepository;

    // Index of the currently shown page.
    private int currentPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        this.pager = findViewById(R.id.onboarding_pager);
        // createAdapter loads the repository first, so the page count exists before the indicator
        // is sized from it.
        this.adapter = createAdapter();

        this.pager.setAdapter(adapter);

        LinearLayout container = findViewById(R.id.indicatorContainer);
        this.indicator = new PageIndicator(this, container, pager, R.drawable.indicator_circle);
        this.indicator.setPageCount(adapter.getCount());
        this.indicator.show();

        ViewPager.OnPageChangeListener onPageChanged = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(
                    int position,
                    float positionOffset,
                    int positionOffsetPixels) {

                // noop
            }

            @Override
            public void onPageSelected(int position) {
                // setCurrentItem keeps the pager in step when onPageSelected is called directly
                // below rather than from a swipe.
                pager.setCurrentItem(position);

                showPage(position);
                AppContext context = (AppContext)getApplication();
                final AnalyticsTracker analytics = context.getAnalyticsTracker();
                analytics.trackPageView(OnboardingActivity.this, getPageTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // noop
            }
        };

        pager.addOnPageChangeListener(onPageChanged);

        if (savedInstanceState == null) {
            // On a fresh start the first page is selected by hand, so it is shown and tracked. On
            // recreation only the index is restored, and onResume shows it.
            onPageChanged.onPageSelected(currentPage);
        } else {
            this.currentPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);
        }

        Button getStarted = findViewById(R.id.get_started_button);
        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button leaves through onBackPressed, so the task-root check and
                // onFinishOnboarding apply just as they do for the back key.
                onBackPressed();
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_PAGE_KEY, currentPage);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-binds the current page each time the screen returns, including after a restore.
        restorePage();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.indicator.detach();
    }


    private void restorePage() {
        showPage(currentPage);
    }


    /**
     * Show page at position.
     * @param i index
     */
    protected void showPage(final int i) {
        // The index is stored first, so onSaveInstanceState and onResume use the last selected
        // page.
        this.currentPage = i;
        final OnboardingPage page = getOnboardingPageRepository().getPage(i);
        bindPage(page);
    }


    public void bindPage(final OnboardingPage page) {
        if(adapter != null) {
            // The fragment is requested by the page's order, which equals its pager position;
            // getItem creates a new fragment through newInstance.
            OnboardingPageFragment fragment = (OnboardingPageFragment)adapter.getItem(page.getOrder());
            fragment.setPage(page);

            TextView pageText = findViewById(R.id.pageText);
            pageText.setText(page.getTitle());
        }
    }


    private OnboardingPagerAdapter createAdapter() {
        return new OnboardingPagerAdapter(getSupportFragmentManager(), getOnboardingPageRepository().getPageCount());
    }


    @Override
    public void onBackPressed() {
        // onFinishOnboarding runs only when this screen is the task root, and before the default
        // back handling.
        if (isTaskRoot()) {
            onFinishOnboarding();
        }

        super.onBackPressed();
    }


    protected String getPageTitle(int position) {
        // Positions are zero-based, so position 0 gives "Onboarding Page 1".
        return "Onboarding Page " + Integer.toString(position + 1);
    }


    /**
     * Getter for the repository of pages. On first use, fills it from the onboarding assets.
     *
     * @return singleton repository of onboarding pages with images
     */
    public OnboardingRepository getOnboardingPageRepository() {
        if(pageRepository == null) {
            pageRepository = OnboardingRepository.getInstance();
            String[] text = getResources().getStringArray(R.array.onboarding_text);

            try {
                // Each file in the onboarding asset folder becomes one page, paired by index with
                // the same entry of the text array.
                String[] files = getAssets().list("onboarding");
                int pageOrder = 0;
                for(String name : files) {
                    InputStream bitmapStream = null;
                    try {
                        bitmapStream = getAssets().open("onboarding" + File.separator + name);
                        Bitmap background = BitmapFactory.decodeStream(bitmapStream);
                        // pageOrder numbers the pages from 0 in listing order; that number is also
                        // the pager position and the repository key.
                        OnboardingPage page = new OnboardingPage(pageOrder, text[pageOrder], background);

                        // The repository is a singleton keyed by order, so reloading in a new
                        // activity instance replaces earlier pages instead of adding duplicates.
                        pageRepository.addPage(page);
                    } finally {
                        if (bitmapStream != null) {
                            bitmapStream.close();
                        }
                        pageOrder++;
                    }
                }
            } catch (IOException e) {
                // On an I/O failure, the pages added so far stay in the repository and are
                // returned.
                AwLogger.log(Log.ERROR, TAG, "Unable to get Onboarding assets.");
            }
        }
        return pageRepository;
    }

}
