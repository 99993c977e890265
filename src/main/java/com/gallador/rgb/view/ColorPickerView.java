/*
 * Paints a colour wheel and turns touches on it into RGB values for one listener. onSizeChanged
 * builds both shaders from the current size, and onDraw stacks them. onTouchEvent inverts that
 * picture: the touch angle becomes the hue, and the distance over the radius becomes the
 * saturation, at full value. Presses and drags report through onMoveColor, and the release reports
 * through onColorChanged.
 */
package com.gallador.rgb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Colour wheel drawn behind its child: the hue follows the angle, the saturation the distance
 * from the centre (white there). Touches outside the wheel are ignored.
 */
public class ColorPickerView extends FrameLayout {

    public interface OnColorChangedListener {
        void onColorChanged(int r, int g, int b);

        void onMoveColor(int r, int g, int b);
    }

    /**
     * May stay null; touches are then still consumed but reported to no one.
     */
    OnColorChangedListener listener;
    Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without this a FrameLayout skips onDraw and the wheel would never be painted, which is
        // why every constructor repeats it.
        setWillNotDraw(false);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public ColorPickerView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setOnColorChangedListenner(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Half the shorter side, so the wheel fits the view centred; for example, 600 by 400 gives
     * 200.
     */
    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = getRadius();
        // RadialGradient needs a radius above 0.
        if (radius <= 0) {
            return;
        }
        // Hue 0 (red) at 3 o'clock, growing clockwise like the angle read in onTouchEvent.
        huePaint.setShader(new SweepGradient(w / 2f, h / 2f, new int[]{Color.RED, Color.YELLOW,
                Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
        satPaint.setShader(new RadialGradient(w / 2f, h / 2f, radius, Color.WHITE,
                Color.TRANSPARENT, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getRadius();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, huePaint);
        // Drawn second so its white centre, fading to transparent at the rim, lies over the hue
        // sweep.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, satPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        float radius = getRadius();
        if (d > radius) {
            // Outside the circle a press returns false so the gesture is not taken, while moves
            // and releases of a gesture that began inside are still consumed.
            return event.getAction() != MotionEvent.ACTION_DOWN;
        }
        // With y growing downward, atan2 gives angles from -180 to 180 that grow clockwise from 3
        // o'clock. Negative angles are shifted up: a touch straight above the centre gives -90,
        // stored as 270.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        // Saturation is d over the radius; for example, d 100 on radius 200 gives 0.5.
        int color = Color.HSVToColor(new float[]{hue, d / radius, 1f});
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        // ACTION_CANCEL and any other action match no case and report nothing.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            if (listener != null) {
                listener.onMoveColor(r, g, b);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (listener != null) {
                listener.onColorChanged(r, g, b);
            }
            break;
        }
        return true;
    }
}
