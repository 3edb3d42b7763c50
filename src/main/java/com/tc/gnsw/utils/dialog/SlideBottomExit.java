/*
 * Exit animation that slides the view down by 250 density-scaled pixels while fading it out. Both
 * animators run together in the inherited animatorSet.
 */
package com.tc.gnsw.utils.dialog;

import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

public class SlideBottomExit extends BaseAnimatorSet{
    @Override
    public void setAnimation(View view) {
        DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
        float density = dm.density;
        // With density 3.0, the view moves 750 px down as alpha goes from 1 to 0.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "translationY",0,density*250),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0));
    }
}
