/*
 * Builds and fills one list row for a question post, using the askitem layout, and handles the
 * row's actions. The constructor caches the child views once. bind() then fills them from an
 * AskModel whose data is an Ask, and tags the clickable views with the model or the Ask. A single
 * click listener reads those tags back by view id, so bind must run before any click. Complaint
 * and delete both open a confirmation dialog. Confirming it sends either a delete or a complaint
 * request and drops the model from the adapter right away. The response callbacks then evict the
 * Ask from CacheMgr and show a toast.
 */
package com.zenvomex.pregnant.viewholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.base.utils.ViewUtils;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.AnswerNativeMainActivity;
import com.zenvomex.pregnant.adapter.base.BaseAdapter;
import com.zenvomex.pregnant.app.CacheMgr;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.fragment.AskModel;

public class AskViewHolder {
    
    
    public View container;
    ImageView user_profile;
    TextView nick_name;
    TextView content;
    BaseAdapter adapter;
    
    LinearLayout complaint;
    LinearLayout delete;
    LinearLayout reply;
    TextView reply_count;
    ImageView hasPic;
    
    TextView weeks;
    TextView date;
    
    
    /**
     * Taken from the parent's context and used for strings, toasts and the dialog;
     * showConfirmDialog casts it to Activity, so the parent must belong to an Activity.
     */
    private Context mContext;
    
    /**
     * Inflates the row and looks up every child once, so a recycled row only needs bind() again.
     */
    public AskViewHolder(ViewGroup pv){
        container = ViewUtils.newInstance(pv, R.layout.askitem);
        mContext = pv.getContext();
       
       nick_name = (TextView)container.findViewById(R.id.ask_nickname);
       user_profile = (ImageView)container.findViewById(R.id.user_profile);
       content = (TextView)container.findViewById(R.id.content);
       complaint = (LinearLayout)container.findViewById(R.id.ask_item_complaint);
       delete = (LinearLayout)container.findViewById(R.id.ask_item_delete);
       reply = (LinearLayout)container.findViewById(R.id.ask_item_reply);
       weeks = (TextView)container.findViewById(R.id.weeks);
       date = (TextView)container.findViewById(R.id.date);
       reply_count = (TextView)container.findViewById(R.id.ask_item_messages);
       hasPic = (ImageView)container.findViewById(R.id.hasPic);
    }
    
    public void bind(AskModel model, BaseAdapter adapter){
        // The model's data must be an Ask, or this cast throws ClassCastException.
        Ask ask = (Ask)model.getData();
        this.adapter = adapter;
        content.setText(ask.getContent());
        User u = ask.getUser();
        // For the current user's own posts, the name, week text and avatar below are read from
        // PregnantApp.getUser_2() instead of the user attached to the Ask.
        if(PregnantApp.getAppInstance().isMe(u)){
            u = PregnantApp.getUser_2();
        }
        // An empty nickname falls back to the default_nickname string.
        if(u.getNickName().length() > 0){
            nick_name.setText(u.getNickName());
        }else{
            nick_name.setText(mContext.getString(R.string.default_nickname));
        }
        // Complaint and delete carry the whole AskModel, because confirming needs it to remove the
        // row from the adapter; reply_count and reply carry only the Ask.
        complaint.setOnClickListener(this.listener);
        complaint.setTag(model);
        
        delete.setOnClickListener(this.listener);
        delete.setTag(model);
        
        // Shows the count in brackets, for example 3 replies becomes "(3)".
        reply_count.setText("("+ask.getReplyCount() + ")");
        reply_count.setTag(ask);
        reply_count.setOnClickListener(this.listener);
        reply.setOnClickListener(this.listener);

        if(ask.getPicList().size() > 0){
            hasPic.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
            // with or without pictures.
            hasPic.setVisibility(View.INVISIBLE);
        }
        
        String weekStr = null;
        // status 2: the user already has a baby, show its age instead of pregnancy weeks
        if(u.getStatus() == 2){
            if(u.getBabyWeekHolder() != null && u.getBabyWeekHolder().hasValidBirthday()){
                weekStr = u.getBabyWeekHolder().getBabyAge().getBabyAgeStr();
            }else{
                weekStr = mContext.getString(R.string.not_set_babybirthday);
            }
            weeks.setText(weekStr);            
        }else{
            // Pregnancy weeks are shown only when the pregnant day count is positive, as the
            // pregnant_weeks_prestr text followed by getShowWeekIndex(); otherwise the
            // not_set_expected text is shown.
            if(u.getUserDataHelper() != null && u.getUserDataHelper().getPregnantedDays() > 0){
                weekStr = mContext.getString(R.string.pragnant_weeks_prestr) + u.getUserDataHelper().getShowWeekIndex();
                weeks.setText(weekStr);            
            }else{
                weekStr = mContext.getString(R.string.not_set_expected);
                weeks.setText(weekStr);
            }
        }
        
        u.showHead(this.user_profile);
        
        // Runs on u after the swap above, so the user's own posts show delete and hide complaint,
        // and everyone else's posts show complaint.
        if(PregnantApp.getAppInstance().isMe(u)){
            complaint.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
        }else{
            complaint.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        }
        // Formats the post time as a date, a space, then hours and minutes.
        date.setText(DateTimeHelper.formatDateYYYY_MM_dd(ask.getTime()) + " " + DateTimeHelper.formatTimeHHMM(ask.getTime()));
        reply.setTag(ask);
    }
    
    
    /**
     * Shared by all four clickable views in the row; each case reads the tag that bind() set on
     * that view.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.ask_item_complaint:
                    AskModel am = (AskModel)v.getTag();
                    if(am != null){
                        // For an admin the complaint button shows delete wording, and the confirm
                        // handler then deletes instead of reporting.
                        if(!PregnantApp.getUser_2().isAdmin())
                            showConfirmDialog(am, mContext.getString(R.string.confirm_to_complaint));
                        else
                            showConfirmDialog(am, mContext.getString(R.string.confirm_to_delete));
                    }
                    break;
                case R.id.ask_item_delete:
                    AskModel cm = (AskModel)v.getTag();
                    if(cm != null){
                        showConfirmDialog(cm, mContext.getString(R.string.confirm_to_delete));
                    }
                    break;
                case R.id.ask_item_messages:
                    // Opens the answer screen for the tagged Ask through the application instance
                    // instead of the row's context.
                    Intent i = AnswerNativeMainActivity.createIntent((Ask)v.getTag());
                    PregnantApp.getAppInstance().startActivity(i);
                    break;
                case R.id.ask_item_reply:
                    Ask ask2 = (Ask)v.getTag();
                    if(ask2 != null){
                        ask2.reply(mContext);
                    }
                    break;
                    
            }
        }
    };
    /**
     * Static, so all holders share it and it holds only the most recently shown dialog; the
     * confirm and cancel handlers dismiss whatever it holds.
     */
    static Dialog confirmDialog;
    
