package com.zenvomex.base.mvc;

import android.view.View;

/**
 * A list row view.
 */
public interface BaseView {
    View getView();
}
