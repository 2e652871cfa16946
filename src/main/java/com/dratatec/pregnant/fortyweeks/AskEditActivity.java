package com.dratatec.pregnant.fortyweeks;

import util.CacheFiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiException;

import data.Answer;
import data.Ask;
import data.UserProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pregnant.PregnantApp;

import ui.callback.ProfileCallback;
import ui.base.BaseSherlockActivity;

/**
 * Screen for composing a new question (mode 1), an answer (mode 2) or a reply to an answer (mode
 * 3); the mode comes from the "mode" intent extra.
 */
public class AskEditActivity extends BaseSherlockActivity {
	final static String TAG = AskEditActivity.class.getSimpleName();
	
	static private UserProfile editProfile;
	
	static public Intent newAskIntent() {
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.ASK.Edit");
		intent.putExtra("mode", 1);
		
		return intent;
	}
	
	static private Ask editQuestion;
	/**
	 * The target question is passed through a static field, not the intent, so this must be called
	 * before the activity starts; onDestroy clears it.
	 */
	static public Intent editQuestionIntent(Ask q) {
		AskEditActivity.editQuestion = q;
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.ASK.Edit");
		intent.putExtra("mode", 2);
		
		return intent;
	}
	
	static private Answer editReply;
	/**
	 * Same as editQuestionIntent: the answer being replied to lives in a static field until
	 * onDestroy.
	 */
	static public Intent editReplyIntent(Answer a) {
		AskEditActivity.editReply = a;
		Intent intent = new Intent("com.dratatec.pregnant.fortyweek.ASK.Edit");
		intent.putExtra("mode", 3);
		
		return intent;
	}
	
	// 1 = new question, 2 = answer a question, 3 = reply to an answer
	private int mode = 1;
	
	private EditText contentEdit;
	
