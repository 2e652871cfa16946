/*
 * Shows doc-type search results in a native pull-to-refresh list backed by a ChannelModelAdapter.
 * onCreateView restores keyword and source from the arguments, inflates the search layout and
 * calls initViews, which wires the list and starts the first search. search() sends a request only
 * when mSearchReqCallback is null and shows the loading panel only in that case. The callback puts
 * notices and results at the top of the adapter and hides the panel. onDestroyView cancels any
 * pending request, resets start_index and empties the adapter.
 */
package com.zenvomex.pregnant.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.channel.ChannelModel;
import com.zenvomex.pregnant.channel.ChannelModelAdapter;
import com.zenvomex.pregnant.data.Notice;
import com.zenvomex.pregnant.rsp.SearchRsp;
import com.zenvomex.pregnant.ui.MyFragment;

import java.util.Iterator;
import java.util.List;

public class SearchNativeDocFragment extends MyFragment {
	private static final String TAG = SearchNativeDocFragment.class
			.getSimpleName();

	private static SearchNativeDocFragment instance;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Holds result rows and notice rows together; a row counts as a notice when getData() returns
	 * a Notice.
	 */
	protected ChannelModelAdapter mAdapter;
	private TextView prgHint;
	private ProgressBar prgBar;
	private LinearLayout prgPanel;
	private Context mContext = null;
	private View mMainView = null;
	/**
	 * Empty until the constructor or the arguments fill it.
	 */
	String keyword="";
	String source="";

	public SearchNativeDocFragment() {

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Takes source first, then keyword; getInstance passes them in that order.
	 */
	public SearchNativeDocFragment(String source, String keyword) {
		this.keyword = keyword;
		this.source = source;
		// Kept in the arguments too: the system hands them back to a fragment it rebuilds.
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		args.putString("source", source);
		setArguments(args);
	}

	public static Fragment getInstance(String source, String keyword) {
		return new SearchNativeDocFragment(source, keyword);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		if (getArguments() != null) {
			keyword = getArguments().getString("keyword");
			source = getArguments().getString("source");
		}
		mMainView = inflater.inflate(R.layout.search, container, false);
		initViews();
		
		return mMainView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hides the panel, cancels a pending request through RequestApi.cancel and nulls the field so
	 * a new search can start. It also sets start_index back to 0.
	 */
	void stopRequest() {
		hideProgressBar();
		if (mSearchReqCallback != null) {
			RequestApi.cancel(mSearchReqCallback);
			mSearchReqCallback = null;
		}
		start_index = 0;
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopRequest();
		// Runs after the pending request is cancelled; initViews builds a new adapter when the
		// view returns.
		mAdapter.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		prgPanel = (LinearLayout) mMainView.findViewById(R.id.prgPanel);
		prgHint = (TextView) mMainView.findViewById(R.id.prgHint);
		prgBar = (ProgressBar) mMainView.findViewById(R.id.prgsbar);
		mPullRefreshListView = (PullToRefreshListView) mMainView.findViewById(R.id.pull_refresh_list);
		// A pull updates only the last-updated label and ends the refresh animation; it sends no
		// request.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                		DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                hideProgressBar();
            }
        });
		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		listView = mPullRefreshListView.getRefreshableView();
		mAdapter = new ChannelModelAdapter();
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position 0 is the pull-to-refresh header
				if (position >= 1) {
					// Position 0 is the header, so list position 2 opens adapter item 1.
					mAdapter.getItem(position - 1).open();
				}
			}

		});
		// search() shows the loading panel itself, so initViews does not call showProgressBar
		// here.
		search();
	}
	
	private void showProgressBar() {
		prgPanel.setVisibility(View.VISIBLE);
		prgBar.setVisibility(View.VISIBLE);
		prgHint.setText(getString(R.string.is_loading));
	}

	/**
	 * Makes the list visible, hides the loading panel and completes any running pull-to-refresh.
	 */
	protected void hideProgressBar() {
		mPullRefreshListView.setVisibility(View.VISIBLE);
		prgPanel.setVisibility(View.GONE);
		 mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Leaves the panel up but replaces the spinner with the given text.
	 */
	protected void stopProgressBarWithMsg(String hintTxt) {
		prgPanel.setVisibility(View.VISIBLE);
		prgBar.setVisibility(View.GONE);
		prgHint.setText(hintTxt);
	}

	/**
	 * Non-null exactly while a doc search is pending; it works as the in-flight flag.
	 */
	OnAskTopResponseCallback mSearchReqCallback;
	/**
	 * Paging position passed to searchDoc; stopRequest resets it to 0.
	 */
	long start_index;
	
	void search() {
		LogHelper.LogE(TAG, "loadTop:");
		// While a request is pending, another call neither sends a request nor shows the panel.
		if (mSearchReqCallback == null) {
			mSearchReqCallback = new OnAskTopResponseCallback();
			RequestApi.searchDoc(mSearchReqCallback, source, keyword, start_index);
			showProgressBar();
		}
	}

	private class OnAskTopResponseCallback extends
			OnResponseCallback<SearchRsp> {
		public OnAskTopResponseCallback() {
			// The response is created with "doc", the same kind of search that searchDoc sends.
			super(new SearchRsp("doc"));
		}

		@Override
		public void OnSuccess(SearchRsp rsp) {
			// Only ret 0 updates the list; other values just end the request.
			if (rsp.getRet() == 0) {
				// Notices from an earlier response are removed before the new ones go in; result
				// rows are kept.
				Iterator<ChannelModel> ic = mAdapter.getData().iterator();
				while (ic.hasNext()) {
					ChannelModel item = ic.next();
					if (item.getData() instanceof Notice) {
						ic.remove();
					}
				}
				// Fresh results are placed at index 0, above older rows.
				mAdapter.addAll(0, rsp.getChannelModels());
				List<Notice> notices = rsp.getNotices();
				if (notices.size() > 0) {
					// Each notice is inserted at index 0, so the last notice ends up first: [A, B]
					// becomes B, A, then the results.
					for (Notice notice : notices) {
						mAdapter.add(0, new ChannelModel(notice));
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			// Cleared on both paths so a later search() is not blocked.
			mSearchReqCallback = null;
			hideProgressBar();
		}

		@Override
		public void OnError(BaseError error) {
			// Errors only end the request; the list keeps its rows and no message is shown.
			mSearchReqCallback = null;
			hideProgressBar();
		}
	}
}
