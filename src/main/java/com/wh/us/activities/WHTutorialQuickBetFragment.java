/*
 * Shows a single quick-bet tutorial page as a fragment, reusing the pager page layout. It fills
 * that layout with the quick-bet title and description in the chathamsBlue color and starts the
 * tutorial04_animation background playing. It sets the foreground image to transparent so the
 * animated background is what shows.
 */
package com.wh.us.activities;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;

public class WHTutorialQuickBetFragment extends WHBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tutorialImageView = inflater.inflate(R.layout.tutorial_pager_images_view, container, false);

        TextView tutorialTitle = tutorialImageView.findViewById(R.id.tutorialDescTitle);
        TextView tutorialContain = tutorialImageView.findViewById(R.id.tutorialDescContent);
        ImageView tutorialImage = tutorialImageView.findViewById(R.id.tutorialImageView);

        tutorialTitle.setText(getString(R.string.quick_bet));
        tutorialContain.setText(getString(R.string.quick_bet_description));
        tutorialTitle.setTextColor(getResources().getColor(R.color.chathamsBlue));
        tutorialContain.setTextColor(getResources().getColor(R.color.chathamsBlue));
        tutorialImage.setBackgroundResource(R.drawable.tutorial04_animation);

        tutorialImage.setImageResource(android.R.color.transparent);
        ((AnimationDrawable) tutorialImage.getBackground()).start();

        return tutorialImageView;
    }
}
