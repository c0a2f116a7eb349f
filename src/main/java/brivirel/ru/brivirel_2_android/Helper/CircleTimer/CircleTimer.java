/*
 * A compound view that inflates a layout holding a shadow ring and a gradient progress ring, gives
 * them default colors, and forwards setters to them. setAngle passes a progress fraction to the
 * indicator, which redraws its own bitmap. The color setters take hex strings, which end up in
 * Color.parseColor. The layout is measured square by using the width spec for both dimensions.
 */
package brivirel.ru.brivirel_2_android.Helper.CircleTimer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import brivirel.ru.brivirel_2_android.Helper.CircleTimer.CircleProgressIndicator.CircleProgressIndicator;
import brivirel.ru.brivirel_2_android.Helper.CircleTimer.CircleProgressIndicator.CircleProgressShadow;
import brivirel.ru.brivirel_2_android.R;

// view для индикатора
public class CircleTimer extends RelativeLayout {
    /**
     * These default hex colors are handed to the child views in init; the public setters can
     * replace them later.
     */
    private static final String GRADIENT_COLOR_A_DEFAULT = "#feec2f";
    private static final String GRADIENT_COLOR_B_DEFAULT = "#eea907";
    private static final String GRADIENT_COLOR_C_DEFAULT = "#79284b";
    private static final String SHADOW_COLOR_A_DEFAULT = "#dcdee4";
    private static final String SHADOW_COLOR_B_DEFAULT = "#b6b7bc";
    private static final String BACKGROUND_COLOR_DEFAULT = "#d3d5da";
    private CircleProgressShadow circleProgressShadow;
    private CircleProgressIndicator circleProgressIndicator;
    private View rootView;
    private Context context;


    public CircleTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Both constructors run the same init, so the child fields are assigned before any setter
        // is called.
        init(context);
    }

    public CircleTimer(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // Inflates into this layout. The children with ids view1 and view2 must be a
        // CircleProgressShadow and a CircleProgressIndicator, or the assignments below throw.
        rootView = inflate(context, R.layout.circle_timer, this);
        initProgressBar(rootView, SHADOW_COLOR_A_DEFAULT, SHADOW_COLOR_B_DEFAULT, BACKGROUND_COLOR_DEFAULT, GRADIENT_COLOR_A_DEFAULT, GRADIENT_COLOR_B_DEFAULT, GRADIENT_COLOR_C_DEFAULT);
    }

    private void initProgressBar(View rootView, String shadowColorA, String shadowColorB, String backgroundColor, String gradientColorA, String gradientColorB, String gradientColorC) {
        // The generic findViewById casts the result to the field's type.
        circleProgressShadow = rootView.findViewById(R.id.view1);
        // The shadow colors are set while that child has no size yet.
        circleProgressShadow.setGradientLinearShadow(shadowColorA, shadowColorB);
        circleProgressIndicator = rootView.findViewById(R.id.view2);
        // Color.parseColor throws IllegalArgumentException on a malformed string, so the default
        // constants must stay valid hex colors.
        circleProgressIndicator.setBackgroundColor(Color.parseColor(backgroundColor));
        circleProgressIndicator.setGradientColors(gradientColorA, gradientColorB, gradientColorC);
    }

    /**
     * The value is a fraction, not degrees: the indicator multiplies it by 360, so 0.25 sweeps 90
     * degrees, starting from the top.
     */
    public void setAngle(float angle) {
        if (circleProgressIndicator != null) {
            circleProgressIndicator.setValue(angle);
        }
        invalidate();
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and applies it to the progress ring only; the shadow
     * ring stays as it is.
     */
    public void setGradientIndicatorVisibility(int visibility) {
        circleProgressIndicator.setVisibility(visibility);
        invalidate();
    }

    /**
     * CircleProgressShadow rebuilds its bitmap with the new colors once it has a size.
     */
    public void setShadowColor(String colorStart, String colorEnd) {
        if (circleProgressShadow != null) {
            circleProgressShadow.setGradientLinearShadow(colorStart, colorEnd);
        }
        invalidate();
    }

    /**
     * Accepts a hex string such as "#d3d5da" and converts it before handing it to the indicator,
     * which invalidates itself.
     */
    public void setBackgroundColor(String color) {
        if (circleProgressIndicator != null) {
            circleProgressIndicator.setBackgroundColor(Color.parseColor(color));
        }
        invalidate();
    }

    // устанавливаем цвета для зоны заливки
    public void setGradientColor(String firstColor, String secondColor, String thirdColor) {
        if (circleProgressIndicator != null) {
            circleProgressIndicator.setGradientColors(firstColor, secondColor, thirdColor);
        }
        invalidate();
    }

    // view всегда квадратная: высота берётся из ширины
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec passed to RelativeLayout is the width spec, so the children are also
        // measured against that square size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }
}
