/*
 * Binds a phone number to the account named by the user_name and user_type launch extras. The user
 * enters an 11-digit number and requests an SMS code through RequestApi.sendCode, which disables
 * the send button and runs a 60-second countdown on it. The 6-digit code is then submitted through
 * RequestApi.doBindMobile while a waiting dialog is shown. A successful bind broadcasts
 * fortyweek.bind.result and finishes, and server error codes become toasts. A receiver, registered
 * in onCreate and unregistered in onDestroy, handles fortyweek.login.result by closing the dialog,
 * reporting to PregnantApp and leaving on success.
 */
package com.zenvomex.pregnant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.utils.MainThreadPostUtils;
import com.zenvomex.helper.LogHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.User;
import com.zenvomex.pregnant.rsp.BindRsp;
import com.zenvomex.pregnant.rsp.SendCodeRsp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class BindMobileActivity extends MyActivity {
    private static final String TAG = BindMobileActivity.class.getSimpleName();
    private static final String LAUNCH_ACTION = "com.zenvomex.pregnant.BindMobileActivity";
    ImageView backicon;
    TextView bind_btn;
    TextView sendCode_btn;
    EditText username;
    EditText password;
    Context mContext;
    private MyReceiver mListener = null;
    Dialog waitingDialog = null;

    String userName;
    String userType;

    /**
     * Starts the screen by action string. The two extras are read back in onCreate and passed
     * unchanged to doBindMobile. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static Intent createIntent(String name, String type){
        Intent chnIntent = new Intent(LAUNCH_ACTION);
        chnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        chnIntent.putExtra("user_name", name);
        chnIntent.putExtra("user_type", type);
        return chnIntent;
    }

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left:
                    handleBack();
                    break;
                case R.id.bind_mobile:
                    bindMobile();
                    break;
                case R.id.send_code:
                    sendCode();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Seconds left before the send button works again. enableResend puts it back to 60.
     */
    int count = 60; // 一分钟以后可以重新发送

    /**
     * sendCode posts this with no delay. With count 60 it shows the 60-second label, reposts
     * itself one second later, then drops count to 59, so the labels run from 60 down to 1. The
     * tick after that finds 0, restores the button through enableResend and stops reposting; the
     * return skips the decrement so the reset value 60 stays.
     */
    Runnable sendSmsTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (count < 1) {
                enableResend();
                return;
            } else {
                String tick = String.format("%d秒后重新发送", count);

                sendCode_btn.setText(tick);
                startResendTick(1000);
            }
            count--;
        }
    };

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Results with either of these two request codes go to the Tencent SDK together with
     * loginListener. Every result still reaches super.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "-->onActivityResult " + requestCode +" resultCode=" + resultCode);
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    IUiListener loginListener = new IUiListener() {

        @Override
        public void onError(UiError error) {

        }

        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWarning(int code) {

        }
    };

    private void doLoginQQ(){
        showWaitingDialog(getString(R.string.is_logging));
        PregnantApp.getAppInstance().loginQQ(this);
    }

    private void onGetLoginResult(boolean success){
        closeWaitingDialog();
        PregnantApp.getAppInstance().onLoginResult(success);
        if (success){
            handleBack();
        }
    }

    /**
     * If this activity is the root of its task, for example started with NEW_TASK from outside,
     * finishing alone would leave no screen of the app, so MainActivity is started first.
     */
    private void handleBack(){
        if (isTaskRoot()){
            startActivity(MainActivity.createIntent());
        }
        finish();
    }

    /**
     * Consuming the back key sends it down the same path as the top-left icon.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            handleBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bind_mobile);
        mContext = this;
        EventTrackAgent.onEvent(this, "hy_login");

        // The filter has two actions, but onReceive acts only on the login result. The null check
        // keeps one receiver instance, which onDestroy unregisters.
        IntentFilter filter = new IntentFilter("fortyweek.login.result");
        filter.addAction("fortyweek.qq.userinfo");
        if (mListener == null){
            mListener = new MyReceiver();
        }
        registerReceiver(mListener, filter);

        Intent intent = getIntent();
        userName = intent.getStringExtra("user_name");
        userType = intent.getStringExtra("user_type");

        backicon = (ImageView) findViewById(R.id.top_left);
        backicon.setOnClickListener(listener);

        TextView titleVew = (TextView) findViewById(R.id.top_title);
        titleVew.setText("绑定手机");

        bind_btn = (TextView) findViewById(R.id.bind_mobile);
        bind_btn.setOnClickListener(listener);

        sendCode_btn = (TextView) findViewById(R.id.send_code);
        sendCode_btn.setOnClickListener(listener);

        username = (EditText) findViewById(R.id.user_edit);
        // These filters only cap typing length. The exact lengths accepted are checked in sendCode
        // and bindMobile.
        username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(User.MAX_EMAIL_LEN) });

        password = (EditText) findViewById(R.id.password_edit);
        password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(User.MAX_PASSWORD_LEN) });
    }

    @Override
    protected void onDestroy() {
        if (mListener != null) {
            unregisterReceiver(mListener);
        }
        closeWaitingDialog();
        super.onDestroy();
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A result of 2 means success. Any other value, including the default 0 when the extra
            // is absent, is a failure. Reasons -1010 and -1009 get the expired-code and
            // invalid-code toasts; other reasons, or the -1 default, get the generic failure text.
            if (action != null && action.equalsIgnoreCase("fortyweek.login.result")) {
                int login_result = intent.getIntExtra("fortyweek.login_result", 0);
                if (login_result == 2) {
                    MainThreadPostUtils.toast(R.string.login_6mami_success);
                    onGetLoginResult(true);
                } else {
                    long error_num = intent.getLongExtra("login_error_reason", -1L);
                    if (error_num == -1010L) {
                        MainThreadPostUtils.toast("验证码已过期，登录失败！");
                    } else if (error_num == -1009L) {
                        MainThreadPostUtils.toast("验证码无效，登录失败！");
                    } else {
                        MainThreadPostUtils.toast(R.string.login_6mami_failed);
                    }
                    onGetLoginResult(false);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the button to idle: the counter goes back to 60, the click listener that sendCode
     * removed is reattached, and the label is restored.
     */
    private void enableResend() {
        count = 60;
        sendCode_btn.setOnClickListener(listener);
        sendCode_btn.setText("发送验证码");
    }

    private void startResendTick(int ms) {
        sendCode_btn.postDelayed(sendSmsTickRunnable, ms);
    }

    /**
     * Only the length is checked, so any 11 characters pass, digits or not. The listener is
     * removed before the request so taps during the countdown cannot request a second code. The
     * countdown starts right away, before the server answers.
     */
    private void sendCode(){
        String user = username.getText().toString();
        if (user.length() != 11){
            Toast.makeText(mContext, "手机号码长度不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        sendCode_btn.setOnClickListener(null);
        startResendTick(0);

        RequestApi.sendCode(mOnSendCodeCallback, user, "bind");
    }

    /**
     * Needs an 11-character number and a 6-character code. The dialog shown here is closed by
     * either OnBindCallback branch or by onDestroy.
     */
    private void bindMobile(){
        String user = username.getText().toString();
        String code = password.getText().toString();
        if (user.length() != 11){
            Toast.makeText(mContext, "手机号码长度不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (code.length() != 6){
            Toast.makeText(mContext, "验证码长度不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        showWaitingDialog("正在绑定...");
        RequestApi.doBindMobile(mOnBindCallback, user, code, userName, userType);
    }

    class OnSendCodeCallback extends OnResponseCallback<SendCodeRsp> {

        public OnSendCodeCallback(){
            super(new SendCodeRsp());
        }

        @Override
        public void OnSuccess(SendCodeRsp rsp) {
            LogHelper.LogD(TAG, "OnSendCodeCallback:OnSuccess");
            // A nonzero ret only shows a toast and leaves the countdown running; only OnError
            // resets the button.
            if (rsp.ret == 0){
                Toast.makeText(PregnantApp.getAppInstance(), "验证码已发送", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(PregnantApp.getAppInstance(), "验证码发送失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void OnError(BaseError error) {
            LogHelper.LogD(TAG, "OnSendCodeCallback:OnError");
            // The pending tick is removed before enableResend so a queued run cannot overwrite the
            // restored label and start counting again.
            sendCode_btn.removeCallbacks(sendSmsTickRunnable);
            enableResend();
            Toast.makeText(PregnantApp.getAppInstance(), "验证码发送失败，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }

    OnSendCodeCallback mOnSendCodeCallback = new OnSendCodeCallback();

    class OnBindCallback extends OnResponseCallback<BindRsp>{
        public OnBindCallback(){
            super(new BindRsp());
        }

        @Override
        public void OnSuccess(BindRsp rsp) {
            // ret 0 broadcasts fortyweek.bind.result and finishes. -38, -1009 and -1010 map to
            // already-bound, invalid-code and expired-code messages, and anything else to a
            // generic failure. The dialog is closed in every branch, and the screen stays open on
            // failure so the user can retry.
            if (rsp.ret == 0){
                Intent intent = new Intent("fortyweek.bind.result");
                Log.d("templog", "BROADCAST_BIND_RESULT");
                mContext.sendBroadcast(intent);
                finish();
            }else if (rsp.ret == -38L){
                Toast.makeText(PregnantApp.getAppInstance(), "该手机号已绑定其它账号", Toast.LENGTH_SHORT).show();
            }else if (rsp.ret == -1009L){
                Toast.makeText(PregnantApp.getAppInstance(), "验证码无效！", Toast.LENGTH_SHORT).show();
            }else if (rsp.ret == -1010L){
                Toast.makeText(PregnantApp.getAppInstance(), "验证码已过期！", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(PregnantApp.getAppInstance(), "绑定手机失败", Toast.LENGTH_SHORT).show();
            }
            closeWaitingDialog();
        }

        @Override
        public void OnError(BaseError error) {
            // A transport error is sent as login result 3. This activity's own receiver listens
            // for that action, so it treats it as a failure: generic toast plus
            // onGetLoginResult(false).
            Intent intent = new Intent("fortyweek.login.result");
            intent.putExtra("fortyweek.login_result", 3);
            mContext.sendBroadcast(intent);
            closeWaitingDialog();
        }
    }

    OnBindCallback mOnBindCallback = new OnBindCallback();

    /**
     * Inflates the hint layout into a dialog and keeps it in waitingDialog for closeWaitingDialog.
     * After show, the width is set to 90% of the display width, so a 1080 px wide screen gives 972
     * px.
     */
    private void showWaitingDialog(String info){
        View waitingView = getLayoutInflater().inflate(R.layout.ask_sending_dialog, null);
        TextView hintText = (TextView) waitingView.findViewById(R.id.prgHint);
        hintText.setText(info);

        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        waitingDialog = dialog;
        dialog.setView(waitingView,0,0,0,0);
        waitingDialog.show();

        WindowManager.LayoutParams params = waitingDialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = (int) (dm.widthPixels*0.9);
        waitingDialog.getWindow().setAttributes(params);
    }

    /**
     * onDestroy and both bind callbacks can call this. Setting the field to null makes any later
     * call do nothing.
     */
    private void closeWaitingDialog(){
        if (waitingDialog != null){
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

}
