package com.zenvomex.pregnant.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A fragment that loads its data once its view exists; subclasses tell through needToLoadData
 * whether a load is due.
 */
public abstract class AsyncLoadFragment extends Fragment {
	/**
	 * True while the fragment's view exists.
	 */
	protected boolean isInflated;

	protected abstract boolean needToLoadData();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isInflated = true;
	}

	@Override
	public void onDestroyView() {
		isInflated = false;
		super.onDestroyView();
	}
}
