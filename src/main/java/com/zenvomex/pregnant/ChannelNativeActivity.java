/*
 * Shows the contents of one content channel as a pull-to-refresh list. The channel is looked up
 * from the key carried in the launching intent, and its title and description fill the top bar and
 * a list header. loadOnce sends a single request through RequestApi and keeps its callback in
 * mTopChannelCallback. The callback clears that field when it finishes, so the next pull can start
 * another request, and on success it replaces the adapter contents with notices followed by
 * models. onDestroy cancels any request still pending.
 */
package com.zenvomex.pregnant;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.channel.ChannelModel;
import com.zenvomex.pregnant.channel.ChannelModelAdapter;
import com.zenvomex.pregnant.resource.Resource;
import com.zenvomex.pregnant.resource.ResourceChannel;
import com.zenvomex.pregnant.rsp.ChannelRsp;

import java.util.ArrayList;
import java.util.List;

public class ChannelNativeActivity extends MyActivity {
    private static final String TAG = ChannelNativeActivity.class.getSimpleName();
    private static String EXTERA_CHANNEL = "channel_key";

    private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.CHANNEL.NATIVE";

    /**
     * Builds the launch intent from the action string and the channel's key; onCreate turns the
     * key back into a channel with Resource.getChannel. FLAG_ACTIVITY_NEW_TASK lets a context that
     * is not an activity start it.
     */
    public static Intent createIntent(ResourceChannel item) {
        Intent intent = new Intent(ChannelNativeActivity.LAUNCH_ACTION);
        intent.putExtra(EXTERA_CHANNEL, item.getKey());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still in flight before the rest of teardown runs.
        stopRequest();
        super.onDestroy();
    }

    /**
     * Does nothing when no request is pending; otherwise it cancels the request and clears the
     * field.
     */
    private void stopRequest() {
        if (null != mTopChannelCallback) {
            RequestApi.cancel(mTopChannelCallback);
            mTopChannelCallback = null;
        }
    }

    /**
     * Non-null only while a channel request is in flight. loadOnce uses it as its guard against
     * duplicate requests, and both callback outcomes reset it to null.
     */
    private OnTopChannelResponseCallback mTopChannelCallback = null;

    LinearLayout mLoadingView;
    private TextView mLoadingHint;
    PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private ChannelModelAdapter mAdapter;
    private Display mDisplay;
    
    private TextView mKnowHint;

    private ResourceChannel mChannel;
    private String mCustomTitle = "";
    /**
     * Never reassigned in this class, so every request asks for the channel from index 0.
     */
    private long start_index = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.channel);

        Intent intent = getIntent();

        // Everything below reads mChannel (title, description, request), so it is resolved first.
        mChannel = Resource.getChannel(intent.getStringExtra(EXTERA_CHANNEL));

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mCustomTitle = mChannel.getTitle();

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // On a pull, stamps the refresh header with the current date and time and reloads. If a
        // request is already running, loadOnce sends nothing, and that request's callback ends the
        // refresh.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadOnce();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        // mListView must be assigned before initHeaderView, and the header is added before
        // setAdapter below, since older Android versions reject addHeaderView once an adapter is
        // set.
        mListView = mPullRefreshListView.getRefreshableView();
        LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.channel_header, null);
        initHeaderView(headerView);

        mAdapter = new ChannelModelAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new ItemClickListener());

        // Sets up the title bar and shows the loading view before the first request is sent.
        find_view();

        // Start loading data from server
        loadOnce();
    }

    /**
     * Adds the channel header to the list and shows the channel description in it, hiding the hint
     * when the description is empty.
     */
    private void initHeaderView(View headerView) {
        TextView hint = (TextView) headerView.findViewById(R.id.hint);
        mListView.addHeaderView(headerView);

        if (mChannel.getDesc().length() > 0) {
            hint.setText(mChannel.getDesc());
        } else {
            hint.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the back icon set in initHeader; any other view id is ignored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            if (id == R.id.top_left) {
                finish();
            }
        }
    };

    private TextView mTopTitle;
    private void initHeader() {
        mTopTitle = (TextView) findViewById(R.id.top_title);
        mTopTitle.setOnClickListener(mClickListener);

        ImageView top_left = (ImageView) findViewById(R.id.top_left);
        top_left.setImageResource(R.drawable.icon_back);
        top_left.setOnClickListener(mOnClickListener);
    }

    /**
     * initHeader must run before update, because update writes to mTopTitle, which initHeader
     * looks up.
     */
    private void find_view() {
        initHeader();

        mLoadingView = (LinearLayout) findViewById(R.id.loadingview);
        mLoadingHint = (TextView) findViewById(R.id.loadinghint);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingHint.setText(mContext.getString(R.string.hint_getting_data));

        update();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            arg0.getId();
        }
    };

    private void update() {
        mTopTitle.setText(mCustomTitle);
    }

    private void showProgressBar() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * OnSuccess calls this whatever the response's ret is. It reveals the list, hides the loading
     * view and ends the pull-to-refresh animation.
     */
    protected void hideProgressBar() {
        mPullRefreshListView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mPullRefreshListView.onRefreshComplete();
    }

    private void loadOnce() {
        // Get data from server
        if (mTopChannelCallback == null) {
            // Each request gets a new callback, whose ChannelRsp is built from the channel and its
            // key.
            mTopChannelCallback = new OnTopChannelResponseCallback(mChannel);
            RequestApi.getChannel(mTopChannelCallback, mChannel, start_index);

            // The count includes the header view, so a count of 1 or less means no channel items
            // are shown yet. Only then is the full loading view shown; otherwise the existing
            // items stay visible while loading.
            if (mListView.getCount() <= 1) {
                showProgressBar();
            }
        }
    }

    private void loadCache() {
    }

    private class OnTopChannelResponseCallback extends OnResponseCallback<ChannelRsp> {
        public OnTopChannelResponseCallback(ResourceChannel channel) {
            super(new ChannelRsp(channel, channel.getKey()));
        }

        @Override
        public void OnSuccess(ChannelRsp rsp) {
            mTopChannelCallback = null;
            // Only a ret of 0 replaces the list; any other ret keeps the current items but still
            // hides the loading view.
            if (rsp.ret == 0) {
                List<ChannelModel> notices = rsp.getNotices();
                List<ChannelModel> models = rsp.getModels();
                List<ChannelModel> _models = new ArrayList<ChannelModel>();

                mAdapter.clear();
                // Notices go first: with 2 notices and 5 models the adapter gets 7 items, with the
                // notices at indices 0 and 1.
                if (notices.size() > 0) _models.addAll(notices);
                _models.addAll(models);
                mAdapter.setData(_models);
            }
            ChannelNativeActivity.this.hideProgressBar();
        }

        @Override
        public void OnError(BaseError e) {
            // Clearing the field lets the next pull retry. The loading view is not hidden here, so
            // if it is showing, it now carries the error hint instead of the loading hint.
            mTopChannelCallback = null;
            ChannelNativeActivity.this.mLoadingHint.setText(getString(R.string.getting_data_error));
            ChannelNativeActivity.this.mPullRefreshListView.onRefreshComplete();
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions 0 and 1 are skipped. From 2 on, the adapter index is position minus
            // 2, so position 2 opens the first item, which is a notice when there are any.
            if (position <= 1) {
                return;
            }

            if (position >= 2) {
                ChannelModel item = (ChannelModel) mAdapter.getItem(position - 2);
                item.open();
            }
        }
    }
}
