/*
 * Onboarding screen that opens LaunchActivity when finished. It alters the library's page
 * repository once, adding a copy of one page with a prefixed title. It also supplies page titles
 * as ordinal phrases.
 */
package com.brivolor.asubscribe.onboarding;

import android.content.Intent;

import com.brivolor.asubscribe.LaunchActivity;
import com.brivolor.common.onboarding.OnboardingActivity;
import com.brivolor.common.onboarding.OnboardingPage;
import com.brivolor.common.onboarding.OnboardingRepository;

public class SubscribeOnboardingActivity extends OnboardingActivity {

  /**
   * Ensures the changed page is added only once per activity instance, however often the
   * repository getter is called.
   */
  private boolean customPageAdded = false;

  @Override
  protected void onFinishOnboarding() {
    startActivity(new Intent(this, LaunchActivity.class));
  }

    @Override
    public OnboardingRepository getOnboardingPageRepository() {
        OnboardingRepository repository = super.getOnboardingPageRepository();
        if (!customPageAdded) {
            // Copies page 3, keeping its order and image, with an escaped character and a line
            // break before its title, then adds the copy as a new page.
            OnboardingPage oldPage = repository.getPage(3);
            String title = "\ud83d\ude0a \n" + oldPage.getTitle();
            OnboardingPage changedPage = new OnboardingPage(oldPage.getOrder(), title, oldPage.getImage());
            repository.addPage(changedPage);
            customPageAdded = true;
        }
        return repository;
  }

  @Override
  protected String getPageTitle(int pageIndex) {
    return getCustomPageViewTextForPageIndex(pageIndex);
  }

  /**
   * Indexes 0 to 3 map to ordinals; for example, 2 gives "3rd page of the onboarding flow". Any
   * other index gives only the suffix, which starts with a space.
   */
  public static String getCustomPageViewTextForPageIndex(int pageIndex) {
    StringBuilder pageViewTextBuilder = new StringBuilder();
    switch (pageIndex) {
      case 0: pageViewTextBuilder.append("1st"); break;
      case 1: pageViewTextBuilder.append("2nd"); break;
      case 2: pageViewTextBuilder.append("3rd"); break;
      case 3: pageViewTextBuilder.append("4th"); break;
    }
    pageViewTextBuilder.append(" page of the onboarding flow");
    return pageViewTextBuilder.toString();
  }
}
