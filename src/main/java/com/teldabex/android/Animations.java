/*
 * Static helpers that slide or fade a view with ViewPropertyAnimator and report the finish through
 * the completed callback. In every helper that takes a duration, zero or less becomes 200 ms. The
 * callback, when given, runs on both end and cancel; slideUp and fadeOut change the view's layout
 * state only on a normal end.
 */
package com.teldabex.android;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

public class Animations {

    /**
     * Makes the view visible and places it 100 px above its resting spot, fully transparent, then
     * slides it to translation 0 while fading it in. A null view returns without calling cmp.
     */
    public static void slideDown(final View view , int duration , final completed cmp) {
        if( view == null ) return;
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(-100);
        view.setAlpha(0f);

        if( duration <= 0)
            duration=200;

        view.animate().translationY(0)
                .alpha(1.0f)
                .setDuration( duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if( cmp!= null ) cmp.onCompleted();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if( cmp!= null ) cmp.onCompleted();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    public static void slideUp(final View view , int duration , final completed cmp) {
        if( view == null )return;

        // A detached view has nothing to be removed from, so cmp is called at once and no
        // animation runs.
        final ViewGroup viewParent=((ViewGroup)view.getParent());
        if( viewParent == null) {
            if( cmp!= null ) cmp.onCompleted();
            return;
        }

        if( duration <= 0)
            duration=200;

        // Moves up by the view's own height, e.g. 48 px for a 48 px tall view, so it ends fully
        // above its original top.
        view.animate().translationY(-view.getHeight())
                .alpha(0f)
                .setDuration( duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is removed only on a normal end; after a cancel it stays
                        // attached, transparent and shifted.
                        removeView(view);
                        if( cmp!= null ) cmp.onCompleted();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if( cmp!= null ) cmp.onCompleted();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    /**
     * Uses the 200 ms default and no callback.
     */
    public static void slideUp(final View view ) {
        slideUp(view , 0 , null);
    }

    /**
     * Detaches the view from its current parent, and does nothing if it has none.
     */
    public static void removeView( final View view ) {
        if( view == null )return;

        final ViewGroup viewParent=((ViewGroup)view.getParent());
        if( viewParent == null ) return;

        // The parent is captured now, but the removal is posted to the view's queue, so it runs
        // after the current callback returns rather than inside it.
        view.post(new Runnable() {
            @Override
            public void run() {
                viewParent.removeView(view);
            }
        });
    }

    /**
     * Unlike fadeIn, a null view still gets cmp, so callers chained on it go on.
     */
    public static void fadeOut( final View view , int duration , final completed cmp ) {
        if( view == null ) {
            if( cmp!= null ) cmp.onCompleted();
            return ;
        }

        if( duration <= 0)
            duration=200;

        // Forces the view visible and fades from its current alpha, not from 1.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(0.0f)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set to GONE after the fade so the invisible view stops taking layout
                        // space; a cancel leaves it VISIBLE at whatever alpha it had reached.
                        view.setVisibility(View.GONE);
                        if( cmp!= null ) cmp.onCompleted();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if( cmp!= null ) cmp.onCompleted();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    public static void fadeOut( final View view , int duration ) {
        fadeOut( view , duration , null );
    }

    /**
     * Always starts from alpha 0, so a partly visible view jumps to transparent first; a null view
     * returns without calling cmp.
     */
    public static void fadeIn(final View view, int duration , final completed cmp) {
        if (view == null) {
            return;
        }

        if( duration <= 0)
            duration=200;

        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        view.animate()
                .alpha(1f)
                .setDuration( duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if( cmp!= null ) cmp.onCompleted();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        if( cmp!= null ) cmp.onCompleted();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

    }
    public static void fadeIn( final View view , int duration ) {
        fadeIn( view , duration , null );
    }

    /**
     * Completion callback taken by the slide and fade helpers.
     */
    public interface completed {
        void onCompleted();
    }
}
