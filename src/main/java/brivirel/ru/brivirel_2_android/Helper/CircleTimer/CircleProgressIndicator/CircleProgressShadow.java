/*
 * Draws a ring-shaped gradient shadow into an offscreen bitmap and centers that bitmap in the view
 * on each draw. onSizeChanged sizes the drawing rectangle and the inner circle, then updateBitmap
 * renders a circle filled with a radial gradient and clears its middle with a CLEAR-mode paint.
 * setGradientLinearShadow stores the two colors and re-renders. The bitmap is built only once the
 * view has a nonzero padded width.
 */
package brivirel.ru.brivirel_2_android.Helper.CircleTimer.CircleProgressIndicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressShadow extends View {
    /**
     * The padding is in dp; the constructor converts it to pixels, and it is removed from both
     * sides of the view.
     */
    private static final float FIGURE_PADDING = 38f;
    /**
     * The inner radius is 94% of the outer radius, so the ring is a thin band near the edge.
     */
    private static final float INNER_RADIUS_RATIO = 0.94f;

    private final RectF mRect = new RectF();
    private final RectF mRectInner = new RectF();

    private final Paint mPaintShadow = new Paint();
    /**
     * used to make transparent figure
     */
    private final Paint mPaintErase = new Paint();
    private Bitmap bitmap;

    /**
     * It's the padding of the Progress Bar
     */
    private float padding;

    /**
     * Colors of the shadow gradient
     */
    private int[] gradientLinearShadow;

    /**
     * Anything drawn with a CLEAR-mode paint becomes fully transparent in the bitmap, which cuts
     * the hole.
     */
    private static final Xfermode PORTER_DUFF_CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public CircleProgressShadow(Context context) {
        this(context, null);
    }

    public CircleProgressShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = FIGURE_PADDING * context.getResources().getDisplayMetrics().density;


        mPaintShadow.setAntiAlias(true);

        mPaintErase.setXfermode(PORTER_DUFF_CLEAR);
        mPaintErase.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is the view size minus twice the padding, so each offset works out to the
        // padding.
        canvas.drawBitmap(bitmap, (getWidth() / 2) - (bitmap.getWidth() / 2), (getHeight() / 2) - (bitmap.getHeight() / 2), null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float width = w - padding * 2;
        float height = h - padding * 2;
        final float radius = Math.min(width / 2, height / 2);
        // The rectangle uses bitmap coordinates starting at zero, not view coordinates; onDraw
        // adds the offset.
        mRect.set(0, 0, width, height);
        float innerRadius = radius * INNER_RADIUS_RATIO;
        // Both axes are centered on (w - 2*padding)/2, which is the bitmap's center when the view
        // is square.
        mRectInner.set((w - padding * 2) / 2 - innerRadius, (w - padding * 2) / 2 - innerRadius, (w - padding * 2) / 2 + innerRadius, (w - padding * 2) / 2 + innerRadius);
        updateBitmap();
    }

    public void setGradientLinearShadow(String startColor, String midColor) {
        gradientLinearShadow = new int[]{Color.parseColor(startColor), Color.parseColor(midColor)};
        // Before the first size change there is no bitmap yet; onSizeChanged builds it with these
        // colors.
        updateBitmap();
    }


    private void updateBitmap() {
        if (mRect == null || mRect.width() == 0) return;
        // To use canvas and draw inside the bitmap we need a mutable bitmap
        bitmap = Bitmap.createBitmap((int) mRect.width(), (int) mRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawShadow(canvas);
        // then forcing redraw
        postInvalidate();
    }

    private void drawShadow(Canvas canvas) {
        // The gradient runs from the bitmap center to half its height. With null stops, the two
        // colors spread evenly from the center to the edge.
        RadialGradient shader = new RadialGradient(mRect.centerX(), mRect.centerY(), mRect.height() / 2,
                gradientLinearShadow, null, Shader.TileMode.CLAMP);
        mPaintShadow.setShader(shader);
        mPaintShadow.setAntiAlias(true);
        // draw background
        canvas.drawArc(mRect, -90, 360, true, mPaintShadow);
        // The hole is the inner radius plus 5 px. For a 400 px bitmap, the radius is 200, the
        // inner radius 188 and the hole 193, leaving a 7 px shadow band.
        float radius = mRectInner.width() / 2 + 5;
        canvas.drawCircle(mRect.width() / 2, mRect.height() / 2, radius, mPaintErase);
    }

}
