/*
 * Seek bar that paints itself on a Canvas and handles its own touches instead of using the
 * platform thumb drawing and dragging. init reads colors and flags from XML and builds the paints.
 * onTouch turns the finger position into mProgress, capped at a lock position, and reports it to
 * the stored listener. onDraw paints ticks, a track of two or three colored segments, the thumb
 * and, while touched, a halo. getProgress and setProgress use mProgress in place of the superclass
 * value, and setMax moves the lock back to the new maximum.
 */
package com.zenbenia.listentube.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zenbenia.listentube.R;

public class LinearSeekBar extends AppCompatSeekBar implements View.OnTouchListener {


    /**
     * Touch circle radius
     */
    private float mTouchCircleR = 10;

    /**
     * Basic circle radius
     */
    private float mBasicCircleR = 7;

    /**
     * Bar height
     */
    private float mSeekBarHeight = 3;

    /**
     * Touch circle outline
     */
    private float mTouchCircleStroke = 1.5f;

    /**
     * Touch flag
     */
    private boolean mFlagTouch = false;

    /**
     * Vertical lines in seekbar
     */
    private boolean mFlagVerticalLines = false;

    /**
     * Progress
     */
    private int mProgress;

    /**
     * Vertical line in center flag
     */
    private boolean mFlagVerticalLineCenter = false;

    /**
     * Lock position
     */
    private int mLockPosition = getMax();

    /**
     * Screen density
     */
    private float mDensity;

    /**
     * Paint line
     */
    private Paint mPaintLine;

    /**
     * Paint vertical line
     */
    private Paint mPaintVerticalLine;

    /**
     * Paint circle
     */
    private Paint mPaintCircle;

    /**
     * Paint touch cicle
     */
    private Paint mPaintTouchCircle;

    /**
     * Seeking event listener
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    /**
     * Progess line color
     */
    private int mColorFill;

    /**
     * Full length line color
     */
    private int mColorEmpty;

    /**
     * Color of lock position
     */
    private int mColorLock;

    /**
     * Vertical line color
     */
    private int mColorVerticalLines;


