/*
 * Contract for a component that exposes its Android Context. It bundles a no-argument refresh
 * listener and a gesture listener with one boolean-returning method per fling direction, each
 * taking both motion events and both velocities.
 */
package com.zenvomex.pregnant.ui.model;

import android.content.Context;
import android.view.MotionEvent;

public interface Widget{
	
	public interface OnRefreshListener {
        void onRefresh();
    }
 
    public interface OnGestureListener {
        boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
        boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
        boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
        boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }
 
    public Context getContext();
	
}
