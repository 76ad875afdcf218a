package es.claucookie.miniequalizerlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the mini equalizer library's EqualizerView: three bars in the theme's accent colour
 * that rise and fall while animating and stand still once stopped.
 */
public class EqualizerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = {0.5f, 0.8f, 0.3f};
    private ValueAnimator animator;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.GRAY));
        a.recycle();
    }

    public void animateBars() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            levels[0] = 0.2f + 0.8f * f;
            levels[1] = 1f - 0.7f * f;
            levels[2] = 0.3f + 0.7f * Math.abs(1f - 2f * f);
            invalidate();
        });
        animator.start();
    }

    public void stopBars() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / 5f;
        for (int i = 0; i < levels.length; i++) {
            float left = barWidth * 2 * i;
            canvas.drawRect(left, getHeight() * (1f - levels[i]), left + barWidth, getHeight(), paint);
        }
    }
}
