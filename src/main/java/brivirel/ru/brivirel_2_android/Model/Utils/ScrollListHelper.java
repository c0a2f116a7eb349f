/*
 * Reuses a recycled list cell only when its tag holds the same layout resource id as cellType;
 * otherwise it inflates a fresh cell and tags it with that id.
 */
package brivirel.ru.brivirel_2_android.Model.Utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ScrollListHelper {
    public static View getReusableView(View convertView, int cellType, ViewGroup parent, LayoutInflater inflater) {
        // The tag is cast to Integer, so a view tagged with any other type throws
        // ClassCastException.
        if (convertView == null || ((Integer) convertView.getTag()) == null || !((Integer) convertView.getTag()).equals(cellType)) {
            convertView = inflater.inflate(cellType, parent, false);
            convertView.setTag(cellType);
        }
        return convertView;
    }
}
