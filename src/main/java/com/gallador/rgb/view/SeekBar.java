package com.gallador.rgb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Brightness slider: a track in the current colour and a round knob as high as the view. The
 * knob's position gives the brightness (0 at the left, 255 at the right), which scales the base
 * colour passed to the ColorChanger.
 */
public class SeekBar extends View {

    public interface ColorChanger {
        void colorchanger(int r, int g, int b, float w, boolean tag);
    }

    ColorChanger changer;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float btn_x = -1; // below 0 until setBtn_X or a touch places the knob: it stands at the far end
    int r = 255, g = 255, b = 255;
    int color = Color.WHITE;

    public SeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar(Context context) {
        super(context);
    }

    public void setColorChanger(ColorChanger changer) {
        this.changer = changer;
    }

    /**
     * The knob's travel in px: the width less the knob; 0 before layout.
     */
    public float getMax() {
        // The knob's diameter is the height, so it travels width - height: 300 x 60 px gives 240
        // px.
        return Math.max(0, getWidth() - getHeight());
    }

    public void setBtn_X(float x) {
        btn_x = x;
        invalidate();
    }

    private float knobX() {
        return btn_x < 0 ? getMax() : btn_x;
    }

    private float getBright() {
        float max = getMax();
        // Before layout there is no travel, so brightness is full instead of a division by zero;
        // at 120 of 240 px it is 127.5.
        return max == 0 ? 255 : knobX() / max * 255;
    }

    /**
     * New base colour from the wheel, at the current brightness.
     */
    public void setColor(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
        changeBright(true);
    }

    /**
     * (r, g, b) is the colour at full brightness, per is 255 / brightness.
     */
    public void setColors(double r, double g, double b, double per, boolean tag) {
        // The undimmed colour is kept so a later knob move scales from it, not from the dimmed
        // one.
        this.r = (int) r;
        this.g = (int) g;
        this.b = (int) b;
        // Dividing by per equals multiplying by brightness / 255: per 2 halves each channel and w
        // is 127.5.
        change((int) (r / per), (int) (g / per), (int) (b / per), (float) (255 / per), tag);
    }

    /**
     * (r, g, b) at brightness w (0-255).
     */
    public void setColorsforHOT(int r, int g, int b, int w, boolean tag) {
        this.r = r;
        this.g = g;
        this.b = b;
        // Integer division truncates: 255 at w 127 gives 127.
        change(r * w / 255, g * w / 255, b * w / 255, w, tag);
    }

    private void changeBright(boolean tag) {
        float bright = getBright();
        // The float product is truncated once at the end, so 255 at brightness 127.5 gives 127
        // (7F).
        change((int) (r * bright / 255), (int) (g * bright / 255), (int) (b * bright / 255), bright, tag);
    }

    private void change(int r, int g, int b, float w, boolean tag) {
        color = Color.rgb(r, g, b);
        invalidate();
        if (changer != null) {
            changer.colorchanger(r, g, b, w, tag);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // The knob is centred under the finger.
            btn_x = Math.max(0, Math.min(getMax(), event.getX() - getHeight() / 2f));
            changeBright(true);
            return true;
        }
        // ACTION_CANCEL and other actions leave the knob and colour unchanged.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), x = knobX();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The track fills the middle third of the height.
        canvas.drawRoundRect(0, h / 3, getWidth(), h * 2 / 3, h / 6, h / 6, paint);
        paint.setColor(Color.WHITE);
        // Two pixels less than half the height leaves room for the 3 px outline drawn next.
        canvas.drawCircle(x + h / 2, h / 2, h / 2 - 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(x + h / 2, h / 2, h / 2 - 2, paint);
    }
}
