/*
 * Static helpers that animate a view's height open or shut by changing its layout params on each
 * animation frame and requesting a new layout. Both durations scale with the distance in
 * density-independent pixels, at three milliseconds per dp.
 */
package brivirel.ru.brivirel_2_android.Helper.Animation.ExpandAnimation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation {

    // метод - открытие
    public static void expand(final View v, final int targetHeight) {
        final int initialHeight = 1;
        // Shrinks the view to 1 px before making it visible, so it grows from almost nothing
        // instead of flashing at full size.
        v.getLayoutParams().height = initialHeight;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height switches to WRAP_CONTENT, so the view ends at its
                // natural size even if that differs from targetHeight.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is 3 ms per dp: a targetHeight of 300 px at density 2 gives 150 dp, so 450
        // ms.
        a.setDuration(((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density)) * 3);
        v.startAnimation(a);
    }

    // метод - закрытие
    public static void collapse(final View v) {
        // Starts from the last measured height, so the view must already have been laid out.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view with GONE rather than setting a height.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density)) * 3);
        v.startAnimation(a);
    }

}