    public LinearSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public LinearSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LinearSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // A view built from code has no attributes, so the colors keep Java's default 0, which as
        // an ARGB value is fully transparent, and both line flags stay false.
        if (attrs != null) {
            // Read colors and flags of LinearSeekBar
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearSeekBar);
            mColorFill = typedArray.getInt(R.styleable.LinearSeekBar_lsbColorFill, getResources().getColor(R.color.colorAccent));
            mColorEmpty = typedArray.getInt(R.styleable.LinearSeekBar_lsbColorEmpty, Color.GRAY);
            mColorLock = typedArray.getInt(R.styleable.LinearSeekBar_lsbColorLock, getResources().getColor(R.color.colorPrimaryDark));
            mColorVerticalLines = typedArray.getInt(R.styleable.LinearSeekBar_lsbColorVerticalLines, Color.GRAY);
            mFlagVerticalLines = typedArray.getBoolean(R.styleable.LinearSeekBar_lsbVerticalLines, false);
            mFlagVerticalLineCenter = typedArray.getBoolean(R.styleable.LinearSeekBar_lsbVerticalLineCenter, false);
            // getDimension already returns pixels, so the height is not scaled by density below.
            // The fallback 3, like the field default used when attrs is null, is therefore 3 raw
            // pixels.
            mSeekBarHeight = typedArray.getDimension(R.styleable.LinearSeekBar_lsbHeight, 3);
            typedArray.recycle();
        }

        // Resolve density
        mDensity = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // The radii and the stroke are declared in dp and converted to pixels here, so on density
        // 2 a touch radius of 10 becomes 20px. This must run only once per instance, or the values
        // would be scaled again.
        mTouchCircleStroke *= mDensity;
        mTouchCircleR *= mDensity;
        mBasicCircleR *= mDensity;

        mPaintLine = new Paint();
        mPaintLine.setColor(mColorFill);
        mPaintLine.setStyle(Paint.Style.FILL);
        mPaintLine.setStrokeWidth(mSeekBarHeight);
        mPaintLine.setAntiAlias(true);

        mPaintVerticalLine = new Paint();
        mPaintVerticalLine.setColor(mColorVerticalLines);
        mPaintVerticalLine.setStyle(Paint.Style.FILL);
        // Tick lines are one dp wide.
        mPaintVerticalLine.setStrokeWidth(mDensity);
        mPaintVerticalLine.setAntiAlias(true);

        mPaintCircle = new Paint();
        mPaintCircle.setColor(mColorFill);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setAntiAlias(true);

        // No style is set here because onDraw switches this paint between FILL and STROKE on each
        // halo draw.
        mPaintTouchCircle = new Paint();
        mPaintTouchCircle.setColor(mColorFill);
        mPaintTouchCircle.setAntiAlias(true);
        mPaintTouchCircle.setStrokeWidth(mTouchCircleStroke);

        // Because the view listens to itself and onTouch always returns true, the inherited
        // onTouchEvent drag handling never receives these events.
        setOnTouchListener(this);
    }

    /**
     * Draw order matters: ticks first, then the track over them, then the thumb and halo on top.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Draw vertical line
        if (mFlagVerticalLines) {
            // Draws one tick per integer step from 0 to max inclusive, which is max+1 lines.
            for (int i = 0; i <= getMax(); i++) {
                float pX;
                // Positions run from mTouchCircleR to width minus mTouchCircleR, so the halo fits
                // at both ends. For width 220, a radius of 10, max 4 and i=1, this gives 10 +
                // 200*1/4 = 60.
                pX = mTouchCircleR + (getWidth() - 2 * mTouchCircleR) * i / getMax();
                // Each tick runs from one edge toward the center and stops 5dp short of the
                // thumb's vertical extent, leaving a gap around the track. For height 40, a basic
                // radius of 14 and density 2, pY = 13 - 10 = 3.
                float pY = (getHeight() - mBasicCircleR) / 2 - 5 * mDensity;
                canvas.drawLine(pX, 0, pX, pY, mPaintVerticalLine);
                canvas.drawLine(pX, getHeight(), pX, getHeight() - pY, mPaintVerticalLine);
            }
        }

        // Draw vertical line in center
        if (mFlagVerticalLineCenter) {
            float pX = getWidth() / 2;
            float pY = (getHeight() - mBasicCircleR) / 2 - 5 * mDensity;
            canvas.drawLine(pX, 0, pX, pY, mPaintVerticalLine);
            canvas.drawLine(pX, getHeight(), pX, getHeight() - pY, mPaintVerticalLine);
        }

        // Resolve main variables
        float y = getHeight() / 2;
        // Uses the same mapping as the ticks, fed by getProgress, which returns mProgress.
        float x = mTouchCircleR + (getWidth() - 2 * mTouchCircleR) * getProgress() / getMax();
        // overS extends the track past the thumb centers at progress 0 and max by the basic radius
        // minus 1dp, so the line pokes out on both sides at the extremes.
        float overS = mBasicCircleR - mDensity;

        // Draw full length line
        float lockPos = mTouchCircleR + (getWidth() - 2 * mTouchCircleR) * mLockPosition / getMax();
        // With the lock at max the track has two segments, filled up to the thumb and empty after
        // it. Otherwise a third segment in the lock color runs from the lock position to the end.
        // When disabled, the filled part and the thumb use the empty color.
        if (mLockPosition == getMax()) {
            // Draw progress line
            mPaintLine.setColor(isEnabled() ? mColorFill : mColorEmpty);
            canvas.drawLine(mTouchCircleR - overS, y, x, y, mPaintLine);
            // Overs unlocked area
            mPaintLine.setColor(mColorEmpty);
            canvas.drawLine(x, y, getWidth() - mTouchCircleR + overS, y, mPaintLine);
        } else {
            // Draw progress line
            mPaintLine.setColor(isEnabled() ? mColorFill : mColorEmpty);
            canvas.drawLine(mTouchCircleR - overS, y, x, y, mPaintLine);
            // Overs unlocked area
            mPaintLine.setColor(mColorEmpty);
            canvas.drawLine(x, y, lockPos, y, mPaintLine);
            // Overs locked area
            mPaintLine.setColor(mColorLock);
            canvas.drawLine(lockPos, y, getWidth() - mTouchCircleR + overS, y, mPaintLine);
        }
        // Draw the basic point
        mPaintCircle.setColor(isEnabled() ? mColorFill : mColorEmpty);
        canvas.drawCircle(x, y, mBasicCircleR, mPaintCircle);
        // Draw touched circle
        if (mFlagTouch) {
            // The fill uses alpha 45 of 255 for a translucent halo, then alpha goes back to 255
            // for an opaque outline. Shrinking the radius by half the stroke keeps the outline
            // inside mTouchCircleR.
            mPaintTouchCircle.setAlpha(45);
            mPaintTouchCircle.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, mTouchCircleR - mTouchCircleStroke / 2, mPaintTouchCircle);
            mPaintTouchCircle.setAlpha(255);
            mPaintTouchCircle.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(x, y, mTouchCircleR - mTouchCircleStroke / 2, mPaintTouchCircle);
        }
    }

    /**
     * Only stores the value. It does not redraw or change the current progress, it only limits
     * later touches, and a later setMax overwrites it.
     */
    public void setLockPosition(int position) {
        this.mLockPosition = position;
    }

    /**
     * Spec modes are ignored. The offered size is used with a floor of 200dp for width and the
     * halo diameter for height, so an UNSPECIFIED spec of size 0 yields exactly those minimums.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int min_width = (int) (200 * mDensity);
        int min_height = (int) (2 * (mTouchCircleR));
        width = width < min_width ? min_width : width;
        height = height < min_height ? min_height : height;
        setMeasuredDimension(width, height);
    }

    /**
     * Actions other than down, move, up and cancel, such as extra pointers, match no case but are
     * still consumed by the final return true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Stops a scrolling parent from intercepting the drag. The matching release
                // happens on ACTION_UP.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                mFlagTouch = true;
                float x = event.getX() - mTouchCircleR;
                float width = getWidth() - 2 * mTouchCircleR;
                if (x < 0)
                    x = 0;
                else if (x > width)
                    x = width;
                // The x value is clamped into the track, then truncated to a step. With a 200px
                // track, x=130 and max 100, 0.65*100 gives 65, which is then capped at the lock
                // position.
                int progress = (int) (x / width * getMax());
                if (progress > mLockPosition)
                    progress = mLockPosition;
                // Redraws before the early return, so the halo appears even when the press lands
                // on the current value. onStartTrackingTouch always fires before any
                // onProgressChanged.
                invalidate();
                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onStartTrackingTouch(this);
                // An unchanged value sends no onProgressChanged.
                if (progress == mProgress)
                    return true;
                mProgress = progress;
                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onProgressChanged(this, mProgress, true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX() - mTouchCircleR;
                float width = getWidth() - 2 * mTouchCircleR;
                if (x < 0)
                    x = 0;
                else if (x > width)
                    x = width;
                int progress = (int) (x / width * getMax());
                if (progress > mLockPosition)
                    progress = mLockPosition;
                // An unchanged step returns without a redraw or a callback, so small moves within
                // one step cost nothing.
                if (progress == mProgress)
                    return true;
                mProgress = progress;
                invalidate();
                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onProgressChanged(this, mProgress, true);
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.getParent().requestDisallowInterceptTouchEvent(false);
                mFlagTouch = false;
                invalidate();
                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);

                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Clears the halo and ends tracking the same way as ACTION_UP.
                mFlagTouch = false;
                invalidate();
                if (mOnSeekBarChangeListener != null)
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                break;
            }
        }
        return true;
    }

    /**
     * Keeps its own reference for the direct callbacks in onTouch and setProgress, and also passes
     * the listener to the superclass.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        this.mOnSeekBarChangeListener = listener;
    }

    @Override
    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * Calls from code report fromUser=false. An equal value is ignored with no redraw or callback,
     * and the value is stored as given, without capping at max or the lock.
     */
    @Override
    public synchronized void setProgress(int progress) {
        if (progress == mProgress)
            return;
        mProgress = progress;
        invalidate();
        if (mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onProgressChanged(this, mProgress, false);
    }

    /**
     * Any call resets the lock to the new maximum, which clears an earlier setLockPosition. The
     * lock is assigned before super.setMax runs.
     */
    @Override
    public synchronized void setMax(int max) {
        mLockPosition = max;
        super.setMax(max);
    }
}
