/*
 * Builds one notice row from the noticeitem layout and routes taps on it. bind() shows the
 * notice's icon and title, falling back to a default icon and an empty title. It also tags the row
 * panel with the Notice, so the click listener can read the notice back and choose between the
 * mobile login screen and the app's notice handler.
 */
package com.zenvomex.pregnant.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.pregnant.fortyweeks.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvomex.base.utils.ViewUtils;
import com.zenvomex.pregnant.LoginMobileActivity;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.data.Notice;

public class NoticeViewHolder {

    private TextView notice_summary;
    View container;
    /**
     * The row's own context, passed to handNoticeItem when a notice with a URL is tapped.
     */
    Context mContext = null;
    private ImageView notice_picture;
    LinearLayout noticePanel;

    public NoticeViewHolder(ViewGroup pv){
        container = ViewUtils.newInstance(pv, R.layout.noticeitem);
        mContext = pv.getContext();
        notice_picture = (ImageView)container.findViewById(R.id.notice_picture);
        notice_summary = (TextView)container.findViewById(R.id.notice_summary);
        noticePanel  = (LinearLayout)container.findViewById(R.id.noticeitem);        
    }


    public void bind(Notice notice){
        
        // The menu ad icon serves as placeholder and failure image; bitmaps are cached in memory
        // and on disk as RGB_565.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_menu_ad)
        .showImageOnFail(R.drawable.icon_menu_ad)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        // A null or empty icon URL sets the default drawable directly, so the row does not keep an
        // earlier notice's image.
        if(notice.getIcon() != null && notice.getIcon().length() > 0){
            ImageLoader.getInstance().displayImage(notice.getIcon(), notice_picture, options);
        }else{
            notice_picture.setImageResource(R.drawable.icon_menu_ad);
        }
        // A null or empty title clears the text.
        if(notice.getTitle() != null && notice.getTitle().length() > 0){
            notice_summary.setText(notice.getTitle());
        }else{
            notice_summary.setText("");
        }
        
        // The listener reads the Notice back from this tag when the panel is tapped.
        noticePanel.setOnClickListener(mListener);
        noticePanel.setTag(notice);
    }
    
    
    /**
     * The type check runs before the URL check, so a type 10 notice goes to login even if it has a
     * URL. A notice that is neither type 10 nor has a URL does nothing when tapped.
     */
    private View.OnClickListener mListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.noticeitem:
                    Notice tModel = (Notice)v.getTag();
                    // type 10 notices lead to the mobile login screen
                    if(tModel.getType() == 10L){
                        // Starts the login screen from the application-level context
                        // PregnantApp.mContext, not the row's context.
                        PregnantApp.mContext.startActivity(LoginMobileActivity.createIntent());
                    }else if(tModel.getUrl() != null && tModel.getUrl().length() > 0){
                        // Notices with a non-empty URL are passed to the application's handler
                        // with the row's context.
                        PregnantApp.getAppInstance().handNoticeItem(mContext, tModel);
                    }
                    break;
            }
        }
    };
        
    public View getView(){
        return container;
    }
}
