/*
 * Drives the app's main screen: a side menu fragment for the user's profile and app actions, a
 * countdown fragment for the expected date and progress, and a ViewPager with one
 * WeekPagerFragment per entry of the app's WeekCatalog. Every fragment reaches shared data by
 * casting its activity to PregnantMainActivity and reading the app's PregnancyInfo, WeekCatalog or
 * UserProfile, so they only work when hosted here. DateChangeReceiver turns date, expected-date
 * and reply broadcasts into handler4 messages. Those messages refresh the dates, rebuild every
 * week page and update the countdown. A profile photo goes from camera or picker, to crop, to a
 * PNG in the cache directory, and then to a background UploadProfileTask.
 */
package com.dratatec.pregnant.fortyweeks;

import util.CacheFiles;
import util.DateFormatter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;

import data.Navigator;
import data.PregnancyInfo;
import data.PregnancyTip;
import data.FoodItem;
import data.UserProfile;
import data.WeekCatalog;
import data.WeekDateRange;
import data.WeekInfo;
import data.WeekSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import pregnant.PregnantApp;

import record.FetalMovementRecordActivity;
import record.NoteActivity;
import record.PhysiqueRecordActivity;
import record.ScheduleRecordActivity;

import ui.MyListView;
import ui.base.ActivityLauncher;
import ui.base.PregnantBaseActivity;

/**
 * Lint's ValidFragment check is suppressed for the fragment classes nested here. initSettings
 * builds the fragments and pager, and must have run before refreshPages or handler4 touch
 * weekPager, weekPagerAdapter or countDownFragment.
 */
