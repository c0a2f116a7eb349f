/*
 * Holds one menu entry: a title, an icon given either as a drawable resource id or as a bitmap,
 * and a target. The target is either a fragment to show or an action code such as ACTION_EXIT.
 * Each constructor sets one icon form and one target form and leaves the others at 0 or null,
 * which is how MainMenuAdapter and callers tell them apart.
 */
package brivirel.ru.brivirel_2_android.Helper.MainMenu;

import android.graphics.Bitmap;

import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseFragment;

public class MainMenuItem {
    public static final int ACTION_EXIT = 1;

    private int icon;
    private Bitmap bitmap;
    private String title;
    private BaseFragment fragment;
    private Integer action;

    public MainMenuItem(String title, int icon, BaseFragment fragment) {
        this.title = title;
        this.fragment = fragment;
        this.icon = icon;
    }

    public MainMenuItem(String title, int icon, Integer action) {
        this.title = title;
        this.icon = icon;
        this.action = action;
    }

    public MainMenuItem(String title, Bitmap icon, BaseFragment fragment) {
        this.title = title;
        this.fragment = fragment;
        this.bitmap = icon;
    }

    public MainMenuItem(String title, Bitmap icon, Integer action) {
        this.title = title;
        this.bitmap = icon;
        this.action = action;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getTitle() {
        return title;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public Integer getAction() {
        return action;
    }

    public int getIcon() {
        return icon;
    }
}
