/*
 * Draws a divider drawable between RecyclerView rows: getItemOffsets reserves a gap the height of
 * the divider above each row except adapter position 0, and onDraw paints the divider into the gap
 * below each visible child but the last, inset by optional side paddings.
 */
package brivirel.ru.brivirel_2_android.Model.RecyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import brivirel.ru.brivirel_2_android.Model.Utils.UnitConverter;

public class CustomItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private Context context;
    private int leftPadding = 0;
    private int rightPadding = 0;

    public CustomItemDecoration(Context context, int drawable) {
        divider = context.getResources().getDrawable(drawable);
        this.context = context;

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The first adapter item gets no top offset, so no gap is left above the list.
        if (parent.getChildAdapterPosition(view) == 0) return;
        outRect.top = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // The loop stops one short, so nothing is drawn below the last visible child; with zero or
        // one child nothing is drawn at all.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting at the child's bottom plus its bottom margin puts the strip in the next
            // row's reserved top offset; for example bottom 200, margin 0 and divider height 2
            // give a strip from 200 to 202.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            // The paddings are stored raw and passed through UnitConverter.dpToPx on every draw.
            divider.setBounds(left + UnitConverter.dpToPx(context, leftPadding), top, right - UnitConverter.dpToPx(context, rightPadding), bottom);
            divider.draw(c);
        }
    }

    /**
     * Read only in onDraw, so a change shows on the next redraw and leaves the item offsets as
     * they are.
     */
    public void setLeftPadding(int leftPadding) {
        this.leftPadding = leftPadding;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }

}
