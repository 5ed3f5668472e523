/*
 * Builder fills the private fields. build adds the hint view as the overlay's child and makes the
 * overlay its own click listener. show then attaches it to the activity's decor view, and hide
 * detaches it. Every layout and draw pass recomputes the hole from the target's current position
 * relative to the overlay, so the hole and the hint follow the target if it moves.
 */
package com.torriria.savorphone.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Full-window veil over the activity with a clear circle around the target view and a custom
 * guide view placed beside it. A tap anywhere calls the OnClickCallback.
 */
public class GuideView extends RelativeLayout implements View.OnClickListener {

    public enum Direction {
        TOP, RIGHT_TOP
    }

    public enum MyShape {
        CIRCULAR
    }

    public interface OnClickCallback {
        void onClickedGuideView();
    }

    private View targetView;
    private View customGuideView;
    private Direction direction;
    private int bgColor;
    private OnClickCallback onClickCallback;
    /**
     * CLEAR mode erases pixels instead of painting them; onDraw uses it to cut the hole out of the
     * veil color.
     */
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hole centre and radius in the overlay's own coordinates, refreshed by locateTarget before
     * each use.
     */
    private int centerX, centerY, radius;

    private GuideView(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; without this call the veil and the hole would never
        // be painted.
        setWillNotDraw(false);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void show() {
        // The parent check keeps a second show from adding the same view again, which would throw
        // because it already has a parent.
        if (getParent() == null) {
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onClick(View view) {
        // setOnclickListener must have been called before the first tap, since the callback is
        // invoked without a null check.
        onClickCallback.onClickedGuideView();
    }

    private void locateTarget() {
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Subtracting the overlay's own window position turns the target's window coordinates into
        // local ones. For example, a 200x80 target at (100,400) with the overlay at (0,0) gives
        // centre (200,440) and radius 100.
        centerX = target[0] - self[0] + targetView.getWidth() / 2;
        centerY = target[1] - self[1] + targetView.getHeight() / 2;
        radius = Math.max(targetView.getWidth(), targetView.getHeight()) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        locateTarget();
        int w = customGuideView.getMeasuredWidth();
        int h = customGuideView.getMeasuredHeight();
        // RIGHT_TOP puts the hint's left edge at the circle's right edge; TOP, or no direction at
        // all, centres the hint over the hole. In both cases the hint's bottom sits on the
        // circle's top.
        int x = direction == Direction.RIGHT_TOP ? centerX + radius : centerX - w / 2;
        int y = centerY - radius - h;
        // Keeps the hint inside the overlay horizontally and below its top edge. With centre
        // (200,440), radius 100 and a 300x120 hint under TOP, this gives x=50 and y=220.
        x = Math.max(0, Math.min(x, getWidth() - w));
        y = Math.max(0, y);
        customGuideView.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locateTarget();
        // Drawing into an offscreen layer means CLEAR erases only the veil color painted within
        // this layer.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(bgColor);
        canvas.drawCircle(centerX, centerY, radius, clearPaint);
        canvas.restoreToCount(layer);
    }

    /**
     * Each Builder wraps one GuideView created up front. The setters write straight into its
     * fields, so build must follow setCustomGuideView: onLayout measures that view on every pass.
     */
    public static class Builder {
        private GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        /** The clear area is always a circle. */
        public Builder setShape(MyShape shape) {
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public Builder setOnclickListener(OnClickCallback callback) {
            guideView.onClickCallback = callback;
            return this;
        }

        public GuideView build() {
            guideView.addView(guideView.customGuideView);
            guideView.setOnClickListener(guideView);
            return guideView;
        }
    }
}
