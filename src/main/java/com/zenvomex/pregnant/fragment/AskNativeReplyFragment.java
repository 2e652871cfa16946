/*
 * Shows the user's reply timeline in a pull-to-refresh list. The list is first filled from the
 * reply cache, which is read on a worker thread. After that, pulling down fetches replies at the
 * top and reaching the last row fetches more at the bottom. top_time and bottom_time are the marks
 * sent with those two requests. Only one of the two requests runs at a time, and a request counts
 * as pending while its callback field is non-null; checkCachedData holds both back until the cache
 * read finishes. Each row has a delete button that asks the server to delete the reply, then drops
 * it from the cache and the list.
 */
package com.zenvomex.pregnant.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.base.task.BaseWeakTask;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.app.ThreadPool;
import com.zenvomex.pregnant.cache.ReplyCache;
import com.zenvomex.pregnant.data.Reply;
import com.zenvomex.pregnant.rsp.ReplyUTimeLineRsp;
import com.zenvomex.pregnant.ui.MyDialog;
import com.zenvomex.pregnant.ui.MyFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AskNativeReplyFragment extends MyFragment{
	private final static String TAG = AskNativeReplyFragment.class.getSimpleName();
	public static MyFragment instance = null;
    private ProgressBar   prgBar;
    private TextView      prgHint;
    private LinearLayout  prgPanel;
    private PullToRefreshListView mPullRefreshListView;
    private ListView      mListView;
    private ReplyListAdapter mAdapter;

    private Context mContext = null;
    private View mMainView = null;
    private OnReplyTopResponseCallback  mOnReplyTopResponseCallback;
    private OnReplyMoreResponseCallback mOnReplyMoreResponseCallback;

    /**
     * Backing list of ReplyListAdapter: top responses insert their models at index 0 and more
     * responses append theirs, so every change here must be followed by notifyDataSetChanged.
     */
    private List<ReplyModel> mReplyModels = new ArrayList<ReplyModel>();
    /**
     * Reply cache taken from CacheMgr when the fragment is built; loadCached reads it on a
     * ThreadPool thread.
     */
    private ReplyCache mCached = CacheMgr.getReplyCache();

    /**
     * Mark sent with each top request; 0 means nothing is loaded yet, and a top response only ever
     * raises it.
     */
    private long top_time;
    /**
     * Mark sent with each more request; it is set by the first top response and then by more
     * responses that carry a positive bottom time.
     */
    private long bottom_time;
    /**
     * True from the start of loadCached until its main-thread step runs; while true, pulls and
     * last-row events start no request.
     */
    private boolean checkCachedData;
    /**
     * Cache read result handed from the worker thread to the main-thread step of loadCached, which
     * sets it back to null once used.
     */
    ReplyCache.ReplyCacheInfo cachedinfo;

    /**
     * Returns instance when it is set; otherwise builds and returns a new fragment on each call.
     */
    public static MyFragment getInstance(){
        if (instance==null)
            return new AskNativeReplyFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.reply_fragment_normal, container, false);
        mContext = getActivity();
        // Reset here, but initViews ends with loadCached, which sets it true again until the cache
        // result arrives.
        checkCachedData = false;
        initViews();
        return mMainView;
    }

    private void initViews(){
        prgPanel = (LinearLayout) mMainView.findViewById(R.id.prgPanel);
        prgHint = (TextView ) mMainView.findViewById(R.id.prgHint);
        prgBar = (ProgressBar) mMainView.findViewById(R.id.prgsbar);
        mPullRefreshListView = (PullToRefreshListView) mMainView.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!checkCachedData){
                    loadTop();
                }
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
            @Override
            public void onLastItemVisible() {
                if (!checkCachedData){
                    loadMore();
                }
            }
        });
        // The inner ListView of the pull-to-refresh widget; its position 0 is taken by the refresh
        // header.
        mListView = mPullRefreshListView.getRefreshableView();
        mAdapter = new ReplyListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position 0 is the pull-to-refresh header
                if (position>=1){
                    ((ReplyModel) mAdapter.getItem(position-1)).open(mContext);
                }
            }
        });
        // Runs last so the listeners and adapter exist before the cached rows are posted back.
        loadCached();
    }

    @Override
    public void onDestroyView() {
        LogHelper.LogE(TAG, "onDestroyView:");
        // Cancels pending requests before the view goes away, so no late response updates the list
        // or progress panel of a destroyed view.
        stopRequest();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        LogHelper.LogE(TAG, "onAttach:");
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        LogHelper.LogE(TAG, "onDetach:");
        super.onDetach();
    }

    @Override
    public void onPause() {
        LogHelper.LogE(TAG, "onPause:");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogHelper.LogE(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        LogHelper.LogE(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        LogHelper.LogE(TAG, "onStop");
        super.onStop();
    }

    /**
     * Cancels whichever request is pending and nulls its callback, then clears the list, both
     * marks, the cache flag and the cache result, so the next load starts from zero.
     */
    void stopRequest(){
        LogHelper.LogE(TAG, "stopRequest:");
        if (mOnReplyMoreResponseCallback!=null){
            RequestApi.cancel(mOnReplyMoreResponseCallback);
            mOnReplyMoreResponseCallback = null;
        }
        if (mOnReplyTopResponseCallback!=null){
            RequestApi.cancel(mOnReplyTopResponseCallback);
            mOnReplyTopResponseCallback = null;
        }
        top_time = 0;
        bottom_time = 0;
        mReplyModels.clear();
        checkCachedData = false;
        cachedinfo = null;
    }

    /**
     * Returns at once while a more request is pending; a repeated pull while a top request is
     * pending starts nothing new.
     */
    protected void loadTop(){
        if (mOnReplyMoreResponseCallback!=null)
            return;
        if (mOnReplyTopResponseCallback==null){
            mOnReplyTopResponseCallback = new OnReplyTopResponseCallback();
            RequestApi.getReplyUTimeLineTop(mOnReplyTopResponseCallback, top_time);
            showProgressBar();
        }
        LogHelper.LogE(TAG, "loadTop:");
    }

    /**
     * Mirror of loadTop: blocked by a pending top request, and starts at most one more request,
     * passing bottom_time.
     */
    protected void loadMore(){
        if (mOnReplyTopResponseCallback!=null)
            return;
        if (mOnReplyMoreResponseCallback==null){
            mOnReplyMoreResponseCallback = new OnReplyMoreResponseCallback();
            RequestApi.getReplyUTimeLineMore(mOnReplyMoreResponseCallback, bottom_time);
            showProgressBar();
        }
    }

    private void showProgressBar(){
        prgPanel.setVisibility(View.VISIBLE);
        prgBar.setVisibility(View.VISIBLE);
        prgHint.setText(getString(R.string.is_loading));
    }

    /**
     * Hides the panel and ends the pull-to-refresh animation; each response and the cached-data
     * path call it.
     */
    private void hidePregoressBar(){
        prgPanel.setVisibility(View.GONE);
        mPullRefreshListView.onRefreshComplete();
    }

    /**
     * Called after every response: if the list is still empty, both marks go back to 0. For
     * example, a top response with no models and top time 500 leaves top_time at 0, so the next
     * pull starts over.
     */
    private void checkValid(){
        if (mAdapter.getCount()==0){
            top_time = 0;
            bottom_time = 0;
        }
    }

    /**
     * Handles a top response: on ret 0 it puts the new models at the head of the list. top_time
     * only rises (100 stays 100 when the response says 90), and bottom_time is taken only while it
     * is still 0.
     */
    private class OnReplyTopResponseCallback extends OnResponseCallback<ReplyUTimeLineRsp>{
        public OnReplyTopResponseCallback(){
            super(new ReplyUTimeLineRsp());
        }
        @Override
        public void OnSuccess(ReplyUTimeLineRsp rsp) {
            if (rsp.getRet() == 0){
                mReplyModels.addAll(0, rsp.getModels());
                if (top_time < rsp.getTopTime())
                    top_time = rsp.getTopTime();
                if (bottom_time==0)
                    bottom_time = rsp.getBottomTime();
                mAdapter.notifyDataSetChanged();
            }
            // Cleared on success and on error alike so loadTop and loadMore can start again.
            mOnReplyTopResponseCallback=null;
            hidePregoressBar();
            checkValid();
        }

        @Override
        public void OnError(BaseError e) {
            mOnReplyTopResponseCallback=null;
            hidePregoressBar();
            checkValid();
        }
    }

    /**
     * Handles a more response; a bottom time of 0 leaves bottom_time as it was, so an empty page
     * does not reset the paging point.
     */
    private class OnReplyMoreResponseCallback extends OnResponseCallback<ReplyUTimeLineRsp>{
        public OnReplyMoreResponseCallback(){
            super(new ReplyUTimeLineRsp());
        }
        @Override
        public void OnSuccess(ReplyUTimeLineRsp rsp) {
            if (rsp.getRet() == 0){
                // Older replies go at the end, and bottom_time moves to the oldest one.
                mReplyModels.addAll(rsp.getModels());
                if (rsp.getBottomTime() > 0)
                    bottom_time = rsp.getBottomTime();
                mAdapter.notifyDataSetChanged();
            }
            mOnReplyMoreResponseCallback=null;
            hidePregoressBar();
            checkValid();
        }

        @Override
        public void OnError(BaseError e) {
            // Cleared here as well, otherwise loadTop would stay blocked for good after a failed
            // more request.
            mOnReplyMoreResponseCallback=null;
            hidePregoressBar();
            checkValid();
        }
    }

    /**
     * Shows a wait dialog and starts the delete request for the row's reply, using its source and
     * id; cancelling the dialog cancels the request. Always returns 1.
     */
    public int deleteAnswer(ReplyModel model){
    	Reply data=(Reply)model.getData();
    	final Dialog d = MyDialog.showDialogNoTitle(mContext, R.string.loading_waiting);
    	final OnDeleteResponseCallback cb = new OnDeleteResponseCallback(d,model,this);
    	d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				RequestApi.cancel(cb);
			}
		});
    	RequestApi.answerDelete(cb, data.getSource(), data.getId());
    	return 1;
    }
    
    /**
     * Response callback for deleting a reply; removes it from the cache and the list.
     */
    private class OnDeleteResponseCallback extends OnResponseCallback<RetRsp>{
    	Dialog dialog;
    	ReplyModel reply;
    	/**
    	 * Held weakly so a pending delete does not keep a closed fragment alive; if the fragment
    	 * is gone, only the cache is updated.
    	 */
    	WeakReference<AskNativeReplyFragment>frag;
    	public OnDeleteResponseCallback(Dialog d,ReplyModel r,
    			AskNativeReplyFragment f){
    		super(new RetRsp());
    		dialog = d;
    		reply = r;
    		frag=new WeakReference<AskNativeReplyFragment>(f);
    	}

		@Override
		public void OnSuccess(RetRsp response) {
			AskNativeReplyFragment af;
			// ret 0 means the server accepted the delete, so the reply leaves the shared cache
			// even when the fragment no longer exists.
			if (response.ret == 0L) {		
				final ReplyCache c = CacheMgr.getReplyCache();
                c.remove((Reply)reply.getData());
			}
			af=frag.get();
			// The list and adapter are touched only while the fragment still exists and the delete
			// succeeded.
			if(af!=null && response.ret == 0L){
				af.mReplyModels.remove(reply);
    			af.mAdapter.notifyDataSetChanged();	
    			final ReplyCache c = CacheMgr.getReplyCache();
                if (c!=null) c.remove((Reply)reply.getData());
                MainThreadPostUtils.toast(R.string.ask_delete);
			}
			// Dismissed in every outcome so the wait dialog never stays on screen.
			dialog.dismiss();
		}

		@Override
		public void OnError(BaseError error) {
			dialog.dismiss();
		}
    	
    }
    
    

    /**
     * Reads mReplyModels directly; the item id is just the position.
     */
    private class ReplyListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mReplyModels.size();
        }

        @Override
        public Object getItem(int position) {
            return mReplyModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ReplyModel model = mReplyModels.get(position);
        	ViewHolder holder;
        	// A row view is inflated and its child views looked up only once; reused rows get
        	// their ViewHolder back from the tag.
        	if(convertView==null){
        		LayoutInflater li=(LayoutInflater)((Activity)mContext).getLayoutInflater();
        		convertView=li.inflate(R.layout.replyitem, null);
        		holder=new ViewHolder();
        		holder.tip=(TextView)convertView.
        				findViewById(R.id.reply_tip);
        		holder.content=(TextView)convertView.
        				findViewById(R.id.reply_content);
        		holder.time=(TextView)convertView.
    					findViewById(R.id.replytime);
        		holder.delete_btn=(TextView)convertView.
    					findViewById(R.id.delete_btn);
        		convertView.setTag(holder);
        	}else{
        		holder = (ViewHolder)convertView.getTag();
        	}

            // Only rows whose data is a Reply are filled; any other row view is returned as it
            // came.
            if (model.getData() instanceof Reply){
                Reply data = (Reply)model.getData();
                String nickName = data.getNickName();
                // An empty nickname is replaced with the default_nickname string before it goes
                // into the tip text.
                if (nickName.length() == 0){
                    nickName = getString(R.string.default_nickname);
                }
                // Replies of type ME_TO_OTHERS use tip style 1 in green; every other type uses
                // style 2 in the grade-star colour.
                if (data.getType() == Reply.ME_TO_OTHERS){
                	holder.tip.setText(
                			getString(R.string.reply_tip_style1,nickName));
                    holder.tip.setTextColor(
                    		getResources().getColor(R.color.chart_green));
                }
                else{
                	holder.tip.setText(
            				getString(R.string.reply_tip_style2, nickName));
                    holder.tip.setTextColor(
                    		getResources().getColor(R.color.grade_star_color));
                }
                if (data.getContent() != null){
                    holder.content.setText(data.getContent());
                } else {
                    holder.content.setText("");
                }

                // Date and time are both formatted from the same timestamp and joined with a
                // space.
                holder.time.setText(
                		DateTimeHelper.formatDateYYYY_MM_dd(
                		data.getTime())+" "+DateTimeHelper.formatTimeHHmmss(
                		data.getTime()));
                // Every row in the holder shares one listener; the model stored in the button's
                // tag tells the click which reply to delete.
                holder.delete_btn.setOnClickListener(holder.listener);
                holder.delete_btn.setTag(model);
            }
            return convertView;
        }
    }

    /**
     * Caches the four text views of a row, plus one click listener created per holder.
     */
    class ViewHolder{		//a software optimization holder
		TextView tip;
		TextView content;
		TextView delete_btn;
		TextView time;
		private View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only on the delete button, and only for Reply data, before calling
				// deleteAnswer.
				if (v.getId() == R.id.delete_btn) {
					ReplyModel m=(ReplyModel)v.getTag();
					
					if(m.getData() instanceof Reply){	
							deleteAnswer(m);
						}
				}
			}
		};
    }

    /**
     * Load the cached data for this fragment
     */
    void loadCached(){
        // Set before the worker starts so that no refresh or load-more request runs while the
        // cache is being read.
        checkCachedData = true;
        // The task holds the fragment weakly; a null getObject means the fragment is gone, and the
        // work stops there.
        ThreadPool.execute(new BaseWeakTask(this){
            @Override
            public void run() {
                final AskNativeReplyFragment object = (AskNativeReplyFragment)getObject();
                if (object==null){
                    return;
                }
                // Runs off the main thread; the result goes into a field and the list is changed
                // only in the task posted to the main thread.
                object.cachedinfo = mCached.loadCached();
                MainThreadPostUtils.post(new BaseWeakTask(object){
                    @Override
                    public void run() {
                        AskNativeReplyFragment object = (AskNativeReplyFragment)getObject();
                        if (object==null){
                            return;
                        }
                        // With nothing cached, the list and marks are reset and the flag is
                        // cleared, then loadTop fetches the first page from the server.
                        if (object.cachedinfo==null){
                            object.bottom_time = 0;
                            object.top_time = 0;
                            object.checkCachedData = false;
                            object.mReplyModels.clear();
                            object.mAdapter.notifyDataSetChanged();
                            object.loadTop();
                        }
                        else{
                            // With cached data, the list and both marks are replaced by the cached
                            // values, the progress panel is hidden and the refresh is ended.
                            object.mReplyModels.clear();
                            object.bottom_time = cachedinfo.getBottomTime();
                            object.top_time    = cachedinfo.getTopTime();
                            object.mReplyModels.addAll(cachedinfo.getModels());
                            object.mAdapter.notifyDataSetChanged();
                            object.hidePregoressBar();
                            object.checkCachedData = false;
                            object.cachedinfo = null;
                        }
                    }
                });
            }
        });
    }


}
