/*
 * Base screen for a pull-to-refresh list of ask items backed by an AskCache, leaving fetching and
 * cache handling to subclasses through loadTop, loadMore, loadCache and showCache. Building the
 * view wires up the ask button, the refresh and scroll-end listeners and the item clicks, then
 * starts loadCached. loadCached runs loadCache on the thread pool and posts showCache back to the
 * main thread. The checkCachedData flag stays set for that whole span and blocks pull-to-refresh
 * and load-more until the cache has been shown. A logged-in admin can long-press an item to lock
 * its user after a confirmation dialog.
 */
package com.zenvomex.pregnant.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.task.BaseWeakTask;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.ThreadPool;
import com.zenvomex.pregnant.cache.AskCache;
import com.zenvomex.pregnant.ui.MyFragment;

public abstract class AskNativeBaseFragment extends MyFragment {
    private static final String TAG=AskNativeBaseFragment.class.getSimpleName();
    private Context mContext = null;
    private View mMainView = null;

    private PullToRefreshListView mPullRefreshListView;
    protected AskModelAdapter mAdapter;
    private TextView ask_btn;

    private LinearLayout prgPanel;
    private TextView prgHint;
    private ProgressBar prgBar;
    private ListView listView;

    /**
     * True from the start of loadCached until its main-thread step runs; while it is set, refresh
     * and scroll-end events start no network load.
     */
    private boolean checkCachedData=false;
    /**
     * Defaults to the pregnant-ask cache and the "PREGNANT" source; the two-argument constructor
     * replaces both.
     */
    protected AskCache mCached=CacheMgr.getInstance().mCachedPregnantAsk;
    protected String mSource="PREGNANT";

    public AskNativeBaseFragment(){
    }

    public AskNativeBaseFragment(AskCache cache,String source){
        mCached = cache;
        mSource = source;
    }

    /**
     * Stores the hosting activity as mContext, which the refresh label, the dialog inflation and
     * the Activity cast in showLockUserConfirmDialog all rely on, then builds every view before
     * returning the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mMainView = inflater.inflate(R.layout.ask_fragment_normal, container, false);

        initViews();
        return mMainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the progress panel and ends any refresh animation; subclasses extend it to cancel
     * their requests, and onDestroyView calls it as the view goes away.
     */
    void stopRequest(){
        hideProgressBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopRequest();
        // Empties the list data and clears the flag; when the view is recreated, initViews builds
        // a fresh adapter and loadCached sets the flag again.
        mAdapter.clear();
        checkCachedData = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }

