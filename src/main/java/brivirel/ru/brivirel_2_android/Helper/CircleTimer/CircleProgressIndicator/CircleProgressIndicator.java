package brivirel.ru.brivirel_2_android.Helper.CircleTimer.CircleProgressIndicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the ring into an offscreen bitmap that is rebuilt on each size change and each setValue.
 * onDraw only copies that bitmap, centered.
 */
public class CircleProgressIndicator extends View {
    public static final float FIGURE_PADDING = 5f;
    private static final float INNER_RADIUS_RATIO = 0.98f;
    private final RectF mRect = new RectF();
    private final RectF mRectInner = new RectF();
    private final RectF rectCircle = new RectF();
    private final Paint mPaintBackground = new Paint();
    /**
     * used to make transparent figure
     */
    private final Paint mPaintErase = new Paint();
    /**
     * it's the reference to the bitmap we are going to create and draw
     */
    private Bitmap bitmap;
    /**
     * It's the padding of the Progress Bar
     */
    private float padding;
    /**
     * Color of the background of the bar
     */
    private int mColorBackground = Color.BLACK;
    private int[] gradientLinearColors = {Color.parseColor("#79284b"), Color.parseColor("#46027b")};
    /**
     * Colors (can be more than two!) which define progress value
     */
    private int[] gradientColors;
    /**
     * Transparent and opaque white; these arrays act as fade masks.
     */
    private int[] gradientColorsTransparentOut = {Color.TRANSPARENT, Color.WHITE};
    private int[] gradientColorsTransparentInner = {Color.WHITE, Color.TRANSPARENT};
    /**
     * Stops are fractions of the radial radius, which is half of mRect's height.
     */
    private float[] stopsOut = {0.0f, 0.85f};
    private float[] stopsInner = {0.7f, 0.8f};
    /**
     * Value from [0,1] representing progress of our bar
     */
    private float value;

    private static final Xfermode PORTER_DUFF_CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public void setGradientColors(String startColor, String midColor, String endColor) {
        gradientColors = new int[]{Color.parseColor(startColor), Color.parseColor(midColor), Color.parseColor(endColor)};
    }

    public CircleProgressIndicator(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Assumes updateBitmap has already run with a non-zero width; bitmap is null before that.
        canvas.drawBitmap(bitmap, (getWidth() / 2) - (bitmap.getWidth() / 2), (getHeight() / 2) - (bitmap.getHeight() / 2), null);
    }

    public CircleProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 5 dp in pixels, which is 10 px at density 2. All ring geometry below is scaled from it.
        padding = FIGURE_PADDING * context.getResources().getDisplayMetrics().density;

        mPaintBackground.setColor(mColorBackground);
        mPaintBackground.setAntiAlias(true);

