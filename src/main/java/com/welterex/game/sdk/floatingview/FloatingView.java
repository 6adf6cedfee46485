/*
 * A process-wide singleton that owns at most one floating ball and the content frame it currently
 * sits in. add creates the ball only once attach has supplied a context, then places it in the
 * current container. attach records the activity's content frame and moves an existing ball into
 * it. detach takes the ball out only if it sits in that activity's frame. The listener is kept
 * separately so that it reaches a ball created later.
 */
package com.welterex.game.sdk.floatingview;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps the one floating ball on the game activity that is shown: add/remove create and drop the
 * ball (also while no activity is shown), attach/detach move it with the visible activity.
 */
public class FloatingView {
    private static final FloatingView INSTANCE = new FloatingView();
    private FloatingMagnetView magnetView;
    private FrameLayout container;
    /**
     * Application context from the last attach, so the ball is not tied to one activity's
     * lifetime. It is null until the first attach, and add does nothing until then.
     */
    private Context context;
    private MagnetViewListener listener;

    public static FloatingView get() {
        return INSTANCE;
    }

    public FloatingView add() {
        // A second add while a ball exists does nothing, so there is never more than one ball.
        if (magnetView == null && context != null) {
            magnetView = new FloatingMagnetView(context);
            magnetView.setMagnetViewListener(listener);
            addToContainer();
        }
        return this;
    }

    public FloatingView remove() {
        if (magnetView != null) {
            if (magnetView.getParent() != null) {
                ((ViewGroup) magnetView.getParent()).removeView(magnetView);
            }
            // The listener hears onRemove after the ball is out of its parent but before the
            // reference is dropped.
            if (listener != null) {
                listener.onRemove(magnetView);
            }
            magnetView = null;
        }
        return this;
    }

    public FloatingView attach(Activity activity) {
        context = activity.getApplicationContext();
        container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        addToContainer();
        return this;
    }

    public FloatingView detach(Activity activity) {
        FrameLayout content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Comparing with this activity's frame means a late detach from an activity that is no
        // longer shown leaves the ball in the newer one.
        if (magnetView != null && magnetView.getParent() == content) {
            content.removeView(magnetView);
        }
        // The container is cleared only when it belongs to this activity, which keeps a container
        // set by a newer attach.
        if (container == content) {
            container = null;
        }
        return this;
    }

    public FloatingView listener(MagnetViewListener listener) {
        this.listener = listener;
        if (magnetView != null) {
            magnetView.setMagnetViewListener(listener);
        }
        return this;
    }

    private void addToContainer() {
        // Returns early when there is no ball, no container, or the ball already sits in this
        // container, so repeated attach calls do not re-add it.
        if (magnetView == null || container == null || magnetView.getParent() == container) {
            return;
        }
        // A view can have only one parent, so the ball is taken out of a previous activity's frame
        // before it is added here.
        if (magnetView.getParent() != null) {
            ((ViewGroup) magnetView.getParent()).removeView(magnetView);
        }
        // 48 dp in pixels. At density 3.0 that is 144 px square, placed 144 px below the top of
        // the frame.
        int size = (int) (48 * container.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.topMargin = size;
        container.addView(magnetView, params);
    }
}
