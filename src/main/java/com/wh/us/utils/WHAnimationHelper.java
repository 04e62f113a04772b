/*
 * Two view animation helpers: one slides RecyclerView rows into place, and one starts the
 * scale_alpha animation resource on a view.
 */
package com.wh.us.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;

public class WHAnimationHelper {
    public static void fadeInRecyclerViewCell(RecyclerView.ViewHolder viewHolder, boolean backwards){
        // Rows start 100 px below (backwards) or 100 px above their place and slide to 0 over one
        // second; only translationY changes.
        int distance = backwards ? 100 : -100;
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat((View) viewHolder.itemView, "translationY", distance, 0f);
        fadeAnimator.setDuration(1000);
        fadeAnimator.start();
    }

    public static void scaleAlphaAnimation(Context ctx, View view){
        Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.scale_alpha);
        view.startAnimation(animation);
    }
}
