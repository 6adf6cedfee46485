/*
 * A round orange label that works as a draggable button. A touch that stays within the slop acts
 * as a normal press, so the click listener passes the tap on to the MagnetViewListener. Once the
 * finger strays past the slop, the view follows the finger. On release it animates to the left or
 * right edge of its parent, whichever its centre is nearer. The drag state recorded on ACTION_DOWN
 * is read by the later MOVE and UP events of the same gesture.
 */
package com.welterex.game.sdk.floatingview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The floating ball: a tap tells the listener, a drag moves it and it snaps to the nearer side.
 */
public class FloatingMagnetView extends TextView {
    /**
     * Distance in raw pixels, on either axis, that a finger may travel before the gesture counts
     * as a drag. It is not scaled by screen density.
     */
    private static final int TOUCH_SLOP = 10;
    private MagnetViewListener listener;
    /**
     * Finger position in screen coordinates and the view's own position at ACTION_DOWN. Moves are
     * applied as offsets from these, so the grab point stays under the finger.
     */
    private float downX, downY, startX, startY;
    private boolean moved;

    public FloatingMagnetView(Context context) {
        super(context);
        GradientDrawable ball = new GradientDrawable();
        ball.setShape(GradientDrawable.OVAL);
        ball.setColor(0xFFF08C1E);
        setBackground(ball);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setText("用户");
        // The listener is read at click time, so a listener set after construction still gets
        // taps. With none set, a tap does nothing.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(FloatingMagnetView.this);
                }
            }
        });
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                moved = false;
                // Passing DOWN to TextView lets it track the press, so a gesture that never
                // becomes a drag can still end in onClick.
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                // The or-assign latches the flag: once past the slop, the gesture stays a drag
                // even if the finger returns near its start. A 12 px move sets it, and a later
                // move back to 3 px still moves the view.
                moved |= Math.abs(dx) > TOUCH_SLOP || Math.abs(dy) > TOUCH_SLOP;
                if (moved) {
                    setX(startX + dx);
                    setY(startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never became a drag reaches TextView's handling, which fires
                // the click. A drag swallows the UP, so it never clicks.
                if (!moved) {
                    return super.onTouchEvent(event);
                }
                View parent = (View) getParent();
                // Example: in a parent 1080 wide, a ball 144 wide at x=400 has its centre at 472,
                // which is below 540, so it snaps to x=0. At x=500 the centre is 572, so it goes
                // to x=936.
                boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
                animate().x(left ? 0 : parent.getWidth() - getWidth()).setDuration(200).start();
                // Clears the pressed state TextView set on DOWN, because the UP that would
                // normally clear it is not passed on.
                setPressed(false);
                break;
            default:
                break;
        }
        return true;
    }
}
