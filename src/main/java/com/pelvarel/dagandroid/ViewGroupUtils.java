package com.pelvarel.dagandroid;

import android.view.View;
import android.view.ViewGroup;

public class ViewGroupUtils {
    /** Puts newView in oldView's place in its parent; newView brings its own layout params. */
    public static void replaceView(View oldView, View newView) {
        ViewGroup parent = (ViewGroup) oldView.getParent();
        int index = parent.indexOfChild(oldView);
        parent.removeViewAt(index);
        parent.addView(newView, index);
    }
}
