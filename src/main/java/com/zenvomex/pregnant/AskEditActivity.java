/*
 * Screen for writing a new question, an answer to a question or a reply to an answer; the "mode"
 * extra set by one of three intent factories picks which. It also lets the user change the avatar
 * and nickname of the app-wide user. Submitting checks the network and the input for the mode,
 * shows a sending dialog and calls RequestApi with a SendCallback. The callback reports to
 * onSendFinished, which closes the dialog and either finishes the screen or shows an error. The
 * reply factories must run before launch because they set static targets, which onDestroy clears.
 */
package com.zenvomex.pregnant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.base.net.BaseError;
import com.zenvomex.base.net.OnResponseCallback;
import com.zenvomex.base.net.RetRsp;
import com.zenvomex.helper.FileHelper;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.RequestApi;
import com.zenvomex.pregnant.data.Answer;
import com.zenvomex.pregnant.data.Ask;
import com.zenvomex.pregnant.data.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AskEditActivity extends MyActivity {
	final static String TAG = AskEditActivity.class.getSimpleName();
	
	/**
	 * Mode 1 carries a "source" extra, which submitContent passes to updateAsk; the intent names
	 * an action, not a class.
	 */
	static public Intent createAskIntent(String source) {
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.ASK.Edit");
		intent.putExtra("mode", 1);
		intent.putExtra("source", source);
		
		return intent;
	}
	
	static private Ask editQuestion;
	/**
	 * The target question is passed through a static field, not the intent, so this must be called
	 * before the activity starts; onDestroy clears it. Callers may start it from the application
	 * context, hence the new task flag.
	 */
	static public Intent createReplyAskIntent(Ask q) {
		AskEditActivity.editQuestion = q;
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.ASK.Edit");
		intent.putExtra("mode", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
	}
	
	static private Answer editReply;
	/**
	 * Same as createReplyAskIntent: the answer being replied to lives in a static field until
	 * onDestroy.
	 */
	static public Intent createReplyAnswerIntent(Answer a) {
		AskEditActivity.editReply = a;
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.ASK.Edit");
		intent.putExtra("mode", 3);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
	}
	
	// 1 = new question, 2 = answer a question, 3 = reply to an answer
	private int mode = 1;
	
	private EditText contentEdit;
	
	TextView submitButton;
	private Context context3;
	/**
	 * handleMessage is empty; the handler is only used for post(), and it binds to the looper of
	 * the thread that constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
		}
	};
	
	/**
	 * Shared by the main screen's views and the nickname dialog's buttons, and dispatches on the
	 * view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.submit_btn:
				submitContent();
				break;
			case R.id.user_profile_pic:
			case R.id.user_profile_btn:
				// Request code 2 must match the case handled in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				Intent in2 = Intent.createChooser(intent, null);
				startActivityForResult(in2, 2);
				break;
			case R.id.edit_nick_btn:
				showNickDialog();
				break;
				
			case R.id.nick_confirm_btn:
				if(nickEdit != null) {
					String nick = nickEdit.getText().toString();
					// An empty nickname only shows a hint and is not saved; the dialog is
					// dismissed in both cases.
					if(nick.length() == 0) {
						Toast.makeText(context3, getString(R.string.hasno_nickname_hint), Toast.LENGTH_SHORT).show();
					} else {
						saveNickname(nick);
					}
				}
				if(nickDialog != null) {
					nickDialog.dismiss();
				}
				break;
			case R.id.nick_cancel_btn:
				if(nickDialog != null) {
					nickDialog.dismiss();
				}
				break;
			}
		}
	};
	
	private Uri selectedImageUri;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the image-pick request (2) is handled, and only when the picker returns OK with
		// data.
		switch(requestCode) {
		case 2:
			if (resultCode == RESULT_OK && intent != null) {
				selectedImageUri = intent.getData();
				if (selectedImageUri != null) {
					// If the app's folder cannot be found, the picked image is neither saved nor
					// uploaded.
					String filePath = "profile.png";
					try {
						filePath = FileHelper.getBasePath() + "/profile.png";
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
					File userPhoto = new File(filePath);
					
					InputStream in = null;
					FileOutputStream out = null;
					try {
						// The picked file is copied as it is, to be shown and uploaded.
						in = getContentResolver().openInputStream(selectedImageUri);
						out = new FileOutputStream(filePath);
						byte[] buf = new byte[8192];
						// read returns -1 at the end of the stream, which ends the loop; each pass
						// writes only the n bytes just read.
						for (int n = in.read(buf); n > 0; n = in.read(buf)) {
							out.write(buf, 0, n);
						}
						in.close();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						break;
					} finally {
						closeQuietly(in);
						closeQuietly(out);
					}
					// The preview is shown from the local copy at once, before any upload.
					profileImage.setImageURI(Uri.fromFile(userPhoto));
					
					// Changes the shared app user directly, since user is PregnantApp.mUser.
					user.local_head = filePath;
					
					final File avatar = userPhoto;
					// Once uploaded, the new head is already stored in the app's user (OsmUploadCallback);
					// the avatar is redrawn from it.
					RequestApi.ChangeUserAvatar(avatar, user, new OnResponseCallback<RetRsp>(new RetRsp()) {
						@Override
						public void OnSuccess(RetRsp rsp) {
							user.showHead(profileImage);
						}

						// On failure nothing is undone: the local image and local_head stay set.
						@Override
						public void OnError(BaseError e) {
						}
					});
				}
			}
			
			break;
		}
	}
	
	/**
	 * Skips null streams and prints an IOException instead of throwing it, so the finally block
	 * can close streams that never opened or were already closed.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private TextView nicknameView;
	User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// An intent without the extra is treated as a new question (mode 1).
		mode = intent.getIntExtra("mode", 1);
		
		context3 = this;
		this.setContentView(R.layout.askedit);
		
		// The screen edits this shared object in place rather than a copy.
		user = PregnantApp.mUser;
		user.toString();
		this.nicknameView = (TextView) findViewById(R.id.nickname);
		
		TextView editButton = (TextView) findViewById(R.id.edit_nick_btn);
		editButton.setOnClickListener(clickListener);
		
		TextView weeks = (TextView) findViewById(R.id.weeks);
		String weekString;
		// A last-period date of zero or less means it was never set.
		if(user.getMemniaTime() <= 0) {
			weekString = getString(R.string.not_set_expected);
		} else {
			// The label is the prefix string followed by the week index from the user's data
			// helper.
			weekString = getString(R.string.pragnant_weeks_prestr) + user.getUserDataHelper().getShowWeekIndex();
		}
		weeks.setText(weekString);
		
		contentEdit = (EditText) findViewById(R.id.content);
		
		submitButton = (TextView) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(clickListener);
		
		profileImage = (ImageView) findViewById(R.id.user_profile_pic);
		profileImage.setOnClickListener(clickListener);
		
		TextView profileButton = (TextView) findViewById(R.id.user_profile_btn);
		profileButton.setOnClickListener(clickListener);
		user.showHead(profileImage);
		// Requires nick_name to be non-null; an empty one shows the default nickname text instead.
		if(user.nick_name.length() > 0) {
			TextView nicknameEdit = (TextView) findViewById(R.id.nickname);
			nicknameEdit.setText(user.nick_name);
		} else {
			this.nicknameView.setText(getString(R.string.default_nickname));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	Dialog nickDialog;
	EditText nickEdit;
	/**
	 * The label updates and the user is saved at once; the server update is queued and, until it
	 * succeeds, the app keeps the user marked for syncing.
	 */
	private void saveNickname(final String n) {
		user.nick_name = n;
		nicknameView.setText(n);
		final User u = user;
		final PregnantApp app = PregnantApp.getAppInstance();
		app.syncUser();
		app.setUserNeedSync(true);
		// The dates are held in milliseconds and sent in seconds, e.g. 1500000000000 becomes
		// 1500000000; only ret 0 clears the sync flag, and an error leaves it set.
		RequestApi.ChangeUserNickAndTimeAndStatus(new OnResponseCallback<RetRsp>(new RetRsp()) {
			@Override
			public void OnSuccess(RetRsp rsp) {
				if (rsp.ret == 0) {
					app.setUserNeedSync(false);
				}
			}

			@Override
			public void OnError(BaseError e) {
			}
		}, u.nick_name, u.getMemniaTime() / 1000, u.getBabyBirthday() / 1000, u.status);
		
		
	}
	
	/**
	 * Any open nickname dialog is dismissed first so only one exists; nickEdit is replaced each
	 * time and is what the confirm handler reads.
	 */
	private void showNickDialog() {
		if(nickDialog != null) {
			nickDialog.dismiss();
			nickDialog = null;
		}
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.ask_edit_nick_dialog, null);
		TextView confirm = (TextView) layout.findViewById(R.id.nick_confirm_btn);
		TextView cancel = (TextView) layout.findViewById(R.id.nick_cancel_btn);
		confirm.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);
		nickEdit = (EditText) layout.findViewById(R.id.nickEdit);
		
		// The zero spacing lets the custom layout fill the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(layout, 0, 0, 0, 0);
		nickDialog = dialog;
		dialog.show();

	}
	
	Dialog sendingDialog = null;
	ImageView profileImage;
	
	/**
	 * All UI work is posted to handler. The dialog is not cancelable, so it stays until
	 * onSendFinished dismisses it.
	 */
	final synchronized void showSendingDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(sendingDialog != null) {
					sendingDialog.dismiss();
					sendingDialog = null;
				}
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.ask_sending_dialog, null);
				
				AlertDialog dialog = new AlertDialog.Builder(context3).create();
				dialog.setCancelable(false);
				dialog.setView(layout, 0, 0, 0, 0);
				sendingDialog = dialog;
				dialog.show();
			}
		});
	}
	
	private String statusText = "";
	private boolean sendSucceeded = false;
	/**
	 * The result is stored in a field, and the posted runnable reads it when it runs on the
	 * handler's thread; a failure only shows a toast and keeps the screen and its text open.
	 */
	private synchronized void onSendFinished(boolean success) {
		sendSucceeded = success;
		handler.post(new Runnable() {
			public void run() {
				if(sendingDialog != null) {
					sendingDialog.dismiss();
					sendingDialog = null;
				}
				if(sendSucceeded) {
					Toast.makeText(context3, getString(R.string.ask_send_ok), Toast.LENGTH_SHORT).show();
					// editQuestion is set only by createReplyAskIntent, so only a sent answer to a
					// question bumps that question's reply count.
					if(editQuestion != null) {
						editQuestion.replyInc();
					}
					// Only a new question returns RESULT_OK, with the mode, to the caller.
					if(mode == 1) {
						Intent intent = new Intent();
						intent.putExtra("mode", mode);
						setResult(RESULT_OK, intent);
					}
					finish();
				} else {
					Toast.makeText(context3, getString(R.string.ask_send_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * The server's answer to a send: ret 0 is success, anything else or an error a failure.
	 */
	private class SendCallback extends OnResponseCallback<RetRsp> {
		SendCallback() {
			super(new RetRsp());
		}

		@Override
		public void OnSuccess(RetRsp rsp) {
			onSendFinished(rsp.ret == 0);
		}

		@Override
		public void OnError(BaseError e) {
			onSendFinished(false);
		}
	}
	
	private void submitContent() {
		// Without a network the send is refused at once, before any dialog is shown.
		if(PregnantApp.getAppInstance().checkNetAvailable(false) == false) {
			Toast.makeText(context3, R.string.ask_send_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (mode) {
		case 2:
		{
			String content = this.contentEdit.getEditableText().toString();
			if(editQuestion != null) {
				long qid = editQuestion.getId();
				// Empty content, a missing target or a negative question id does nothing, with no
				// message.
				if(content != null && content.length() > 0 && qid >= 0) {
					Answer a = new Answer(PregnantApp.mUser, qid, System.currentTimeMillis(), content);
					sendReply(a, editQuestion.getSource());
				}
			}
		}
			break;
		case 3:
		{
			String content = this.contentEdit.getEditableText().toString();
			if(editReply != null) {
				long qid = editReply.getAskId();
				long rid = editReply.getId();
				// A reply also needs a positive answer id; the content is prefixed with the
				// replied-to user's nickname, so "thanks" to an answer by N becomes "@N thanks".
				if(content != null && content.length() > 0 && qid >= 0 && rid > 0) {
					content = "@" + editReply.getUser().getNickName() + " " + content;
					Answer a = new Answer(PregnantApp.mUser, qid, System.currentTimeMillis(), content);
					// reply_id links the new answer to the answer it replies to; in mode 2 it is
					// left unset.
					a.reply_id = rid;
					sendReply(a, editReply.getSource());
				}
			}
		}
			break;
		case 1:
		{
			String content = this.contentEdit.getText().toString();
			if(content == null || content.length() <= 0) {
				return;
			} else {
				showSendingDialog();
				// The source comes from the extra set by createAskIntent.
				RequestApi.updateAsk(new SendCallback(), getIntent().getStringExtra("source"), content, null);
			}
		}
			break;
			default:
				break;
		}
	}
	
	/**
	 * Both answer modes end here: the question id, reply_id and content go to updateAnswer, with
	 * the source of the question or answer being answered.
	 */
	private void sendReply(final Answer a, String source) {
		showSendingDialog();
		RequestApi.updateAnswer(new SendCallback(), source, a.getAskId(), a.reply_id, a.getContent(), null);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the static targets keeps a later launch from reusing the previous question or
		// answer, and drops the references.
		editQuestion = null;
		editReply = null;
		super.onDestroy();
	}
	
}