    /**
     * Shows a confirmation dialog titled with tip; the confirm button decides at click time
     * whether to delete or report.
     */
    private void showConfirmDialog(final AskModel cm, String tip){
        LayoutInflater inflater = (LayoutInflater) ((Activity)mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.normal_confirm_dialog, null);
        TextView tv = (TextView)view.findViewById(R.id.title);
        tv.setText(tip);
        TextView confirmBtn = (TextView)view.findViewById(R.id.confirm_btn);
        // The model travels on the confirm button's tag and is read back in its click handler.
        confirmBtn.setTag(cm);
        TextView cancelBtn = (TextView)view.findViewById(R.id.cancel_btn);
        
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AskModel cModel = (AskModel)v.getTag();
                Ask ask = (Ask)cModel.getData();
                // Checked in this order: an admin always deletes; the post's owner deletes; anyone
                // else files a complaint.
                if(PregnantApp.getUser_2().isAdmin()){
                    remove(ask);
                }else if(PregnantApp.getAppInstance().isMe(ask.getUser())){
                    remove(ask);
                }else{
                    complaint(ask);
                }
                // The row leaves the list at once, before the server responds, whether the request
                // later succeeds or fails.
                if(adapter != null){
                    adapter.remove(cModel);
                    adapter.notifyDataSetChanged();
                }
                if(confirmDialog != null){
                    confirmDialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(confirmDialog != null)
                {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            }
        });
        // The custom view gets zero padding. Its width is set only after show(), to 95% of the
        // screen width, so 1080 px gives 1026 px.
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        AskViewHolder.confirmDialog = dialog;
        dialog.setView(view,0, 0, 0, 0);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width= (int)(dm.widthPixels * 0.95);
        dialog.getWindow().setAttributes(params);
    }
    
    
    
    
    public View getView(){
        return container;
    }
    
    /**
     * Keeps the Ask so a successful delete (ret 0) can evict it from CacheMgr. A nonzero ret shows
     * nothing, while a transport error shows delete_error.
     */
    class OnRemoveCallback extends OnResponseCallback<RetRsp>{


        Ask ask;
        public OnRemoveCallback(Ask ask) {
            super(new RetRsp());
            this.ask = ask;
        }

        @Override
        public void OnSuccess(RetRsp rst) {
            if(rst.ret == 0){
                CacheMgr.remove(ask);
                Toast.makeText(mContext, mContext.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void OnError(BaseError error) {
            Toast.makeText(mContext, mContext.getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
        }
        
    }
    
    /**
     * The server identifies the post by its source and id.
     */
    public void remove(Ask ask){
        RequestApi.askDelete(new OnRemoveCallback(ask), ask.getSource(), ask.getId());
    }
    
    /**
     * On success (ret 0) it evicts the Ask from the cache and shows the complaint hint; errors are
     * ignored without a message.
     */
    class OnCompliantCallback extends OnResponseCallback<RetRsp>{
        Ask ask;
        public OnCompliantCallback(Ask ask) {
            super(new RetRsp());
            this.ask = ask;
        }

        @Override
        public void OnSuccess(RetRsp rst) {
            if(rst.ret == 0){
                CacheMgr.remove(ask);                
                Toast.makeText(mContext, mContext.getString(R.string.answer_compliant_hint), Toast.LENGTH_SHORT).show();
            }
        }
        
        @Override
        public void OnError(BaseError error) {
        }
    }
    
    public void complaint(Ask ask){
        // No request is sent when the complaint cache already returns true for this source and id.
        if(!CacheMgr.getAskComplaintCache().get(ask.getSource(), ask.getId())){
            RequestApi.askCompliant(new OnCompliantCallback(ask), ask.getSource(), ask.getId());
        }
    }    
}
