package com.tc.gnsw.utils.dialog;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * A dialog animation: subclasses fill animatorSet in setAnimation, and playOn runs it on a view.
 */
public abstract class BaseAnimatorSet {

    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();

    public abstract void setAnimation(View view);

    public void playOn(View view) {
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