@SuppressLint("ValidFragment")
public class PregnantMainActivity extends PregnantBaseActivity implements
		ActionBarSherlock.OnCreatePanelMenuListener {
	final static String TAG = PregnantMainActivity.class.getSimpleName();

	/**
	 * Week catalog taken from the application in initSettings; its size sets how many pages the
	 * pager has.
	 */
	private WeekCatalog pregnancyWeeks;

	/**
	 * Side menu with the user's nickname and picture above a fixed list of actions; it also owns
	 * the photo capture, crop and upload flow and the nickname dialog.
	 */
	public static class MenuFragment extends SherlockFragment {
		/**
		 * Share service that the share menu entry opens; it is fetched and configured again on
		 * every onCreateView.
		 */
		UMSocialService shareService;
		// 窗口链表
		private ArrayList<FoodItem> menuItems = new ArrayList<FoodItem>();
		// 菜单
		private View menuView;
		// 菜单列表
		private MyListView menuListView;
		// 窗口适配器
		private MenuListAdapter menuAdapter = null;
		Context context;
		LayoutInflater inflater;
		PregnantApp app;
		/**
		 * Hosting activity seen as an ActivityLauncher; it also supplies the PregnantApp.
		 */
		ActivityLauncher profileHost;

		public static MenuFragment newInstance() {
			MenuFragment fragment = new MenuFragment();
			Bundle args = new Bundle();
			args.putInt("index", 0);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onDestroyView() {
			// Dropping the cached view makes the next onCreateView inflate and wire a fresh
			// hierarchy instead of reusing one tied to the destroyed container.
			menuView = null;
			super.onDestroyView();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Kept so the click listener can inflate the nickname dialog later.
			this.inflater = inflater;
			// The view and its listeners are built once per view lifetime; onDestroyView resets
			// menuView to allow a rebuild.
			if (menuView == null) {
				menuView = inflater.inflate(R.layout.main_menu_v2, container,
						false);
				// The cast requires the inflated view's context to implement ActivityLauncher; any
				// other host fails here with a ClassCastException.
				profileHost = (ActivityLauncher) menuView.getContext();
				context = menuView.getContext();
				app = profileHost.getApp();
				userProfile = application.getUserProfile();

				nicknameText = (TextView) menuView
						.findViewById(R.id.nickname);
				// An empty stored nickname falls back to the default nickname string.
				if (userProfile.nickname.length() > 0) {
					nicknameText.setText(userProfile.nickname);
				} else {
					nicknameText.setText(getString(R.string.default_nickname));
				}
				profilePic = (ImageView) menuView
						.findViewById(R.id.user_profile_pic);
				userProfile.loadIcon(profilePic);

				menuListView = (MyListView) menuView
						.findViewById(R.id.menuFatherListView);

				// A new adapter over menuItems; the list is cleared next, so a second inflation
				// after onDestroyView does not append the seven items twice.
				menuAdapter = new MenuListAdapter();

				// 添加数据
				menuItems.clear();
				// The order of these adds is the order on screen; the first argument is the key
				// the click listener tests, with "cache", "share" and "advice" handled in place.
				menuItems
						.add(new FoodItem("com.dratatec.pregnant.fortyweek.FAVORITE",
								getString(R.string.navipage_my_favorite),
								context, R.drawable.icon_favorite));
				menuItems.add(new FoodItem("cache", getString(R.string.navipage_clearcache),
						context, R.drawable.icon_clearcache));
				menuItems.add(new FoodItem("com.dratatec.pregnant.fortyweek.PUSH.LIST",
						getString(R.string.push_actionbar_title), context, R.drawable.icon_push));
				menuItems.add(new FoodItem("share",
						getString(R.string.navipage_share), context,
						R.drawable.icon_share));
				menuItems.add(new FoodItem("advice",
						getString(R.string.omenu_feedback), context,
						R.drawable.icon_advice));
				menuItems.add(new FoodItem("com.dratatec.pregnant.fortyweek.ABOUT",
						getString(R.string.omenu_about), context, R.drawable.icon_about));
				menuItems.add(new FoodItem(ExpectedDateActivity.createIntent(),
						getString(R.string.navipage_expectedsetting), context, R.drawable.icon_expectedsetting));
				// 添加窗口项目
				menuListView.setAdapter(menuAdapter);
				// shareService is read only at click time, by which point the configuration at the
				// end of onCreateView has already run.
				AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						FoodItem info = (FoodItem) menuAdapter
								.getItem(position);
						if (info.getKey() == "cache") {
							PregnantApp.clearCache();
						} else if (info.getKey() == "share") {
							// The share panel is opened with the context cast to Activity, so the
							// context must be the hosting activity.
							shareService.openShare((Activity) context, false);
						} else if (info.getKey() == "advice") {
							FeedbackAgent agent = new FeedbackAgent(context);
							agent.startFeedbackActivity();
						} else {
							info.open();
						}
					}
				};

				menuListView.setOnItemClickListener(itemClickListener);
				
				((TextView) menuView.findViewById(R.id.edit_nick_btn))
						.setOnClickListener(clickListener);
				((TextView) menuView.findViewById(R.id.user_profile_btn))
						.setOnClickListener(clickListener);
			}

			// This runs on every onCreateView, even when the cached view is reused, so the share
			// text, images and platform list are applied again each time.
			shareService = UMServiceFactory.getUMSocialService(
					"com.umeng.share", RequestType.SOCIAL);
			// 设置分享内容
			String shareDescription = context
					.getString(R.string.share_software_description);
			shareService.setShareContent(shareDescription);
			// The app logo is the attached image both for the general share and, through its own
			// content object, for the TencentWbShareContent share.
			shareService.setShareMedia(new UMImage(context, R.drawable.applogo));
			shareService.setAppWebSite(SHARE_MEDIA.RENREN,
					"http://www.umeng.com/social");
			UMImage localImage = new UMImage(context, R.drawable.applogo);
			TencentWbShareContent localTencentWbShareContent = new TencentWbShareContent(
					localImage);
			localTencentWbShareContent.setShareContent(shareDescription);
			shareService.setShareMedia(localTencentWbShareContent);

			// Enables the two WX targets, chat and circle, each with an app id, a link and a
			// title.
			shareService
					.getConfig()
					.supportWXPlatform(
							context,
							"YOUR_WECHAT_APP_ID",
							"http://app.example/pregnant.php/mc/share")
					.setWXTitle("test");

			// 支持微信朋友圈
			shareService
					.getConfig()
					.supportWXCirclePlatform(
							context,
							"YOUR_WECHAT_APP_ID",
							"http://app.example/pregnant.php/mc/share")
					.setCircleTitle("test");

			// Three platforms are removed, then setPlatforms sets five platforms explicitly as the
			// share panel's list.
			shareService.getConfig().removePlatform(SHARE_MEDIA.DOUBAN,
					SHARE_MEDIA.EMAIL, SHARE_MEDIA.RENREN);
			shareService.getConfig().setPlatforms(SHARE_MEDIA.SINA,
					SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT,
					SHARE_MEDIA.SMS);
			return menuView;
		}

		/**
		 * Binds menuItems by position; the item id is simply the position.
		 */
		public final class MenuListAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return menuItems.size();
			}

			@Override
			public Object getItem(int position) {
				return menuItems.get(position);
			}

			@Override
			public long getItemId(int position) {

				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FoodItem item = menuItems.get(position);
				// A row is inflated only when the list offers no recycled view; the title and icon
				// are set on every call, so recycled rows show the new item.
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(parent
							.getContext());
					convertView = inflater.inflate(R.layout.main_menu_item_v2,
							null);
				}
				TextView label = (TextView) convertView.findViewById(R.id.title);
				label.setText(item.getTitle());
				ImageView icon = (ImageView) convertView
						.findViewById(R.id.icon);
				icon.setImageResource(item.getIconRes());

				return convertView;
			}
		}

		/**
		 * Uri of the picture picked from the gallery, taken from the request-2 result.
		 */
		private Uri selectedImageUri;
		ImageView profilePic;
		UserProfile userProfile;
		/**
		 * The nickname dialog currently shown; the edit button dismisses it and replaces it with a
		 * new one.
		 */
		Dialog nickDialog;
		private TextView nicknameText;
		/**
		 * Input field of the open nickname dialog, read by the confirm button.
		 */
		EditText nickEdit;

		/**
		 * Handles the three photo steps started by this fragment. Request 1 is the camera capture
		 * into tempImagePath, request 2 is the gallery pick, and request 3 is the crop that
		 * returns the final 128 by 128 bitmap. Requests 1 and 2 both lead into the crop under
		 * request 3.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			switch (requestCode) {
			case 1:
				// The camera wrote its full image to tempImagePath; the crop starts only if that
				// file exists.
				if (resultCode == Activity.RESULT_OK) {
					File cropTemp = new File(tempImagePath);
					if (cropTemp.exists()) {
						Uri imageUri = Uri.fromFile(cropTemp);
						// Same crop request as for a gallery pick: square aspect, 128 by 128
						// output, and return-data set to true so the bitmap comes back in the
						// result extras.
						Intent cropIntent = new Intent("com.android.camera.action.CROP");
						/** 设置数据 */
						cropIntent.setDataAndType(imageUri, "image/*");
						/** 设置裁剪 */
						cropIntent.putExtra("crop", "true");
						/** aspectX aspectY 是宽高的比例 */
						cropIntent.putExtra("aspectX", 1);
						cropIntent.putExtra("aspectY", 1);
						/** outputX outputY 是裁剪图片宽高 */
						cropIntent.putExtra("outputX", 128);
						cropIntent.putExtra("outputY", 128);
						cropIntent.putExtra("return-data", true);
						startActivityForResult(cropIntent, 3);
					}
				} else {
					// On cancel or failure the temporary capture file is deleted.
					File cropTemp = new File(tempImagePath);
					if (cropTemp.exists()) {
						cropTemp.delete();
					}
				}

				break;
			case 2:
				// The picked image's Uri arrives as the result data; with no data there is no
				// crop.
				if (resultCode == Activity.RESULT_OK && data != null) {
					selectedImageUri = data.getData();
					if (selectedImageUri != null) {
						Uri imageUri = selectedImageUri;
						Intent cropIntent = new Intent("com.android.camera.action.CROP");
						/** 设置数据 */
						cropIntent.setDataAndType(imageUri, "image/*");
						// Grants the crop activity read and write access to the picked Uri.
						cropIntent
								.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
										| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						/** 设置裁剪 */
						cropIntent.putExtra("crop", "true");
						/** aspectX aspectY 是宽高的比例 */
						cropIntent.putExtra("aspectX", 1);
						cropIntent.putExtra("aspectY", 1);
						/** outputX outputY 是裁剪图片宽高 */
						cropIntent.putExtra("outputX", 128);
						cropIntent.putExtra("outputY", 128);
						cropIntent.putExtra("return-data", true);
						startActivityForResult(cropIntent, 3);
					}
				}
				break;
			case 3:
				// Because return-data was set, the cropped bitmap arrives under the "data" extra.
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						Bitmap photo = bundle.getParcelable("data");
						// The picture view shows the new bitmap before any saving, so it keeps
						// showing it even if a step below returns early.
						profilePic.setImageBitmap(photo);

						String imagePath;
						try {
							// If the cache directory cannot be obtained, the save and the upload
							// are both skipped.
							imagePath = CacheFiles.getDirectory() + "/profile.png";
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}

						// After the delete, oldFile is rebuilt for the same path, so it names the
						// PNG written next, and that is the file UploadProfileTask uploads.
						File oldFile = new File(imagePath);
						if (oldFile.exists()) {
							oldFile.delete();
							oldFile = new File(imagePath);
						}
						FileOutputStream stream = null;
						try {
							stream = new FileOutputStream(imagePath);
							// Any exception while writing returns before the profile path changes
							// or an upload starts.
							photo.compress(Bitmap.CompressFormat.PNG, 90, stream);

						} catch (Exception e) {
							e.printStackTrace();
							return;
						} finally {
							// The stream is closed on every path; a failure to close is only
							// printed.
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// The icon path switches to the saved file only after the write succeeds.
						userProfile.iconPath = imagePath;
						
						// The upload runs on its own thread; its callback saves the returned
						// profile and reloads the icon through handler.
						new Thread(new UploadProfileTask(this, oldFile))
								.start();
					}
				}

				break;

			default:
				break;
			}
		}

		/**
		 * Handles no messages; UploadCallback uses it to post UploadPostRunnable, which then runs
		 * on the looper of the thread that created this fragment.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message message) {

			}
		};

		/**
		 * Shared by the profile button, the nickname edit button, and the dialog's confirm and
		 * cancel buttons, which are wired to this same listener when the dialog is built.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.user_profile_pic:
				case R.id.user_profile_btn:
					// Choice 0 is the camera and choice 1 is the album; the index passed to the
					// dialog callback follows this array order.
					CharSequence[] items = new CharSequence[] {
							getString(R.string.select_from_camera),
							getString(R.string.select_from_album) };
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("");

					builder.setItems(items,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {

									switch (i) {
									case 0: {
										// The capture target is temp.png in the cache directory;
										// any existing copy is removed first.
										String imagePath = "temp.png";
										try {
											imagePath = CacheFiles.getDirectory()
													+ "/temp.png";
										} catch (IOException e) {
											e.printStackTrace();
											return;
										}
										File oldFile = new File(imagePath);
										if (oldFile.exists()) {
											oldFile.delete();
											oldFile = new File(imagePath);
										}
										// Stored so that the request-1 result can find the
										// captured file.
										tempImagePath = imagePath;
										Intent intent = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										// The "output" extra asks the camera to write the full
										// image to that file rather than return a thumbnail.
										intent.putExtra("output",
												Uri.fromFile(oldFile));

										startActivityForResult(intent, 1);// 采用ForResult打开

									}
										break;
									case 1:
										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT);
										intent.addCategory(Intent.CATEGORY_OPENABLE);
										intent.setType("image/*");

										// Below API 19 the picker uses GET_CONTENT; from API 19 on
										// it uses OPEN_DOCUMENT, with the same openable image
										// filter.
										if (Build.VERSION.SDK_INT < 19) {
											intent.setAction(Intent.ACTION_GET_CONTENT);
										} else {
											intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
										}
										// An untitled chooser wraps the picker, and its result
										// arrives as request 2.
										Intent wrapperIntent = Intent
												.createChooser(intent, null);
										startActivityForResult(wrapperIntent,
												2);
										break;
									}
								}
							});

					builder.setNegativeButton(
							getString(R.string.normal_cancle),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
								}
							});
					// creates and displays the alert dialog

					AlertDialog alert = builder.create();
					alert.show();
					break;
				case R.id.edit_nick_btn:
					// Any earlier dialog is dismissed first, so only one nickname dialog is open
					// at a time.
					if (nickDialog != null) {
						nickDialog.dismiss();
						nickDialog = null;
					}
					View dialogView = inflater.inflate(
							R.layout.ask_edit_nick_dialog, null);

					TextView confirmBtn = (TextView) dialogView
							.findViewById(R.id.nick_confirm_btn);
					TextView cancelBtn = (TextView) dialogView
							.findViewById(R.id.nick_cancel_btn);

					// Both buttons lead back to this listener, which tells them apart by view id.
					confirmBtn.setOnClickListener(clickListener);
					cancelBtn.setOnClickListener(clickListener);
					nickEdit = (EditText) dialogView.findViewById(R.id.nickEdit);

					AlertDialog dg = new AlertDialog.Builder(context).create();
					// Zero spacing places the custom layout flush against the dialog's edges.
					dg.setView(dialogView, 0, 0, 0, 0);
					nickDialog = dg;
					nickDialog.show();
					break;
				case R.id.nick_confirm_btn:
					if (nickEdit != null) {
						String nickname = nickEdit.getText().toString();
						// An empty entry keeps the old nickname and shows a hint; the dialog is
						// still dismissed below.
						if (nickname.length() == 0) {
							Toast.makeText(context,
									getString(R.string.hasno_nickname_hint),
									Toast.LENGTH_SHORT).show();
						} else {
							// The profile and the label change at once, and the save runs on a new
							// thread through SaveUserTask.
							userProfile.nickname = nickname;
							nicknameText.setText(nickname);
							new Thread(new SaveUserTask(MenuFragment.this, userProfile)).start();
						}
					}
					if (nickDialog != null) {
						nickDialog.dismiss();
					}
					break;
				case R.id.nick_cancel_btn:
					if (nickDialog != null) {
						nickDialog.dismiss();
					}
					break;

				default:
					break;
				}
			}
		};

		/**
		 * Capture file path, set just before the camera launch and read by onActivityResult for
		 * request 1.
		 */
		private String tempImagePath = "";
	}

	/**
	 * 日历变动响应器
	 * 
	 */
	private final class DateChangeReceiver extends BroadcastReceiver {
		/**
		 * Maps broadcasts to handler4 messages: expected-date and system date changes both send
		 * 106, and new-reply and remove-reply both send 120. A finished download installs the
		 * package directly, and a null or unlisted action is ignored.
		 */
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED")) {
				Message msg = new Message();
				msg.what = 106;
				handler4.sendMessage(msg);
			} else if (action != null
					&& action.equalsIgnoreCase(Intent.ACTION_DATE_CHANGED)) {
				Message msg = new Message();
				msg.what = 106;
				handler4.sendMessage(msg);
			} else if (action != null && action.equalsIgnoreCase("ask.hasnewreply")) {
				Message msg = new Message();
				msg.what = 120;
				handler4.sendMessage(msg);
			} else if (action != null && action.equalsIgnoreCase("ask.removereplynotification")) {
				Message msg = new Message();
				msg.what = 120;
				handler4.sendMessage(msg);
			} else if (action != null && action.equalsIgnoreCase("com.dratatec.pregnant.fortyweek.VERSION.DOWNLOADED")) {
				installApk(PregnantMainActivity.this.context);
			}
		}
	}

	/**
	 * Created and registered in initSettings, and unregistered in onDestroy whenever it is not
	 * null.
	 */
	private DateChangeReceiver dateChangeReceiver = null;

	/**
	 * Adds one always-visible record panel whose four items have ids 1 to 4; onOptionsItemSelected
	 * matches on those ids.
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.SubMenu addPanel = menu
				.addSubMenu(context.getString(R.string.top_title_record));
		addPanel.setIcon(R.drawable.top_add_selector);
		addPanel.add(0, 1, 0, context.getString(R.string.tool_fetalmovement));
		addPanel.add(0, 2, 0, context.getString(R.string.tool_schedule));
		addPanel.add(0, 3, 0, context.getString(R.string.tool_physique));
		addPanel.add(0, 4, 0, context.getString(R.string.tool_note));
		addPanel.getItem().setShowAsAction(
				com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS
						| com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		int itemId = item.getItemId();

		// The panel created by addSubMenu(title) has id 0; returning false for it leaves the event
		// unhandled so the submenu can open.
		if (item.getItemId() == 0) {
			return false;
		}
		if (itemId == android.R.id.home) {
			getSlidingMenu().g();
			return true;
		}

		// Each record tool logs a "hy_toolitem" analytics event that names the tool, then launches
		// its record screen.
		HashMap<String, String> map = new HashMap<String, String>();

		switch (itemId) {
		case 1:
			map.put("tool_name",
					context.getString(R.string.tool_fetalmovement));
			MobclickAgent.onEvent(context, "hy_toolitem", map);
			launchActivity(context,FetalMovementRecordActivity.createIntent());
			return true;
		case 2:
			map.put("tool_name", context.getString(R.string.tool_schedule));
			MobclickAgent.onEvent(context, "hy_toolitem", map);
			launchActivity(context,ScheduleRecordActivity.createIntent(null));
			return true;
		case 3:
			map.put("tool_name", context.getString(R.string.tool_physique));
			MobclickAgent.onEvent(context, "hy_toolitem", map);
			launchActivity(context,PhysiqueRecordActivity.createIntent());			return true;
		case 4:
			map.put("tool_name", context.getString(R.string.tool_note));
			MobclickAgent.onEvent(context, "hy_toolitem", map);
			launchActivity(context,NoteActivity.createIntent());
			return true;
		// Unknown ids are still reported as handled.
		default:
			return true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware menu key is consumed here and passed to the sliding menu.
		case KeyEvent.KEYCODE_MENU:
			getSlidingMenu().f();
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lists the entries of one WeekSource, showing each entry's number and title.
	 */
	private static final class WeekListAdapter extends BaseAdapter {
		WeekSource source;

		public WeekListAdapter(WeekSource weeks) {
			source = weeks;
		}

		public final int getCount() {
			return source.size();
		}

		public final Object getItem(int position) {
			return source.getItem(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		private final class WeekItemHolder {
			TextView indexText;
			TextView titleText;
		}

		/**
		 * Rows are recycled through a WeekItemHolder tag, so the view lookups happen once per row.
		 * The index badge background depends only on position: positions 0 to 3 get the four
		 * corner drawables, and any later row gets the plain yellow colour; for example, position
		 * 2 uses corner_index2.
		 */
		public final View getView(int position, View convertView, ViewGroup parent) {
			WeekInfo item = (WeekInfo) getItem(position);
			WeekItemHolder itemHolder;

			if (convertView == null) {
				itemHolder = new WeekItemHolder();

				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				convertView = inflater.inflate(R.layout.weekitem, null);
				itemHolder.titleText = (TextView) convertView.findViewById(R.id.title);
				itemHolder.indexText = (TextView) convertView.findViewById(R.id.index);

				convertView.setTag(itemHolder);
			} else {
				itemHolder = (WeekItemHolder) convertView.getTag();
			}
			itemHolder.titleText.setText(item.getTitle());
			// Concatenating with an empty string makes setText take text, rather than treating the
			// int as a resource id.
			itemHolder.indexText.setText(item.getNumber() + "");
			int imgId;
			switch (position) {
			case 0:
				imgId = R.drawable.corner_index_tl;
				break;
			case 1:
				imgId = R.drawable.corner_index1;
				break;
			case 2:
				imgId = R.drawable.corner_index2;
				break;
			case 3:
				imgId = R.drawable.corner_index_bl;
				break;
			default:
				imgId = R.color.yellow;
				break;

			}

			itemHolder.indexText.setBackgroundResource(imgId);

			return convertView;
		}
	}

	/**
	 * One page of the week pager: a header for the week (image, title, tip and date range) above a
	 * grid of nine buttons and a list of that week's entries.
	 */
	public static class WeekPagerFragment extends SherlockListFragment {
		WeekSource weekInfo;
		LinearLayout mainPanel;
		ImageView babyIcon;
		TextView weekTitleText;
		TextView babyDescText;
		TextView babyWeekText;
		TextView babyTimeText;
		TextView newReplyText;
		LinearLayout subTopPanel;
		int weekIndex;
		View rootView;
		WeekListAdapter listAdapter;

		public static WeekPagerFragment newInstance(int pageIndex) {
			WeekPagerFragment fragment = new WeekPagerFragment();
			Bundle args = new Bundle();
			args.putInt("position", pageIndex);
			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The page index comes from the "position" argument; with no arguments it defaults to
			// 1.
			weekIndex = getArguments() != null ? getArguments().getInt(
					"position") : 1;
			rootView = null;
			// The host must be PregnantMainActivity; the page's WeekSource is looked up in the
			// catalog by that index.
			weekInfo = ((PregnantMainActivity) getActivity()).getApp().getWeekCatalog()
					.getWeek(weekIndex);
			listAdapter = new WeekListAdapter(weekInfo);

		}

		/**
		 * Each button gets the app and the launcher from the clicked view's context, so that
		 * context must be the hosting PregnantMainActivity.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Context context = v.getContext();
				PregnantApp app = ((PregnantMainActivity) context).getApp();
				app.getPregnancyInfo();
				ActivityLauncher profileHost = (ActivityLauncher) context;
				switch (v.getId()) {
				case R.id.mainbtn_1_1:

					// Adding 1 turns the count of pregnant days into the day to open, so 0 days
					// opens day 1; the int cast narrows the value.
					profileHost.launchActivity(context, DailyActivity
							.createIntent((int) app.getPregnancyInfo().getPregnantDays() + 1));

					break;
				case R.id.mainbtn_1_2:

					profileHost.launchActivity(context,AskMainActivity.createIntent());
					break;
				case R.id.mainbtn_1_3:

					profileHost.launchActivity(context,KeySelectActivity
							.createIntent());
					break;
				case R.id.mainbtn_2_1:

					profileHost.launchActivity(context,LessonsActivity.newIntent());

					break;
				case R.id.mainbtn_2_2:

					profileHost.launchActivity(context,NormalWebViewerActivity
							.createIntent("http://app.example/pregnant.php/mc/shopping_guide"));

					break;
				case R.id.mainbtn_2_3:

					Navigator.open(context, 101);
					break;

				case R.id.mainbtn_3_1:
					profileHost.launchActivity(context, NormalListMenuActivity.createIntent());
					break;
				case R.id.mainbtn_3_2:
					profileHost.launchActivity(context, ToolActivity.createMainIntent());
					break;
				case R.id.mainbtn_3_3:
					profileHost.launchActivity(context, FoodMenuActivity.newIntent());
					break;
				case R.id.baby_icon:
					profileHost.launchActivity(context, PictureActivity
							.createIntent(weekIndex + 1, 0));
					break;
				}

			}
		};
		LinearLayout mainBtn11;
		LinearLayout mainBtn12;
		LinearLayout mainBtn13;
		LinearLayout mainBtn21;
		LinearLayout mainBtn22;
		LinearLayout mainBtn23;
		LinearLayout mainBtn31;
		LinearLayout mainBtn32;
		LinearLayout mainBtn33;

		/**
		 * The layout is inflated and its nine grid buttons wired only on the first call; the week
		 * header is rebound on every call, because the pager recreates pages after a date change.
		 */
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			Context context = getActivity();
			PregnancyInfo userInfo = ((PregnantMainActivity) context).getApp()
					.getPregnancyInfo();

			if (rootView == null) {
				rootView = inflater.inflate(R.layout.weekflow_large_v2, container,
						false);
				mainPanel = (LinearLayout) rootView.findViewById(R.id.main_panel);
				babyIcon = (ImageView) rootView.findViewById(R.id.baby_icon);
				weekTitleText = (TextView) rootView.findViewById(R.id.baby_week_title);
				babyDescText = (TextView) rootView.findViewById(R.id.baby_desc);
				babyWeekText = (TextView) rootView.findViewById(R.id.baby_week);
				babyTimeText = (TextView) rootView.findViewById(R.id.baby_time);
				newReplyText = (TextView) rootView.findViewById(R.id.notify_new_reply);
				newReplyText.setVisibility(View.GONE);
				mainBtn11 = (LinearLayout) rootView.findViewById(R.id.mainbtn_1_1);
				mainBtn11.setOnClickListener(clickListener);
				mainBtn12 = (LinearLayout) rootView.findViewById(R.id.mainbtn_1_2);
				mainBtn12.setOnClickListener(clickListener);
				mainBtn13 = (LinearLayout) rootView.findViewById(R.id.mainbtn_1_3);
				mainBtn13.setOnClickListener(clickListener);
				mainBtn21 = (LinearLayout) rootView.findViewById(R.id.mainbtn_2_1);
				mainBtn21.setOnClickListener(clickListener);
				mainBtn22 = (LinearLayout) rootView.findViewById(R.id.mainbtn_2_2);
				mainBtn22.setOnClickListener(clickListener);
				mainBtn23 = (LinearLayout) rootView.findViewById(R.id.mainbtn_2_3);
				mainBtn23.setOnClickListener(clickListener);
				mainBtn31 = (LinearLayout) rootView.findViewById(R.id.mainbtn_3_1);
				mainBtn31.setOnClickListener(clickListener);
				mainBtn32 = (LinearLayout) rootView.findViewById(R.id.mainbtn_3_2);
				mainBtn32.setOnClickListener(clickListener);
				mainBtn33 = (LinearLayout) rootView.findViewById(R.id.mainbtn_3_3);
				mainBtn33.setOnClickListener(clickListener);
				subTopPanel = (LinearLayout) rootView
						.findViewById(R.id.sub_top_panel);
			}
			
			// The tip is looked up by the week's index plus one; when it is null the description
			// text is left unchanged.
			PregnancyTip babyTip;
			// 当前周的Tip
			babyTip = PregnancyTip.forWeek(weekInfo.getIndex() + 1);
			WeekDateRange weekDateRange = userInfo.getWeekRange(weekIndex);

			weekTitleText.setText(weekInfo.getTitle());

			// The header style compares this page's week with the current week. The current week
			// gets corner_top_2 and light grey text, later weeks get corner_top and the star
			// colour, and earlier weeks get corner_top_3 and white. For example, with the user at
			// week index 10, the page for index 12 takes the middle branch.
			if (weekInfo.getIndex() == userInfo.getWeekIndex()) {
				subTopPanel.setBackgroundResource(R.drawable.corner_top_2);
				if (babyTip != null) {
					babyDescText.setText(babyTip.getText(context));
				}
				babyDescText.setTextColor(Color.LTGRAY);
			} else if (weekInfo.getIndex() > userInfo.getWeekIndex()) {
				subTopPanel.setBackgroundResource(R.drawable.corner_top);
				if (babyTip != null) {
					babyDescText.setText(babyTip.getText(context));
				}
				babyDescText
						.setTextColor(context.getResources().getColor(R.color.grade_star_color));
			} else {
				subTopPanel.setBackgroundResource(R.drawable.corner_top_3);
				if (babyTip != null) {
					babyDescText.setText(babyTip.getText(context));
				}
				babyDescText.setTextColor(Color.WHITE);
			}
			babyIcon.setOnClickListener(clickListener);
			// Image 0 of the week fills the header picture, which opens the picture screen when
			// tapped.
			Bitmap bitmap = weekInfo.getImage(context, 0);
			babyIcon.setImageBitmap(bitmap);
			babyWeekText.setText(context.getString(R.string.week_simple_index,
					weekInfo.getIndex() + 1));
			// The date range comes from the pregnancy info for this page's index and is shown as
			// start and end date strings.
			babyTimeText.setText(context.getString(R.string.week_time_stay,
					weekDateRange.getStart().toDateString(), weekDateRange.getEnd().toDateString()));
			return rootView;
		}

		/**
		 * Falls back to week 0 if onCreate found no week, and in either case gives the list a new
		 * adapter over the page's WeekSource.
		 */
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			WeekCatalog weekCatalog = ((PregnantMainActivity) getActivity())
					.getApp().getWeekCatalog();
			if (weekInfo == null) {
				weekInfo = weekCatalog.getWeek(0);
				// 初始化数据
				setListAdapter(new WeekListAdapter(weekInfo));
			} else {
				setListAdapter(new WeekListAdapter(weekInfo));
			}
		}

		/**
		 * The catalog decides how the tapped entry is opened.
		 */
		public void onListItemClick(ListView l, View v, int position, long id) {
			WeekInfo weekDailyEntry = weekInfo.getItem(position);
			WeekCatalog weekCatalog = ((PregnantMainActivity) getActivity())
					.getApp().getWeekCatalog();
			weekCatalog.open(getActivity(), weekDailyEntry);
		}

	}

	/**
	 * Supplies one new WeekPagerFragment for each week in the catalog.
	 */
	private final class WeekPagerAdapter extends FragmentStatePagerAdapter {
		public WeekPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			return pregnancyWeeks.size();
		}

		/**
		 * Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all live
		 * pages, which is how date changes and new replies refresh the week headers.
		 */
		@Override
		public final int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Before a page is built, any fragment tagged "position" is removed in a separate
		 * transaction. That transaction is committed with state loss allowed, so it also goes
		 * through after the activity has saved its state.
		 */
		@Override
		public final android.support.v4.app.Fragment getItem(int position) {
			
			android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager()
			.beginTransaction();
		Fragment previousFragment = getSupportFragmentManager()
			.findFragmentByTag("position");
		if (previousFragment == null) {
			previousFragment = getSupportFragmentManager()
					.findFragmentByTag("");
		}
		if (getSupportFragmentManager().findFragmentByTag("position") != null) {
			fragmentTransaction
					.remove(getSupportFragmentManager().findFragmentByTag(
							"position"));
		}
		
		fragmentTransaction
				.setTransition(
						android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commitAllowingStateLoss();

			WeekPagerFragment weekPageFragment = WeekPagerFragment
					.newInstance(position);
			return weekPageFragment;
		}

	}

	private ViewPager weekPager;
	private PregnantMainActivity.WeekPagerAdapter weekPagerAdapter;
	MenuFragment menuFragment;
	CountDownFragment countDownFragment = null;
	/**
	 * A touch listener that never consumes the event.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(final View view, final MotionEvent event) {
			return false;
		}
	};

	/**
	 * Header showing the expected date, the current week and day, today's date, and either days
	 * pregnant or days left; updateViews rewrites it from the app's PregnancyInfo.
	 */
	public static class CountDownFragment extends SherlockDialogFragment {
		TextView expectedDateText;
		TextView expectedDateHintText;
		TextView weekIndexText;
		TextView todayText;
		TextView pregnantDaysText;
		TextView pregnantDateHintText;
		LinearLayout expectedPanel;
		LinearLayout countPanel;
		View contentView;
		/**
		 * Cleared in onDestroy, and by handler4 once the dates have been refreshed.
		 */
		Thread refreshThread = null;

		boolean hintShown = false;

		public void onDestroy() {
			super.onDestroy();
			refreshThread = null;
		}

		public CountDownFragment() {
			refreshThread = null;
		}

		/**
		 * The expected-date panel opens the date setting; the day count and its panel open the
		 * daily page for the current day.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Context context = v.getContext();
				PregnantApp app = ((PregnantMainActivity) context).getApp();
				ActivityLauncher profileHost = (ActivityLauncher) context;
				switch (v.getId()) {
				case R.id.expected_pannel:
					profileHost.launchActivity(context, ExpectedDateActivity.createIntent());
					break;
				case R.id.pregnant_days:
				case R.id.count_pannel:

					profileHost.launchActivity(context, DailyActivity
							.createIntent((int) app.getPregnancyInfo().getPregnantDays() + 1));
					break;
				}
			}
		};

		/**
		 * Views are looked up once per cached content view; every call refreshes their values
		 * through updateViews.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.countdown_v2, container,
						false);

				weekIndexText = (TextView) contentView.findViewById(R.id.week_index);
				expectedDateText = (TextView) contentView
						.findViewById(R.id.expected_date);
				expectedPanel = (LinearLayout) contentView
						.findViewById(R.id.expected_pannel);
				countPanel = (LinearLayout) contentView
						.findViewById(R.id.count_pannel);
				expectedDateHintText = (TextView) contentView
						.findViewById(R.id.expected_date_hint);
				pregnantDateHintText = (TextView) contentView
						.findViewById(R.id.pregnant_date_hint);
				todayText = (TextView) contentView.findViewById(R.id.today);
				pregnantDaysText = (TextView) contentView
						.findViewById(R.id.pregnant_days);
			}
			updateViews(getActivity());
			return contentView;
		}

		/**
		 * Requires the context to be PregnantMainActivity and the views from onCreateView to
		 * exist; it can be called again at any time to rewrite the texts from the current
		 * PregnancyInfo.
		 */
		public final void updateViews(Context context) {
			PregnantApp pregnantApp = ((PregnantMainActivity) context).getApp();
			PregnancyInfo info = pregnantApp.getPregnancyInfo();
			DateFormatter date = new DateFormatter(info.getExpectedDate());
			expectedDateText
					.setText(context.getString(R.string.YY_MM_DD, date.getYear(),
							date.getMonth() + 1, date.getDay()));

			// Day 1 of a week shows only the week number; any other day shows the week plus
			// getDayOfWeek() - 1 days, so day 4 of week 12 reads as week 12 and 3 days. Values
			// above 7 also take the detailed form.
			if (info.getDayOfWeek() <= 7) {
				if (info.getDayOfWeek() - 1 == 0) {
					weekIndexText.setText(context.getString(
							R.string.week_simple_count, info.getWeekIndex()));
				} else {
					weekIndexText.setText(context.getString(
							R.string.week_detail_count, info.getWeekIndex(),
							pregnantApp.getPregnancyInfo().getDayOfWeek() - 1));
				}
			} else {
				weekIndexText.setText(context.getString(
						R.string.week_detail_count, info.getWeekIndex(), pregnantApp
								.getPregnancyInfo().getDayOfWeek() - 1));
			}
			expectedDateHintText
					.setText(context.getString(R.string.expected_date_hint));
			// 怀孕天数大于6个月的不再显示已经怀孕xx天
			if (pregnantApp.getPregnancyInfo().getPregnantDays() <= 180) {
				// Up to 180 days the count shown is getPregnantDays() + 1, so 180 days reads as
				// 181.
				pregnantDaysText.setText(context.getString(R.string.day_index_2,
						info.getPregnantDays() + 1));
				pregnantDateHintText
						.setText(context.getString(R.string.pregnanted_date_hint));
			} else {
				// Past 180 days the days left are shown instead, and Math.abs keeps the number
				// positive if the count has gone negative.
				pregnantDateHintText.setText(context
						.getString(R.string.pregnant_date_title));
				pregnantDaysText.setText(context.getString(R.string.day_index,
						Math.abs(info.getDaysLeft())));
			}

			countPanel.setOnClickListener(clickListener);
			expectedPanel.setOnClickListener(clickListener);
			pregnantDaysText.setOnClickListener(clickListener);
			todayText.setText(DateFormatter.format(info.getToday()));
		}
	};

	/**
	 * 初始化相关变量
	 */
	@Override
	public final boolean initSettings(Bundle savedInstanceState) {
		// 注册广播接收器
		IntentFilter filter = new IntentFilter("com.dratatec.pregnant.fortyweek.EXPECTED.DATE.CHANGED");
		// The filter covers the five actions that DateChangeReceiver checks.
		filter.addAction("com.dratatec.pregnant.fortyweek.VERSION.DOWNLOADED");
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction("ask.hasnewreply");
		filter.addAction("ask.removereplynotification");
		// Registration happens before the base-class check, so the receiver is registered even
		// when initSettings returns false; onDestroy unregisters it whenever it exists.
		if (dateChangeReceiver == null) {
			dateChangeReceiver = new DateChangeReceiver();
		}
		registerReceiver(dateChangeReceiver, filter);

		// Everything after this depends on the base class accepting the settings; on false the
		// screen is left unbuilt.
		if (!super.initSettings(savedInstanceState)) {
			return false;
		}

		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.top_home_selector);
		getSupportActionBar().setCustomView(R.layout.header_pregnant);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.getTitle();
		findViewById(Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android"));
		prepareLayout();
		setContentView(R.layout.main_v2);

		// 清空Frgment目录
		getSupportFragmentManager().popBackStack();

		// The pager adapter reads this catalog for its page count, so it must be set before the
		// adapter is attached.
		pregnancyWeeks = application.getWeekCatalog();

		PregnancyInfo userInfo = application.getPregnancyInfo();

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		// The menu replaces whatever is in menu_frame, the countdown is added to its container,
		// and both go through in a single commit.
		menuFragment = MenuFragment.newInstance();
		fragmentTransaction.replace(R.id.menu_frame, menuFragment);

		// 添加时钟面板
		countDownFragment = new CountDownFragment();
		fragmentTransaction.add(R.id.countdown, countDownFragment);

		// commit() only schedules the transaction, so the fragments get their views after this
		// method returns.
		fragmentTransaction.commit();

		// 添加主窗体
		weekPagerAdapter = new PregnantMainActivity.WeekPagerAdapter(
				getSupportFragmentManager());
		// Attaching the adapter causes pages to be created through WeekPagerAdapter.getItem.
		weekPager = (ViewPager) findViewById(R.id.weekpager);
		weekPager.setAdapter(weekPagerAdapter);
		weekPager.setOnPageChangeListener(pageChangeListener);

		int weekDay = userInfo.getWeekIndex();

		// Opens on the current week, or on the first page when the week index is negative.
		if (weekDay >= 0) {
			weekPager.setCurrentItem(weekDay);
		} else {
			weekPager.setCurrentItem(0);
		}

		getSlidingMenu().a(0);

		return true;
	}

	/**
	 * 界面内容将更新
	 */
	protected final void refreshPages() {
		// A negative week index skips the pager rebuild; the countdown is still updated if it
		// exists.
		int newWeek = application.getPregnancyInfo().getWeekIndex();
		if (newWeek >= 0) {
			// Because of POSITION_NONE every page is rebuilt, and then the pager moves to the new
			// current week.
			weekPagerAdapter.notifyDataSetChanged();
			weekPager.setCurrentItem(newWeek);
		}
		if (countDownFragment != null) {
			countDownFragment.updateViews(context);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The dates are refreshed before the countdown is redrawn, and only once the countdown
		// fragment exists.
		if (countDownFragment != null) {
			application.refreshDates();
			countDownFragment.updateViews(context);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initSettings.
		if (dateChangeReceiver != null)
			unregisterReceiver(dateChangeReceiver);
		application.release();

		super.onDestroy();
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Every selected position makes the same a(0) call on the sliding menu.
			switch (position) {
			case 0:
				getSlidingMenu().a(0);
				break;
			default:
				getSlidingMenu().a(0);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener();

	/**
	 * Runs on the thread that created the activity and takes messages from DateChangeReceiver. 106
	 * refreshes the dates and then the pages and countdown, and 120 rebuilds all week pages. 101
	 * or 105 with arg1 of 1 make the expected-date hint visible.
	 */
	Handler handler4 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 101:
			case 105:
				if (msg.arg1 == 1) {
					// In either branch the hint ends up visible; once the dates are refreshed,
					// refreshThread is also cleared.
					if (!PregnantApp.isDateRefreshed()) {
						if (!countDownFragment.expectedDateHintText.isShown()) {
							countDownFragment.expectedDateHintText
									.setVisibility(View.VISIBLE);
						}
					} else {
						countDownFragment.expectedDateHintText
								.setVisibility(View.VISIBLE);
						countDownFragment.refreshThread = null;
					}
				}
				break;
			case 106:// 日期改变
				application.refreshDates();
				refreshPages();
				break;

			case 120:
				weekPagerAdapter.notifyDataSetChanged();
				break;
			}

		}
	};

}
