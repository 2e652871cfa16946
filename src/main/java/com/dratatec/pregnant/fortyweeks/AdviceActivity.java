/*
 * Collects feedback text about the app or about an item named by the caller, and sends it to the
 * server in the background. initSettings reads type, title and uri from the launching intent into
 * a FeedbackRequest, and the submit listener adds the typed text, checks its length and starts the
 * send. The screen closes once a valid send has started, and the receipt toast comes later from
 * the background thread.
 */
package com.dratatec.pregnant.fortyweeks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import data.FeedbackRequest;

import ui.base.BaseSherlockActivity;

public class AdviceActivity extends BaseSherlockActivity {
    private final static String TAG = AdviceActivity.class.getSimpleName();

    private EditText contentInput;

    private Button submitButton;

    FeedbackRequest feedback;

    private int option = 0;

    // 监听提交按钮
    private View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {

                case R.id.submit:
                    boolean result = true;

                    feedback.setContent(contentInput.getText().toString());
                    // Content of four characters or fewer is rejected and the screen stays open;
                    // for example "abcd" (length 4) shows the too-short toast, while "abcde"
                    // (length 5) is sent.
                    if (feedback.getContent().length() <= 4) {
                        Toast.makeText(context, context.getString( R.string.error_feedback_content_too_short), Toast.LENGTH_SHORT).show();
                        result = false;
                    } else {

                        // This toast is shown before the send, so it means the submission was
                        // started, not accepted; a second toast confirms receipt only if
                        // sendFeedback returns true.
                        Toast.makeText(context, context.getString(R.string.success_feedback_submit), Toast.LENGTH_SHORT).show();
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                // 异步提交反馈到服务器
                                if (appState.sendFeedback(feedback)) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, context.getString(R.string.success_feedback_received),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                        result = true;
                    }

                    if (result) {
                        // The screen closes right after the thread starts, without waiting for the
                        // send.
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
    };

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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false; // 事件没处理
        int id;

        id = item.getItemId();
        if (item.getItemId() == 0) {
            // ignore
        } else if (id == android.R.id.home) {
            finish();
            ret = true; // 事件已消化
        }

        return ret;
    }

    @Override
    public final boolean initSettings(Bundle savedInstanceState) {
        setTheme(app.getThemeResId());

        if (!super.initSettings(savedInstanceState)) {
            return false;
        }

        setContentView(R.layout.advice);
        // 获取意图信息
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", -1);
        // A missing type extra yields the default -1, so an absent or negative type makes setup
        // fail.
        if (type < 0) {
            return false;
        }

        option = intent.getIntExtra("option",0 );

        String time = "";
        String uri = "";
        // Type 0 builds the title from the feedback_software_title string and the version name and
        // keeps an empty uri; any other type takes title and uri from the extras, with missing
        // values turned into empty strings.
        if (type == 0) {
            time = getString(R.string.feedback_software_title,app.getVersionName());
        }else {
            time = intent.getStringExtra("title");
            uri = intent.getStringExtra("uri");
            if(time == null)time = "";
            if(uri == null)uri = "";
        }

        feedback = new FeedbackRequest(type,time,uri);

        contentInput = (EditText)findViewById(R.id.content);

        submitButton = (Button)findViewById(R.id.submit);
        submitButton.setOnClickListener(submitListener);

        setHeaderTitle(context.getString(R.string.omenu_feedback));


        return true;
    }
}
