package com.nornenor.endpoint.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.nornenor.endpoint.advanced.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen on a fresh (LIMITED) install. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private MainActivity open() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void limitedModeShowsItsBannerWhichOpensTheLicenceScreen() {
    MainActivity main = open();
    View limited = main.findViewById(R.id.tvBannerLimited);
    assertEquals(View.VISIBLE, limited.getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.tvBannerTrial).getVisibility());
    assertEquals(View.GONE, main.findViewById(R.id.tvBannerTrialExpired).getVisibility());
    limited.performClick();
    assertEquals(LicenseActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }
}