	TextView submitButton;
	private Context context3;
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.submit_btn:
				submitContent();
				break;
			case R.id.user_profile_pic:
			case R.id.user_profile_btn:
				CharSequence[] items = new CharSequence[] {
						getString(R.string.select_from_camera),
						getString(R.string.select_from_album)
				};
				AlertDialog.Builder builder1 = new AlertDialog.Builder(context3);
				builder1.setTitle("");
				builder1.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
						case 0:
							// If the cache directory lookup throws, the bare relative name is used
							// instead.
							String filePath2 = "temp.png";
							try {
								filePath2 = CacheFiles.getCacheDirPath() + "/temp.png";
							} catch (IOException e1) {
								e1.printStackTrace();
							}
					        File tempPhoto = new File(filePath2);
					        // Removing any old capture means the exists() check in
					        // onActivityResult is true only if the camera wrote a new file.
					        if(tempPhoto.exists()) {
					        	tempPhoto.delete();
					        	tempPhoto = new File(filePath2);
					        }
					        tempImagePath = filePath2;
							Intent in = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhoto));
							// Request codes: 1 camera, 2 picker, 3 crop; both 1 and 2 feed into 3.
							startActivityForResult(in, 1);
							break;
						case 1:
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							// API 19 and above uses the document picker; older versions keep
							// ACTION_GET_CONTENT.
							if (Build.VERSION.SDK_INT < 19) {
							    intent.setAction(Intent.ACTION_GET_CONTENT);
							} else {
							    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
							}
							Intent in2 = Intent.createChooser(intent, null);
							startActivityForResult(in2, 2);
							break;
						}
					}
				});
				
				builder1.setNegativeButton(getString(R.string.normal_cancle), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder1.create();
				dialog.show();
				break;
			case R.id.edit_nick_btn:
				showNickDialog();
				break;
				
			case R.id.nick_confirm_btn:
				// An empty nickname only shows a hint; the dialog is dismissed either way.
				if(nickEdit != null) {
					String nick = nickEdit.getText().toString();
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
	private String tempImagePath = "";
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch(requestCode) {
		case 1:
			if(resultCode == RESULT_OK) {
				File tempPhoto = new File(tempImagePath);
				if(tempPhoto.exists()) {
					Uri uri = Uri.fromFile(tempPhoto);
					// Square crop to 128x128, returned as a bitmap in the "data" extra rather than
					// as a file.
					Intent my_intent=new Intent("com.android.camera.action.CROP");
					my_intent.setDataAndType(uri, "image/*"); 
					my_intent.putExtra("crop","true");
					my_intent.putExtra("aspectX",1);
					my_intent.putExtra("aspectY",1);
					my_intent.putExtra("outputX",128);
					my_intent.putExtra("outputY",128);
					my_intent.putExtra("return-data", true);
					startActivityForResult(my_intent, 3);
				}
			} else {
				// A cancelled or failed capture leaves no temp file behind.
				File tempPhoto = new File(tempImagePath);
				if(tempPhoto.exists()) {
					tempPhoto.delete();
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK && intent != null) {
				selectedImageUri = intent.getData();
				if (selectedImageUri != null) {
					final Uri uri = selectedImageUri;
			        Intent my_intent=new Intent("com.android.camera.action.CROP");
					my_intent.setDataAndType(uri, "image/*");
					// The crop activity needs read and write access to the picker's URI.
					my_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
					my_intent.putExtra("crop","true");
					my_intent.putExtra("aspectX",1);
					my_intent.putExtra("aspectY",1);
					my_intent.putExtra("outputX",128);
					my_intent.putExtra("outputY",128);
					my_intent.putExtra("return-data", true);
					startActivityForResult(my_intent, 3);
				}
			}
			break;
		case 3:
			if(intent != null) {
				Bundle extras = intent.getExtras();
		        if(extras!=null)
		        {
		        	android.graphics.Bitmap bitmap = extras.getParcelable("data");
		        	profileImage.setImageBitmap(bitmap);
		        	// If the cache path cannot be found, the cropped image is shown but not saved
		        	// or uploaded.
		        	String filePath = "profile.png";
		        	try {
						filePath = CacheFiles.getCacheDirPath() + "/profile.png";
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
		        	File userPhoto = new File(filePath);
		        	if(userPhoto.exists()) {
		        		userPhoto.delete();
		        		userPhoto = new File(filePath);
		        	}
		        	
		        	try {
						FileOutputStream out = new FileOutputStream(filePath);
						// PNG is lossless, so the quality value 90 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
						
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        		break;
					}
		        	
		        	user.avatarPath = filePath;
		        	
		        	final File avatar = userPhoto;
		        	// The upload runs off the UI thread; the callback posts the avatar reload back
		        	// through handler.
		        	new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								appState.uploadAvatar(avatar, user, new ProfileCallback() {
									@Override
									public void onProfileReady(UserProfile profile) {
										profile.toString();
										// The server's profile is copied into the app profile and
										// persisted before the avatar is redrawn.
										app.getUserProfile().copyFrom(profile);
										app.saveData();
										handler.post(new Runnable() {
											public void run() {
												user.loadAvatar(profileImage);
											}
										});
									}
								});
							} catch (ApiException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} 
						}
					}).start();
		        }
			}
			
			break;
		}
	}
	
	private TextView nicknameView;
	UserProfile user;
	@Override
	public final boolean initSettings(Bundle savedInstanceState) {
		if(super.initSettings(savedInstanceState) == false) {
			return false;
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// A missing extra falls back to mode 1, a new question.
		mode = intent.getIntExtra("mode", 1);
		
		context3 = this;
		this.setContentView(R.layout.askedit);
		
		user = app.getUserProfile();
		user.toString();
		this.nicknameView = (TextView) findViewById(R.id.nickname);
		
		TextView editButton = (TextView) findViewById(R.id.edit_nick_btn);
		editButton.setOnClickListener(clickListener);
		
		TextView weeks = (TextView) findViewById(R.id.weeks);
		String weekString = "BB:" + user.getUserId();
		// A due date of zero or less means it was never set.
		if(user.getDueDate().getTimeMillis() <= 0) {
			weekString = getString(R.string.not_set_expected);
		} else {
			weekString = getString(R.string.pragnant_weeks_prestr) + user.getDueDate().formatWeeks(context3);
		}
		weeks.setText(weekString);
		
		contentEdit = (EditText) findViewById(R.id.content);
		
		submitButton = (TextView) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(clickListener);
		
		profileImage = (ImageView) findViewById(R.id.user_profile_pic);
		profileImage.setOnClickListener(clickListener);
		
		TextView profileButton = (TextView) findViewById(R.id.user_profile_btn);
		profileButton.setOnClickListener(clickListener);
		user.loadAvatar(profileImage);
		// An empty nickname shows the default label instead.
		if(user.nickname.length() > 0) {
			TextView nicknameEdit = (TextView) findViewById(R.id.nickname);
			nicknameEdit.setText(user.nickname);
		} else {
			this.nicknameView.setText(getString(R.string.default_nickname));
		}
		
		return true;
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
	 * The label updates at once; the server update runs on a background thread and its outcome is
	 * not checked.
	 */
	private void saveNickname(final String n) {
		user.nickname = n;
		nicknameView.setText(n);
		final UserProfile u = user;
		new Thread(new Runnable() {
			@Override
			public void run() {
				appState.updateProfile(u);
			}
		}).start();
		
		
	}
	
	private void showNickDialog() {
		// Only one nickname dialog exists at a time, because clickListener reads nickEdit and
		// nickDialog from these fields.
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
		
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(layout, 0, 0, 0, 0);
		nickDialog = dialog;
		dialog.show();

	}
	
	Dialog sendingDialog = null;
	ImageView profileImage;
	
	/**
	 * Called from worker threads, so all UI work is posted to handler. The dialog is not
	 * cancelable, so it stays until onSendFinished dismisses it.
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
	 * Only mode 1 returns RESULT_OK with the mode extra; other modes finish with the default
	 * result. A failed send keeps the screen open.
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
	
	private void submitContent() {
		// With no network, nothing is sent and only the error toast appears.
		if(PregnantApp.isNetworkAvailable(context3, false) == false) {
			Toast.makeText(context3, R.string.ask_send_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (mode) {
		case 2:
		{
			String content = this.contentEdit.getEditableText().toString();
			if(editQuestion != null) {
				long qid = editQuestion.getId();
				// Empty content or a negative question id sends nothing and shows no message.
				if(content != null && content.length() > 0 && qid >= 0) {
					Answer a = new Answer(app.getUserProfile(), qid, System.currentTimeMillis(), content);
					sendReply(a);
				}
			}
		}
			break;
		case 3:
		{
			String content = this.contentEdit.getEditableText().toString();
			if(editReply != null) {
				long qid = editReply.getAskId();
				long rid = editReply.getReplyToId();
				// The reply needs a positive target id. The content gets the target's nickname as
				// a prefix, e.g. "thanks" to user "mia" becomes "@mia thanks".
				if(content != null && content.length() > 0 && qid >= 0 && rid > 0) {
					content = "@" + editReply.getTargetUser().getNickname() + " " + content;
					Answer a = new Answer(app.getUserProfile(), qid, System.currentTimeMillis(), content);
					a.replyToId = rid;
					sendReply(a);
				}
			}
		}
			break;
		case 1:
		{
			String content = this.contentEdit.getText().toString();
			// Empty content returns without any feedback.
			if(content == null || content.length() <= 0) {
				return;
			} else {
				final Ask ask = new Ask(app.getUserProfile(), content, System.currentTimeMillis());
				new Thread(new Runnable() {
					@Override
					public void run() {
						showSendingDialog();
						boolean sent = false;
						try {
							appState.sendAsk(ask);
							sent = true;
						} catch (ApiException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// The finally block always reports the result, so the sending dialog
							// is dismissed even when sendAsk throws.
							onSendFinished(sent);
						}
					}
				}).start();
			}
		}
			break;
			default:
				break;
		}
	}
	
	private void sendReply(final Answer a) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sent = false;
				try {
					showSendingDialog();
					appState.sendAnswer(a);
					// This runs in any mode whenever the static editQuestion is still set.
					if(editQuestion != null) {
						editQuestion.markSent();
					}
					sent = true;
				} catch (ApiException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					onSendFinished(sent);
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the statics keeps a later launch from reusing a stale question or answer.
		editProfile = null;
		editQuestion = null;
		editReply = null;
		super.onDestroy();
	}
	
}
