/*
 * Builds and shows a modal privacy consent dialog whose text links to the privacy policy and user
 * agreement pages. Accepting stores "1" under uminit in the app preferences, reports consent to
 * the Umeng SDK and calls the callback. Declining stores "0", reports refusal and kills the
 * process. The dialog cannot be cancelled, so one of the two buttons is the only way out. All of
 * this work happens in the constructor.
 */
package com.zenvomex.pregnant.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.SplashActivity;
import com.zenvomex.pregnant.TaobaoWebViewerActivity;
import com.zenvomex.pregnant.app.Constant;
import com.zenvomex.pregnant.app.PregnantApp;
import com.umeng.commonsdk.UMConfigure;

public final class PrivacyDialog {
	
	public PrivacyDialog(final Context context, final PrivacyDialogCallback privacyDialogCallback){
        final Dialog dialog = new Dialog(context,R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View loginView = inflater.inflate(R.layout.diaologlayout, null);
        TextView callphone=(TextView)loginView.findViewById(R.id.succsebtn);
        TextView caclebt=(TextView)loginView.findViewById(R.id.caclebtn);
        TextView textlike=(TextView)loginView.findViewById(R.id.textlike);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("保护用户个人信息是一项基本原则，我们将会采取合理的措施保护用户的个人信息。除法律法规规定的情形外，未经用户许可我们不会向第三方公开、透漏个人信息。"
                + "APP对相关信息采用专业加密存储与传输方式，保障用户个人信息安全，如果您选择同意使用APP软件， 即表示您认可并接受APP服务条款及其可能"
                + "随时更新的内容。请您务必审慎阅读、充分理解《")
                .append("隐私政策")
                .append("》和《")
                .append("用户协议")
                .append("》各条款");

        // Each span opens its URL in the in-app web viewer through the passed context.
        SplashActivity.MyClickSpan upmSpan = new SplashActivity.MyClickSpan(context, ContextCompat.getColor(context, R.color.blue), false) {
            @Override
            public void onClick(View widget) {
                //跳转至隐私协议
                Intent intent = new Intent(TaobaoWebViewerActivity.createIntent(Constant.USER_PRIVACY_URL));
                context.startActivity(intent);
            }
        };
        SplashActivity.MyClickSpan userSpan = new SplashActivity.MyClickSpan(context, ContextCompat.getColor(context, R.color.blue), false) {
            @Override
            public void onClick(View widget) {
                //跳转至用户协议
                Intent intent = new Intent(TaobaoWebViewerActivity.createIntent(Constant.URL_USER_AGREEMENT_URL));
                context.startActivity(intent);
            }
        };
        // character ranges of the two linked titles within the text above
        spannableStringBuilder.setSpan(upmSpan, 164, 168, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each title is 4 characters long and "》和《" is 3, so the second span starts 3 characters
        // after the first ends; any edit to the text before them shifts both offsets, which must
        // then be recounted.
        spannableStringBuilder.setSpan(userSpan, 171, 175, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        textlike.setText(spannableStringBuilder);
        //开始绑定点击事件
        textlike.setMovementMethod(new LinkMovementMethod());

        callphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes the choice synchronously, before consent is reported and the
                // callback runs.
                SharedPreferences.Editor edit = PregnantApp.mPref.edit();
                edit.putString("uminit", "1");
                edit.commit();
                UMConfigure.submitPolicyGrantResult(context.getApplicationContext(), true);
                dialog.dismiss();
                privacyDialogCallback.onFinish();
            }
        });
        caclebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The refusal is saved and reported before the process is killed, because nothing
                // runs after killProcess.
                SharedPreferences.Editor edit = PregnantApp.mPref.edit();
                edit.putString("uminit", "0");
                edit.commit();
                UMConfigure.submitPolicyGrantResult(context.getApplicationContext(), false);
                //退出程序
                Process.killProcess(Process.myPid());
            }
        });
        dialog.setContentView(loginView);
        Window window=dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The back key and outside taps cannot dismiss the dialog, so the callback fires only
        // through the accept button.
        dialog.setCancelable(false);
        dialog.show();
	}
}
