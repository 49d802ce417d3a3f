/*
 * Draws an arc of the blue stroke paint round the view's centre. loadCircle sets the radius and
 * drives sweep from 0 to 360 degrees over 500 ms, calling invalidate each frame so onDraw redraws
 * the arc. When the animator ends, the listener set by addCircleAnimatorEndListner is called, if
 * there is one. Until loadCircle runs, sweep is 0 and nothing visible is drawn.
 */
package com.valmeza.etas.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The face screen's success mark: a circle of the given radius drawn round the centre in half a
 * second, then the listener is told.
 */
public class FaceAuthSuccessView extends View {

    public interface OnCircleFinishListener {
        void onCircleDone();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int radius;
    /**
     * The arc's length in degrees, from 0 to 360, written by the animator on each frame.
     */
    private float sweep;
    private OnCircleFinishListener listener;

    public FaceAuthSuccessView(Context context) {
        this(context, null);
    }

    public FaceAuthSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xff1e88e5);
    }

    /**
     * The radius is in pixels, measured to the middle of the 6-pixel stroke.
     */
    public void loadCircle(int radius) {
        this.radius = radius;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read when the animation ends, so one set while the circle is
                // still drawing is still called. A null listener is skipped.
                if (listener != null) {
                    listener.onCircleDone();
                }
            }
        });
        animator.start();
    }

    /**
     * Only one listener is kept, and each call replaces the one before.
     */
    public void addCircleAnimatorEndListner(OnCircleFinishListener listener) {
        this.listener = listener;
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For example, a 200×200 view with radius 80 gives the oval (20, 20, 180, 180). A radius
        // above half the view's size pushes the arc past the edges, where it is clipped.
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at -90 degrees, which is 12 o'clock, and grows clockwise. Because
        // useCenter is false, only the outline is drawn, not a wedge.
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}
