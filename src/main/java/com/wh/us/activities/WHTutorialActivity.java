/*
 * Runs an on-boarding tutorial as a swipeable pager of four image-and-text pages, with a row of
 * indicator dots and a single button that advances, finishes or closes. onCreate builds one dot
 * view per image and keeps them in dotsLayout, and the page-change listener uses that list to
 * restyle the dots and relabel the button. The shared currentIndex field, updated by the listener,
 * tells the button which action to take. When the launching intent carries the quick-bet flag, the
 * dots are left out of the layout, the pager jumps straight to the last page and the button just
 * closes the screen. Finishing the full tutorial opens WHMainActivity and records in
 * WHDataStorageManager that the tutorial has been shown.
 */
package com.wh.us.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHTutorialActivity extends WHBaseActivity {


    private ViewPager tutorialViewPager;
    private WHTutorialPagerAdapter pagerAdapter;
    private RelativeLayout viewPagerIndicatorLayout;
    private LinearLayout viewPagerIndicatorDots;
    private Button nextPageButton;

    /**
     * Equals the number of tutorial images (4), so there is exactly one dot per page.
     */
    private int dotsCounts;
    /**
     * Holds every dot view, even in quick-bet mode where the dots never reach the screen, so
     * onPageSelected can always index into it by page position.
     */
    private List<View> dotsLayout;
    /**
     * Page currently shown. onPageSelected updates it, and the next button reads it to decide
     * between nextPage and navigateToNextActivity.
     */
    private int currentIndex;

    public static String IS_FIRST_TUTORIAL_LAUNCH = "IS_FIRST_TUTORIAL_LAUNCH"; //NON-NLS

    /**
     * Dot diameters in dp, converted to pixels before use. The selected dot is 10 dp and the rest
     * are 8 dp, each with 10 dp margins on the left and right.
     */
    public final int SELECTED_DOT_SIZE = 10;
    public final int UNSELECTED_DOT_SIZE = 8;

    //Should we make this custom to each skin?
    private int[] tutorialImageIds = {
            R.drawable.tutorial01,
            R.drawable.tutorial02_animation,
            R.drawable.tutorial03_animation,
            R.drawable.tutorial04_animation
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wh_tutorial);

        tutorialViewPager = findViewById(R.id.tutorialViewPager);
        viewPagerIndicatorLayout = findViewById(R.id.viewPagerIndicatorLayout);
        viewPagerIndicatorDots = findViewById(R.id.viewPagerIndicatorDots);
        ImageButton closeImageButton = findViewById(R.id.closeImageButton);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });

        // Read once and captured as final by the page listener and the button listener, so the
        // mode cannot change while the activity lives.
        final Boolean isQuickBet = getIntent().getBooleanExtra(getString(R.string.quick_bet),false);
        dotsCounts = tutorialImageIds.length;
        dotsLayout = new ArrayList<View>();

        // Every dot starts gray at the unselected size. Index 0 is then redrawn white at the
        // selected size, matching the pager's initial page 0 before any page-change callback has
        // fired.
        for(int i = 0; i < dotsCounts; i++) {
            View newView = new View(this);
            int newSize = WHUtility.getPixelFromDpValue(getApplicationContext(),UNSELECTED_DOT_SIZE);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(newSize, newSize);
            int densitySpacing = WHUtility.getPixelFromDpValue(getApplicationContext(),10.0);
            params.setMargins(densitySpacing, 0, densitySpacing, 0);

            newView.setLayoutParams(params);

            newView.setBackgroundResource(R.drawable.circle_pager_indicator_gray);
            if(i == 0) {
                newView.setBackgroundResource(R.drawable.circle_pager_indicator_white);
                newSize = WHUtility.getPixelFromDpValue(getApplicationContext(),SELECTED_DOT_SIZE);
                params =
                        new LinearLayout.LayoutParams(newSize, newSize);
                params.setMargins(densitySpacing, 0, densitySpacing, 0);
                newView.setLayoutParams(params);
            }
            dotsLayout.add(newView);

            // Indicator dots are hidden for quick bet
            if (!isQuickBet) viewPagerIndicatorDots.addView(newView);
        }

        // The adapter receives the same image array that sized the dots, which keeps the page
        // count and dot count equal.
        pagerAdapter = new WHTutorialPagerAdapter(this, tutorialImageIds);

        tutorialViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                int densitySpacing = WHUtility.getPixelFromDpValue(getApplicationContext(),10.0);
                for(int i = 0; i < dotsCounts; i++) {
                    dotsLayout.get(i).setBackgroundResource(R.drawable.circle_pager_indicator_gray);
                    int newSize = WHUtility.getPixelFromDpValue(getApplicationContext(),UNSELECTED_DOT_SIZE);

                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(newSize, newSize);                 
                    params.setMargins(densitySpacing, 0, densitySpacing, 0);

                    dotsLayout.get(i).setLayoutParams(params);
                }

                dotsLayout.get(position).setBackgroundResource(R.drawable.circle_pager_indicator_white);
                int newSize = WHUtility.getPixelFromDpValue(getApplicationContext(),SELECTED_DOT_SIZE);

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(newSize, newSize);
                params.setMargins(densitySpacing, 0, densitySpacing, 0);

                dotsLayout.get(position).setLayoutParams(params);

                // QuickBet only has 1 page: close
                if(isQuickBet){
                    nextPageButton.setText(getString(R.string.drawer_close));
                }
                // Tutorial has multiple pages
                else if (position == dotsCounts - 1) {
                    nextPageButton.setText(getString(R.string.finish));
                } else {
                    nextPageButton.setText(getString(R.string.next));
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tutorialViewPager.setAdapter(pagerAdapter);
        currentIndex = 0;

        // The button is looked up before the quick-bet jump below, because that setCurrentItem(3)
        // fires onPageSelected, which sets this button's text.
        nextPageButton = findViewById(R.id.nextPageButton);

        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // QuickBet just dismisses dialog
                if (isQuickBet) {
                    finish();
                }
                // Tutorial has multiple pages
                else if (currentIndex != dotsCounts - 1) {
                    nextPage();
                } else {
                    navigateToNextActivity();
                }

            }
        });

        // QuickBet only shows the page at index 3
        if(isQuickBet){
            currentIndex = 3;
            tutorialViewPager.setCurrentItem(3);
            closeImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves forward one page and does nothing on the last page. For example, with currentIndex 2
     * it selects page 3, and with currentIndex 3 it stays put.
     */
    private void nextPage() {

        if(currentIndex + 1 < dotsCounts) {
            tutorialViewPager.setCurrentItem(currentIndex + 1);
        }
    }

    /**
     * The shown flag is read before it is set to true, so the extra is true only when the tutorial
     * had not been marked shown before. A later run passes false.
     */
    private void navigateToNextActivity() {
        boolean isAfterUpdate = WHDataStorageManager.shareManager(this).isTutorialShown();
        Intent intent= new Intent(WHTutorialActivity.this,WHMainActivity.class);
        intent.putExtra(IS_FIRST_TUTORIAL_LAUNCH, !isAfterUpdate);
        startActivity(intent);
        WHDataStorageManager.shareManager(this).setIsTutorialShown(true);
    }

    /**
     * Supplies the tutorial pages. Each page is inflated on demand and filled from the same
     * position in the image array and in the title and content string arrays, so both string
     * arrays need at least as many entries as there are images.
     */
    class WHTutorialPagerAdapter extends PagerAdapter {


        Context context;
        int[] tutorialScreenImages;
        LayoutInflater layoutInflater;
        String[] tutorialTitle;
        String[] tutorialContent;

        public WHTutorialPagerAdapter(Context context, int[] tutorialScreenImages) {
            this.context = context;
            this.tutorialScreenImages = tutorialScreenImages;
            layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            tutorialTitle = context.getResources().getStringArray(R.array.tutorial_description_titles);
            tutorialContent = context.getResources().getStringArray(R.array.tutorial_description_contents);
        }

        @Override
        public int getCount() {
            return tutorialScreenImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View tutorialImageView = layoutInflater.inflate(R.layout.tutorial_pager_images_view, container, false);

            LinearLayout brandedFirstLayout = tutorialImageView.findViewById(R.id.brandedFirstLayout);
            ImageView tutorialImage = tutorialImageView.findViewById(R.id.tutorialImageView);
            tutorialImage.setBackgroundResource(tutorialScreenImages[position]);

            tutorialImage.setImageResource(android.R.color.transparent);
            if (getResources().getBoolean(R.bool.isIL)) {
                if (position == 0) {
                    tutorialImage.setVisibility(View.GONE);
                    brandedFirstLayout.setVisibility(View.VISIBLE);
                }
                else {
                    tutorialImage.setVisibility(View.VISIBLE);
                    brandedFirstLayout.setVisibility(View.GONE);
                }
            } else {
                tutorialImage.setVisibility(View.VISIBLE);
                brandedFirstLayout.setVisibility(View.GONE);
            }
            if (position != 0) ((AnimationDrawable) tutorialImage.getBackground()).start();

            TextView tutorialTitle = tutorialImageView.findViewById(R.id.tutorialDescTitle);
            TextView tutorialContain = tutorialImageView.findViewById(R.id.tutorialDescContent);

            tutorialTitle.setText(this.tutorialTitle[position]);
            tutorialContain.setText(tutorialContent[position]);

            container.addView(tutorialImageView);
            return tutorialImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View) object);
    }

    }

}