    private void initViews() {
        prgPanel = (LinearLayout)mMainView.findViewById(R.id.prgPanel);
        prgHint = (TextView)mMainView.findViewById(R.id.prgHint);
        prgBar = (ProgressBar)mMainView.findViewById(R.id.prgsbar);
        ask_btn = (TextView) mMainView.findViewById(R.id.ask_btn);
        ask_btn.setOnClickListener(mOnClickListener);

        mPullRefreshListView = (PullToRefreshListView) mMainView.findViewById(R.id.pull_refresh_list);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Skipped while cached data is still being read, so a network refresh does not
                // race the cache restore; the refresh indicator then stays until a later
                // hideProgressBar call ends it.
                if(!checkCachedData){
                    loadTop();
                }
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last item pages in more data, under the same cache guard as
                // pull-to-refresh.
                if(!checkCachedData){
                    loadMore();
                }
            }
        });

        listView = mPullRefreshListView.getRefreshableView();

        mAdapter = new AskModelAdapter();
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and the rest shift down by one to reach the adapter, so
                // tapping list position 3 opens adapter item 2.
                if(position>=1){
                    AskModel mModel = mAdapter.getItem(position - 1);
                    mModel.open();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PregnantApp.getAppInstance();
                // Only a logged-in admin gets the lock action; returning false for everyone else
                // leaves the long press unconsumed.
                if (!PregnantApp.getUser_2().isAdmin() || !PregnantApp.isLogined()) {
                    return false;
                }
                if(position >= 1) {
                    AskModel mModel = mAdapter.getItem(position - 1);
                    showLockUserConfirmDialog(mModel);
                    return true;
                }else{
                    return false;
                }
            }
        });

        // Order matters here. The button reads flags that must already be set through
        // setAskBtnEnable, and loadCached raises checkCachedData before any refresh can fire. The
        // progress panel then shows until showCache or a response hides it.
        initAskBtn();
        loadCached();

        showProgressBar();
    }

    private boolean hasAskBtn=false;
    private boolean canBeReplyed=true;
    private String btnTitle="";


    /**
     * Kept as a field so that both button listeners can dismiss the dialog that was last shown.
     */
    AlertDialog confirmLockUserDialog;
    private void showLockUserConfirmDialog(AskModel mModel) {
        View alertView = LayoutInflater.from(mContext).inflate(R.layout.normal_confirm_dialog, null);

        TextView mAlertTitle = (TextView) alertView.findViewById(R.id.title);
        mAlertTitle.setText(R.string.hint_lock_user);

        TextView mConfirmBtn = (TextView) alertView.findViewById(R.id.confirm_btn);
        // The model rides on the button's tag and is read back in the click handler.
        mConfirmBtn.setTag(mModel);

        TextView mCancelBtn = (TextView) alertView.findViewById(R.id.cancel_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskModel mModel = (AskModel) v.getTag();
                confirmLockUserDialog.dismiss();
                // The item leaves the list only when lock reports success against this fragment's
                // cache; on failure the dialog is still closed but the list is unchanged.
                if(mModel.lock(mCached)){
                    mAdapter.remove(mModel);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmLockUserDialog != null)
                    confirmLockUserDialog.dismiss();
            }
        });

        confirmLockUserDialog = new AlertDialog.Builder(mContext).create();
        confirmLockUserDialog.setView(alertView, 0, 0, 0, 0);
        confirmLockUserDialog.show();

        // The width is set after show() to 95 percent of the screen width, so a screen 1080 pixels
        // wide gives (int)(1080 * 0.95) = 1026.
        WindowManager.LayoutParams params = confirmLockUserDialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = (int) (dm.widthPixels * 0.95);
        confirmLockUserDialog.getWindow().setAttributes(params);
    }

    /**
     * Takes effect only if called before onCreateView, because initAskBtn reads these values once
     * while the view is built.
     */
    public void setAskBtnEnable(boolean has,String btnTitle){
        this.hasAskBtn = has;
        this.btnTitle = btnTitle;
    }

    public void setAskCanBeReplyed(boolean b){
        this.canBeReplyed = b;
    }

    /**
     * When enabled, shows the button with its title in fake bold; otherwise removes it from the
     * layout entirely.
     */
    private void initAskBtn(){
        if(hasAskBtn){
            ask_btn.setVisibility(View.VISIBLE);
            ask_btn.setText(btnTitle);
            ask_btn.getPaint().setFakeBoldText(true);
        }else{
            ask_btn.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ask_btn) {
                createAsk();
            }
        }
    };

    abstract void createAsk();

    protected void showProgressBar() {
        prgPanel.setVisibility(View.VISIBLE);
        prgBar.setVisibility(View.VISIBLE);
        prgHint.setText(getString(R.string.is_loading));
    }

    protected void hideProgressBar() {
        prgPanel.setVisibility(View.GONE);
        prgBar.setVisibility(View.GONE);
        // Also ends the pull-to-refresh animation, so every success or error path that calls this
        // resets the list header.
        mPullRefreshListView.onRefreshComplete();
    }


    /**
     * Keeps the panel visible with msg in place of the loading text but hides the spinner, which
     * shows a final status rather than ongoing work.
     */
    protected void stopProgressBarWithMsg(String msg) {
        prgPanel.setVisibility(View.VISIBLE);
        prgBar.setVisibility(View.GONE);
        prgHint.setText(msg);
    }

    /**
     * Loads in two steps: loadCache runs on a pool thread, then showCache runs on the main thread
     * via MainThreadPostUtils. Each step returns early if getObject() yields null, so a fragment
     * that is gone gets no callback.
     */
    void loadCached(){
        checkCachedData = true;
        ThreadPool.execute(new BaseWeakTask<AskNativeBaseFragment>(this) {
            @Override
            public void run() {
                AskNativeBaseFragment mFragment = getObject();
                if (mFragment == null)
                    return;
                mFragment.loadCache();
                MainThreadPostUtils.post(new BaseWeakTask<AskNativeBaseFragment>(mFragment){
                    @Override
                    public void run() {
                        AskNativeBaseFragment mFragment = getObject();
                        if (mFragment == null)
                            return;
                        mFragment.checkCachedData = false;
                        mFragment.showCache();
                    }
                });

            }
        });
    }
    /**
     * Both return a boolean, but the listeners in this class ignore it.
     */
    abstract boolean loadTop();
    abstract boolean loadMore();

    /**
     * loadCache runs off the main thread, while showCache runs on the main thread and is where the
     * adapter and views are updated.
     */
    abstract void loadCache();
    abstract void showCache();
}
