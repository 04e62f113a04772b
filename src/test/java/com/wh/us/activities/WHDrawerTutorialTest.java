package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHNavDrawerItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The tutorial: after the first login, and again from the drawer, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WHDrawerTutorialTest extends WHScreenTestBase {

    /** Pages through the tutorial with its button, checking each page's title, to its end. */
    private static Intent walkThrough(WHTutorialActivity tutorial) {
        ViewPager pager = tutorial.findViewById(R.id.tutorialViewPager);
        Button next = tutorial.findViewById(R.id.nextPageButton);
        String[] titles = tutorial.getResources().getStringArray(R.array.tutorial_description_titles);
        for (int page = 0; page < titles.length; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertTrue(titles[page], showsTitle(pager, titles[page]));
            WHScreenTestSupport.tap(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(tutorial.getString(R.string.finish), next.getText().toString());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Whether one of the pager's pages (the current one and its neighbours) shows this title. */
    private static boolean showsTitle(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(((TextView) pager.getChildAt(i).findViewById(R.id.tutorialDescTitle)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theFirstLoginGoesThroughTheTutorialToTheMainScreensOverlay() throws Exception {
        WHLoginActivity login = WHScreenTestSupport.launchToLogin();
        WHScreenTestSupport.logIn(login, "10001", "1234");
        WHTutorialActivity tutorial = (WHTutorialActivity) WHScreenTestSupport.followThroughMessages();
        // The only screen here: no Close (only the quick bet's Info shows it) to leave the app by.
        assertEquals(View.GONE, tutorial.findViewById(R.id.closeImageButton).getVisibility());

        Intent main = walkThrough(tutorial);
        assertEquals(WHMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(WHTutorialActivity.IS_FIRST_TUTORIAL_LAUNCH, false));
        assertTrue(WHDataStorageManager.shareManager(tutorial).isTutorialShown());

        // The main screen shows its overlay once; a tap fades it away.
        WHMainActivity first = (WHMainActivity) WHScreenTestSupport.start(main);
        View overlay = first.findViewById(R.id.tutorialOverlayLayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        WHScreenTestSupport.tap(overlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(overlay.isClickable());
    }

    @Test
    public void theTutorialFromTheDrawerEndsOnTheMainScreenWithoutTheOverlay() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        main.navigateToDrawerItem(WHNavDrawerItems.shared().getNavItemPosition(main.getString(R.string.nav_item_tutorial)));
        WHTutorialActivity tutorial = (WHTutorialActivity) WHScreenTestSupport.followNextActivity();

        Intent next = walkThrough(tutorial);
        assertEquals(WHMainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra(WHTutorialActivity.IS_FIRST_TUTORIAL_LAUNCH, true));
        WHMainActivity again = (WHMainActivity) WHScreenTestSupport.start(next);
        assertEquals(View.GONE, again.findViewById(R.id.tutorialOverlayLayout).getVisibility());
    }
}