        mPaintErase.setXfermode(PORTER_DUFF_CLEAR);
        mPaintErase.setAntiAlias(true);
    }

    /**
     * when overall dimensions are changed (soon after the creation of the view)
     * we want to fix also dimension of the bitmap, mRect and mRectInner
     *
     * @param w:    new width
     * @param h:    new height
     * @param oldw: old width
     * @param oldh: old height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The square is built from the width only: w=400 and padding=10 give edges at 50 and 300,
        // so a width of 250.
        rectCircle.set(padding * 5, padding * 5, w - padding * 10, w - padding * 10);


        float strokeWidth = padding * 7;

        // The bitmap area is the view minus padding on each side: w=400 and padding=10 give 380.
        float width = w - padding * 2;
        float height = h - padding * 2;
        final float radius = Math.min(width / 2, height / 2);
        mRect.set(0, 0, width, height);


        // Inner hole radius: 0.98 of the half-size minus a 7*padding stroke. A radius of 190 with
        // padding 10 gives 186.2 - 70 = 116.2.
        float innerRadius = radius * INNER_RADIUS_RATIO - strokeWidth;
        // Only mRectInner's width is used when drawing, so this center does not affect the output.
        float center = (w - padding * 10) / 2;
        mRectInner.set(center - innerRadius, center - innerRadius, center + innerRadius, center + innerRadius);
        updateBitmap();
    }

    @Override
    public void setBackgroundColor(int color) {
        mColorBackground = color;
        mPaintBackground.setColor(color);
        invalidate();
    }

    /**
     * The value is a fraction of a full turn, 0 to 1. Each call allocates a new bitmap; before the
     * first size change it draws nothing.
     */
    public synchronized void setValue(float value) {
        this.value = value;
        updateBitmap();
    }

    private void updateBitmap() {
        // mRect is final and never null. A zero width means onSizeChanged has not set it yet.
        if (mRect == null || mRect.width() == 0) return;
        // To use canvas and draw inside the bitmap we need a mutable bitmap
        bitmap = Bitmap.createBitmap((int) mRect.width(), (int) mRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // first draw the background
        drawBackground(canvas);
        // then the point
        int pointRadius = (int) (padding * 2.5);
        // At value 0 the white dot lands exactly on this colored dot at the top of the ring, so
        // this one must be drawn first to end up underneath.
        drawColoredPoint(canvas, pointRadius);
        drawPoint(canvas, pointRadius);
        // then forcing redraw
        postInvalidate();
    }

    /**
     * Рисуем маленькую точку с тенью с зависимости от значения value
     *
     * @param canvas полотно
     * @param pointRadius радиус точки
     */
    public void drawPoint(Canvas canvas, int pointRadius) {
        // The dot moves on a circle of radius rectCircle.width()/2 - padding. Degree 0 points
        // right until the -90 rotation below moves it to the top.
        float degree = (value * 360f);
        float orbitRadius = rectCircle.width() / 2f - padding;
        float x0 = (float) (mRect.width() / 2 + orbitRadius * Math.cos((Math.toRadians(degree))));
        float y0 = (float) (mRect.height() / 2 + orbitRadius * Math.sin((Math.toRadians(degree))));

        Matrix matrix = new Matrix();
        matrix.preRotate(-90f, mRect.width() / 2, mRect.height() / 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // setMatrix replaces the canvas matrix and is not restored, so anything drawn on this
        // canvas afterwards is rotated too.
        canvas.setMatrix(matrix);

        // тень под точкой
        paint.setAntiAlias(true);
        // The blur radius is pointRadius - padding: with padding 10, pointRadius is 25, so the blur
        // is 15 px. Shadow layers on shapes need software rendering, which is set for the whole view.
        paint.setShadowLayer((pointRadius - padding), 0, 0, Color.BLACK);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        canvas.drawCircle(x0, y0, pointRadius, paint);


        // A second, shadowless white circle covers the first, so only the shadow shows around it.
        Paint pd = new Paint();
        pd.setColor(Color.WHITE);
        pd.setAntiAlias(true);
        canvas.drawCircle(x0, y0, pointRadius, pd);

        postInvalidate();
    }

    /**
     * Рисуем цветную точку с градиентом в начале шкалы
     */
    private void drawColoredPoint(Canvas canvas, int pointRadius) {

        // The gradient spans the dot's own diameter, 2*pointRadius, centered horizontally on the ring.
        Shader shader = new LinearGradient(
                (mRect.width() / 2) - pointRadius, 0,
                (mRect.width() / 2) + pointRadius, 0,
                gradientLinearColors,
                null,
                Shader.TileMode.CLAMP
        );


        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setShader(shader);

        canvas.drawCircle(mRect.width() / 2,
                (mRect.height() / 2) - rectCircle.height() / 2 + padding, pointRadius, paint);

        postInvalidate();
    }

    /**
     * метод для рисования тени для круга
     *
     * @param canvas полотно, по которому рисуем
     * @param isIn   первый раз  - isIn = false, второй раз - isIn = true
     */
    private void drawOutShadow(Canvas canvas, boolean isIn) {
        Paint pg = new Paint();
        pg.setAntiAlias(true);

        // gradientColors must have been set through setGradientColors before the first bitmap
        // update, or the gradient cannot be built.
        SweepGradient fg = new SweepGradient(mRect.width() / 2, mRect.height() / 2, gradientColors, null);
        Matrix matrix = new Matrix();
        matrix.preRotate(-90, mRect.width() / 2, mRect.height() / 2);
        fg.setLocalMatrix(matrix);
        pg.setDither(true);
        pg.setShader(fg);

        float shadowRadius = 0;
        float[] stops = null;
        int[] colors = null;

        if (!isIn) {
            // Outer radius: 380/2 - 5.2*10 = 138 for mRect width 380 and padding 10.
            shadowRadius = mRect.width() / 2 - padding * 5.2f;

            stops = stopsOut;
            colors = gradientColorsTransparentOut;
        } else {
            shadowRadius = mRectInner.width() / 2;

            stops = stopsInner;
            colors = gradientColorsTransparentInner;
        }

        canvas.drawCircle(mRect.width() / 2, mRect.height() / 2, shadowRadius, pg);

        Paint p = new Paint();
        p.setAntiAlias(true);

        // With CLAMP, points beyond the last stop keep the last color, so the outer mask stays
        // white out to the edge.
        RadialGradient shader = new RadialGradient(mRect.centerX(), mRect.centerY(), mRect.height() / 2,
                colors, stops, Shader.TileMode.CLAMP);
        // Reuses the rotation about the center, which leaves a radial gradient unchanged.
        shader.setLocalMatrix(matrix);
        p.setShader(shader);

        // рисуем тень: внешнюю на весь размер, внутреннюю по внутреннему кругу
        if (!isIn) {
            canvas.drawCircle(mRect.width() / 2, mRect.height() / 2, mRect.width() / 2, p);
        } else {
            canvas.drawCircle(mRect.width() / 2, mRect.height() / 2, shadowRadius, p);
        }
    }

    /**
     * метод для рисования основной заливки круга, природу которого можно задавать в значении value
     *
     * @param canvas полотно, на котором все происходит
     */
    private void drawBackground(Canvas canvas) {
        Paint pg = new Paint();
        pg.setAntiAlias(true);

        SweepGradient fg = new SweepGradient(mRect.width() / 2, mRect.height() / 2, gradientColors, null);
        Matrix matrix = new Matrix();
        matrix.preRotate(-90, mRect.width() / 2, mRect.height() / 2);
        fg.setLocalMatrix(matrix);
        pg.setDither(true);
        pg.setShader(fg);

        // --- draw outer shadow
        drawOutShadow(canvas, false);

        // --- draw background
        float angle = (value * 360f);

        // The ring is made by filling the rectCircle disc and then clearing the inner disc. CLEAR
        // makes bitmap pixels transparent.
        canvas.drawCircle(mRect.width() / 2, mRect.height() / 2, rectCircle.width() / 2, pg);
        canvas.drawCircle(mRect.width() / 2, mRect.height() / 2, mRectInner.width() / 2, mPaintErase);

        // --- draw inner
        drawOutShadow(canvas, true);
        // Clears a wedge from 12 o'clock clockwise over value*360 degrees through everything drawn
        // so far. At value 0.25 the top-right quarter disappears.
        canvas.drawArc(mRect, -90, angle, true, mPaintErase);
    }
}
