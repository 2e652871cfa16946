package com.zenvomex.base.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    /**
     * Inflates layout with parent's layout params, without attaching it to parent.
     */
    public static View newInstance(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }
}
