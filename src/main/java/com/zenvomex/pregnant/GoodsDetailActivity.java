/*
 * Shows a goods page taken from a URL extra, inside a title bar with back and share buttons.
 * onCreate reads the URL; when it is missing or empty the layout stays up with no title setup and
 * no fragment. Otherwise initTitle wires the buttons and initViews places a MainBuyFragment built
 * from the URL into the fragment container. The share button sends the buy title, the same URL and
 * a summary through shareBottomTwo, inherited from ShareBoardActivity.
 */
package com.zenvomex.pregnant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.share.ShareBoardActivity;

public class GoodsDetailActivity extends ShareBoardActivity {
    private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.goodsdetail";
    private static final String GOODS_URL = "goodsurl";

    private static final String TAG = GoodsDetailActivity.class.getSimpleName();
    private Context mContext;

    /**
     * Replaced in onCreate by the extra; both the fragment and the share action read it
     * afterwards.
     */
    private String goods_url = "";

    public static Intent createIntent(String url) {
        Intent intent = new Intent(LAUNCH_ACTION);
        intent.putExtra(GOODS_URL, url);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.LogD(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        mContext = this;
        EventTrackAgent.onEvent(this, "goods_detail");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.goods_detail);

        Intent intent = getIntent();
        goods_url = intent.getStringExtra(GOODS_URL);
        // Null covers a missing extra and length 0 covers an empty one; either way onCreate stops
        // before initTitle and initViews run.
        if (goods_url == null || goods_url.length() == 0) {
            return;
        }

        initTitle();
        initViews();
    }
    
    /**
     * Handles the two title-bar images: top_left closes the screen and top_right opens sharing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_left:
                finish();
                break;
            case R.id.top_right:
                openShare();
                break;
            }
        }
        
    };
    
    private void initTitle() {
        TextView textView = (TextView)findViewById(R.id.top_title);
        textView.setText(getString(R.string.goods_detail));
        
        ImageView imageView = (ImageView)findViewById(R.id.top_left);
        imageView.setImageResource(R.drawable.icon_back);
        imageView.setOnClickListener(mOnClickListener);
        
        imageView = (ImageView)findViewById(R.id.top_right);
        imageView.setImageResource(R.drawable.icon_share_white);
        imageView.setOnClickListener(mOnClickListener);
    }

    private void initViews() {
        // replace clears whatever is in fragment_layout, so the container holds only this tagged
        // fragment; commit schedules the change instead of applying it immediately.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new MainBuyFragment(goods_url);
        ft.replace(R.id.fragment_layout, fragment, "mainfragment");

        ft.commit();
    }

    /**
     * Shares the current goods_url with fixed title and summary strings.
     */
    private void openShare() {
        shareBottomTwo(getString(R.string.buy_title), goods_url, getString(R.string.buy_share_summary));
    }
}
