/*
 * Stand-in for com.badoualy.stepperindicator.StepperIndicator (served under no Maven coordinates):
 * a row of step circles joined by lines, drawn on a Canvas. setViewPager(pager, keepLastPage) makes
 * one step per page of the pager (with keepLastPage the last page is not a step) and follows the
 * pager's current page: steps before it are filled, the current one is a ring with a dot, later ones
 * are grey rings. A tap tells each OnStepClickListener the step nearest to it.
 */
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class StepperIndicator extends View {

    public interface OnStepClickListener {
        void onStepClicked(int step);
    }

    private static final int DONE_COLOR = 0xFFFD5193;
    private static final int TODO_COLOR = 0xFFBDBDBD;

    private final List<OnStepClickListener> onStepClickListeners = new ArrayList<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float strokeWidth;
    private int stepCount;
    private int currentStep;

    /**
     * The AttributeSet is only passed on to View here, and the colours and sizes are fixed
     * constants, whereas the library reads its own styling attributes from the layout.
     */
    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 10 * density;
        strokeWidth = 2 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void setViewPager(ViewPager pager, boolean keepLastPage) {
        stepCount = pager.getAdapter().getCount() - (keepLastPage ? 1 : 0);
        currentStep = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentStep = position;
                invalidate();
            }
        });
        invalidate();
    }

    public void addOnStepClickListener(OnStepClickListener listener) {
        onStepClickListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * (radius + strokeWidth)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float stepX(int step) {
        float left = getPaddingLeft() + radius + strokeWidth;
        float right = getWidth() - getPaddingRight() - radius - strokeWidth;
        if (stepCount == 1) {
            return (left + right) / 2;
        }
        return left + (right - left) * step / (stepCount - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i + 1 < stepCount; i++) {
            strokePaint.setColor(i < currentStep ? DONE_COLOR : TODO_COLOR);
            canvas.drawLine(stepX(i) + radius, y, stepX(i + 1) - radius, y, strokePaint);
        }
        for (int i = 0; i < stepCount; i++) {
            float x = stepX(i);
            if (i < currentStep) {
                fillPaint.setColor(DONE_COLOR);
                canvas.drawCircle(x, y, radius, fillPaint);
            } else if (i == currentStep) {
                strokePaint.setColor(DONE_COLOR);
                canvas.drawCircle(x, y, radius, strokePaint);
                fillPaint.setColor(DONE_COLOR);
                canvas.drawCircle(x, y, radius / 2, fillPaint);
            } else {
                strokePaint.setColor(TODO_COLOR);
                canvas.drawCircle(x, y, radius, strokePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (stepCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int step = 0;
            for (int i = 1; i < stepCount; i++) {
                if (Math.abs(event.getX() - stepX(i)) < Math.abs(event.getX() - stepX(step))) {
                    step = i;
                }
            }
            for (OnStepClickListener listener : onStepClickListeners) {
                listener.onStepClicked(step);
            }
        }
        return true;
    }
}
