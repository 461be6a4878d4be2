package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the RangeSeekBar library's RangeSeekBar: a slider with a minimum and a maximum
 * thumb over a number range, each thumb showing its value above it. A touch moves the nearer thumb;
 * the thumbs never cross.
 */
public class RangeSeekBar<T extends Number> extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final float thumbRadius = 12 * density;
    private T absoluteMin, absoluteMax;
    private double minNorm = 0, maxNorm = 1;
    private int textColor = Color.WHITE;
    private int dragged; // 0 none, 1 minimum thumb, 2 maximum thumb

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context) {
        super(context);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        absoluteMin = (T) Integer.valueOf(0);
        absoluteMax = (T) Integer.valueOf(100);
    }

    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        minNorm = 0;
        maxNorm = 1;
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(minNorm);
    }

    public T getSelectedMaxValue() {
        return toValue(maxNorm);
    }

    public void setSelectedMinValue(T value) {
        minNorm = Math.max(0, Math.min(toNorm(value), maxNorm));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        maxNorm = Math.min(1, Math.max(toNorm(value), minNorm));
        invalidate();
    }

    public void setTextAboveThumbsColorResource(int resId) {
        textColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    private double toNorm(T value) {
        double min = absoluteMin.doubleValue(), max = absoluteMax.doubleValue();
        return max == min ? 0 : (value.doubleValue() - min) / (max - min);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double norm) {
        double v = absoluteMin.doubleValue() + norm * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        Number n;
        if (absoluteMin instanceof Integer) {
            n = (int) Math.round(v);
        } else if (absoluteMin instanceof Long) {
            n = Math.round(v);
        } else if (absoluteMin instanceof Float) {
            n = (float) v;
        } else {
            n = v;
        }
        return (T) n;
    }

    private float toX(double norm) {
        return (float) (thumbRadius + norm * (getWidth() - 2 * thumbRadius));
    }

    private double toNorm(float x) {
        double width = getWidth() - 2 * thumbRadius;
        return width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (200 * density), widthMeasureSpec);
        int height = resolveSize((int) (2 * thumbRadius + paint.getTextSize() + 12 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - thumbRadius - 2 * density;
        float minX = toX(minNorm), maxX = toX(maxNorm);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(0xFF3F9FE0);
        canvas.drawLine(minX, y, maxX, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
        paint.setColor(textColor);
        float textY = y - thumbRadius - 4 * density;
        canvas.drawText(String.valueOf(getSelectedMinValue()), minX, textY, paint);
        canvas.drawText(String.valueOf(getSelectedMaxValue()), maxX, textY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - toX(minNorm)), toMax = Math.abs(x - toX(maxNorm));
                dragged = toMin < toMax || (toMin == toMax && x < toX(minNorm)) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (dragged == 1) {
                    minNorm = Math.min(toNorm(x), maxNorm);
                } else if (dragged == 2) {
                    maxNorm = Math.max(toNorm(x), minNorm);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
