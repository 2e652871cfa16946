/*
 * Lets the user write a note, pick a tag, save it, and browse saved notes in a list under the
 * editor. A title-bar button asks the bound PregnantService to sync notes. The note being edited
 * passes through the static mNote: createIntent sets it, onCreate fills the editor from it or
 * creates one, save writes it through Note.update, and onDestroy clears it. The list shares
 * mNoteList with noteListAdapter, so loadNoteList refills that list in place. Broadcasts for
 * changed or synced note data reload the list, and the synced one also restores the sync icon.
 */
package com.zenvomex.pregnant.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.MyActivity;
import com.zenvomex.pregnant.app.PregnantApp;
import com.zenvomex.pregnant.app.PregnantService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import myprivate.UnlockGesturePasswordActivity;

public class NoteActivity extends MyActivity {
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.fortyweek.NOTE";

	/**
	 * Static, so it is shared across instances: whichever createIntent ran last decides what the
	 * next onCreate edits. That is why createIntent() resets it to null for a blank note.
	 */
	private static Note mNote = null;

	/**
	 * Null until onServiceConnected runs and null again after a disconnect; the sync click checks
	 * it before any use.
	 */
	private PregnantService mPregnantService;

	private GridView gridView;
	private ListView mListView;

	private EditText mEditContent;
	private TextView mNoteTime;
	private TextView mNoteTag;
	private TextView mNoteCount;
	
	private TextView save_btn;
	
	private TextView tag;
	Dialog mTagSelDialog;

	/**
	 * Tag of the note in the editor; 1 equals NoteTagItem.TAG_NONE, the default for a new note.
	 */
	private int mTagId = 1;

	/**
	 * Size of mNoteList after the last reload, shown by showNoteCount.
	 */
	private int noteCount = 0;

	ArrayList<NoteTagItem> mTagItems = new ArrayList<NoteTagItem>();

	/**
	 * Backing list handed to noteListAdapter. It must be refilled in place rather than replaced,
	 * or the adapter would keep showing the old list.
	 */
	ArrayList<Note> mNoteList = new ArrayList<Note>();

	/**
	 * Prepares a launch for a blank note. The intent carries no extras, so the choice travels
	 * through the static mNote instead.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		mNote = null;
		return intent;
	}

	/**
	 * Prepares a launch that edits the given note. The note object itself is kept in mNote, not in
	 * the intent.
	 */
	public static Intent createIntent(Note note) {
		Intent intent = new Intent(LAUNCH_ACTION);
		mNote = note;
		return intent;
	}

	private MyReceiver mListener = null;

	/**
	 * Releases the receiver and the service binding taken in onCreate. It then clears mNote so a
	 * later launch that skips createIntent does not reopen this note.
	 */
	@Override
	protected void onDestroy() {
		if (mListener != null) {
			unregisterReceiver(mListener);
		}
		super.onDestroy();
		if (mConnection != null) {
			unbindService(mConnection);
		}
		mNote = null;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.top_left:
				finish();
				break;
			case R.id.save_btn:
				save();
				break;			
			case R.id.tag:
				tagSelect();
				break;
			// Sync button, which needs a logged-in user and a bound service. When checkNoteSync
			// returns false, a sync starts and the icon is blanked until the synced broadcast
			// brings it back. Otherwise only setNeedSync is called and the sync_note_today message
			// is shown.
			case R.id.top_right:
				if ( PregnantApp.isLogined() == false  ) {
					 Toast.makeText(mContext, getString(R.string.sync_need_login), Toast.LENGTH_SHORT).show(); 
					 break;
				}
				// The click is silently ignored while the service binding has not connected yet.
				if ( mPregnantService == null ) {
					 break;
				}
				if ( mPregnantService.checkNoteSync() == false ) {
					 Toast.makeText(mContext, getString(R.string.sync_data_begin),Toast.LENGTH_SHORT).show();
					 mPregnantService.syncNote(false);
					 showSyncIcon(false);
				} else  {
					 Toast.makeText(mContext, getString(R.string.sync_note_today),Toast.LENGTH_SHORT).show();
					 mPregnantService.setNeedSync();
				}
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {			
			// The position indexes mTagItems, the same list the grid adapter shows, so the tapped
			// cell maps to its tag id. For the third cell this gives TAG_RENSHENFANYIN, 3.
			mTagId = mTagItems.get(position).getId();
			mTagSelDialog.dismiss();
			showNoteTag();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before the layout is built; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("com.dratatec.pregnant.record.note.datachanged");
		filter.addAction("com.dratatec.pregnant.record.note.synced");
		mListener = new MyReceiver();
		registerReceiver(mListener, filter);
		
		setContentView(R.layout.note);
		initTitle();
		
		mEditContent =(EditText) findViewById(R.id.content_edit);
		tag =(TextView) findViewById(R.id.tag);
		tag.setOnClickListener(mOnClickListener);

		mNoteTime = (TextView) findViewById(R.id.time);
		// The tag view and mNoteTag are the same view, so the tag label is both the click target
		// and the display of the current tag.
		mNoteTag = (TextView) findViewById(R.id.tag);
		// Must run before showNoteTime, which reads mNote's date. An existing note fills the
		// editor text and tag; otherwise a new Note is made and its date feeds the time label.
		if (mNote != null) {
			mEditContent.setText(mNote.getContent());
			mTagId = mNote.getTagId();
		} else {
			mNote = new Note();
		}		
		mTagItems = NoteTagItem.load(this);
		showNoteTag();
		showNoteTime();
		
		save_btn=(TextView)this.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(mOnClickListener);

		mNoteCount = (TextView) findViewById(R.id.listTitle);

		mListView = (ListView) findViewById(R.id.noteListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				noteListClick(position);
			}
		});
		// The adapter wraps mNoteList directly and is attached to the ListView in onResume through
		// showNoteList.
		this.adapter = new noteListAdapter((Activity)this.mContext, mNoteList, mListView);
		// mPregnantService stays null until mConnection's onServiceConnected is called.
		bindService(PregnantService.createIntent(this), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list on every resume, so notes changed in other screens show on return.
		showNoteList();
		// When the app reports itself locked, the gesture unlock screen is launched over this one.
		if ( PregnantApp.getAppInstance().isLocked() ) {
			Intent intent = UnlockGesturePasswordActivity.createIntent();
			launchActivity(intent);
		}
	}
	
	private void initTitle() {
		ImageView btn_backView = (ImageView) findViewById(R.id.top_left);
		btn_backView.setImageResource(R.drawable.icon_back);
		ImageView editView = (ImageView) findViewById(R.id.top_right);
		editView.setImageResource(R.drawable.icon_sync);

		btn_backView.setOnClickListener(mOnClickListener);
		editView.setOnClickListener(mOnClickListener);

		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(getString(R.string.tool_note));
	}
	
	/**
	 * Swaps the title-bar image: true restores icon_sync, and false shows default_pic_none while a
	 * sync runs.
	 */
	private void showSyncIcon(boolean showicon) {
		ImageView editView = (ImageView) findViewById(R.id.top_right);
		if ( showicon ) {
			editView.setImageResource(R.drawable.icon_sync);
		} else {
			editView.setImageResource(R.drawable.default_pic_none);
		}
	}
	
	private void noteListClick(int position) {
		// The position matches mNoteList because the list adapter displays that same list in the
		// same order; only the note id is passed on.
		launchActivity(mContext, NoteViewActivity.createIntent(mNoteList.get(position).getId()));
	}

	/**
	 * Date counts years from 1900 and months from 0, hence the offsets; a getMonth() of 0 shows as
	 * month 1. getDay() gives the weekday index that DateTimeHelper turns into the weekday label.
	 */
	private void showNoteTime() {
		Date date = this.mNote.getDate();
		String text = getString(R.string.YY_MM_DD_HH_MM, date.getYear() + 1900,
				date.getMonth() + 1, date.getDate(), date
						.getHours(), date.getMinutes()) + " " +
						mContext.getString(R.string.week2) +
						DateTimeHelper.getChineseWeek(mContext, date.getDay());
		mNoteTime.setText(text);
	}

	private void showNoteTag() {
		mNoteTag.setText(NoteTagItem.getTitleById(this, mTagId));
	}

	private void showNoteCount() {
		mNoteCount.setText(getString(R.string.note_count_prefix, noteCount));
	}

	/**
	 * Fills mNoteList with notes whose deleted column is 0, then reverses the query's order for
	 * display. Database errors are only logged, and the list stays empty because it was cleared
	 * first.
	 */
	private void loadNoteList() {
		if (mNoteList.size() > 0) {
			mNoteList.clear();
		}
		try {
			Dao<Note, Integer> dao = getDataHelper().getNoteDao();
			(new NoteDao()).loadShowList(dao, mNoteList);
			Collections.reverse( mNoteList);
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used on resume: attaching the adapter again also redraws the list.
	 */
	private void showNoteList() {
		loadNoteList();
		mListView.setAdapter(adapter);
		noteCount = mNoteList.size();
		showNoteCount();
	}
	
	/**
	 * Used after a save or a broadcast. The adapter is already attached, so notifying it of the
	 * refilled list is enough.
	 */
	private void updateNoteList() {
		loadNoteList();
		adapter.notifyDataSetChanged();
		noteCount = mNoteList.size();
		showNoteCount();
	}

	/**
	 * Empty text is refused with a hint. Otherwise the content and tag are copied into mNote and
	 * written with Note.update. On success the editor resets to a blank note and the list reloads;
	 * a false result or an exception shows the commit error and leaves the editor unchanged.
	 */
	private void save() {
		String content = mEditContent.getText().toString();
		if (content.length() == 0) {
			Toast.makeText(this.mContext, mContext.getString(R.string.error_note_content_empty_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		mNote.setContent(content);
		mNote.setTag(mTagId);

		try {
			Dao<Note, Integer> dao = getDataHelper().getNoteDao();
			if (Note.update(dao, mNote)) {
				Toast.makeText(this.mContext, mContext.getString(R.string.success_note_commit), Toast.LENGTH_SHORT).show();
			    initNote();
				updateNoteList();
			} else {
				Toast.makeText(this.mContext, mContext.getString(R.string.error_note_commit),
						Toast.LENGTH_SHORT).show();
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
			Toast.makeText(this.mContext, mContext.getString(R.string.error_note_commit),
					Toast.LENGTH_SHORT).show();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
			Toast.makeText(this.mContext, mContext.getString(R.string.error_note_commit),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts a fresh blank note after a save: a new Note, the tag back to 1, empty text, and the
	 * tag and time labels redrawn from the new state.
	 */
	private void initNote() {
		mNote = null;
		mNote = new Note();
		mTagId = 1;
		mEditContent.setText("");
		showNoteTag();
		showNoteTime();
	}

	/**
	 * Any earlier dialog is dismissed first, so only one tag picker is open. The grid lists
	 * mTagItems, and its click listener records the choice and dismisses this dialog through
	 * mTagSelDialog.
	 */
	private void tagSelect() {
		if (mTagSelDialog != null) {
			mTagSelDialog.dismiss();
			mTagSelDialog = null;
		}
		
		View localView = getLayoutInflater().inflate(R.layout.dialoggrid, null);
		gridView = (GridView) localView.findViewById(R.id.gridview);
		gridView.setAdapter(new MyTagGridAdapter(mTagItems));
		gridView.setOnItemClickListener(mGridOnItemClickListener);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog localAlertDialog = builder.create();
		localAlertDialog.setView(localView, 0, 0, 0, 0);
		mTagSelDialog = localAlertDialog;
		mTagSelDialog.show();
	}

	static public String getAction() {
		return LAUNCH_ACTION;
	}
	
	/**
	 * Actions are compared ignoring case, and a null action is ignored. A data change only reloads
	 * the list. A finished sync also restores the sync icon that was blanked when the sync
	 * started.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( action != null && action.equalsIgnoreCase("com.dratatec.pregnant.record.note.datachanged")) {
				updateNoteList();
			} else {
				if ( action != null && action.equalsIgnoreCase("com.dratatec.pregnant.record.note.synced")) {
					updateNoteList();
					showSyncIcon(true);
				}
			} 
		}

	}
	/**
	 * Grid adapter for the tag picker. Item ids are just positions, and each cell's TextView also
	 * carries its NoteTagItem as a tag.
	 */
	private class MyTagGridAdapter extends BaseAdapter {

		private ArrayList<NoteTagItem> mItems = new ArrayList<NoteTagItem>();

		MyTagGridAdapter(ArrayList<NoteTagItem> items) {
			this.mItems = items;
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int i) {
			return (NoteTagItem) mItems.get(i);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled cells reuse the ViewHolder stored in the view's tag, so findViewById runs only
		 * when a cell is first inflated.
		 */
		public View getView(int position, View v, ViewGroup view) {
			ViewHolder holder = null;
			NoteTagItem item = (NoteTagItem) mItems.get(position);
			if (v == null) {
				holder = new ViewHolder();
				v = LayoutInflater.from(mContext).inflate(R.layout.dialoggriditem, null);
				holder.textview = ((TextView) v.findViewById(R.id.text));
				v.setTag(holder);
			} else {
				holder = ((ViewHolder) v.getTag());
			}
			holder.textview.setText(item.getTitle());
			holder.textview.setTag(item);
			return v;
		}
		
		class ViewHolder {

			TextView textview;

		}

	}
	
	/**
	 * List adapter over mNoteList. Resource id 0 is passed to ArrayAdapter because getView
	 * inflates note_list_item itself.
	 */
	public class noteListAdapter extends ArrayAdapter<Note>  {

		 Context ctx;
		
		public noteListAdapter(Activity context, List<Note> objects, ListView listview) {
			super(context, 0, objects);
			this.ctx = context;		
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
	    {

			// A row is inflated only when no recycled view is offered; the three fields are looked
			// up and refilled for every position.
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	            convertView = inflater.inflate(R.layout.note_list_item, null);
	        }
			
			Note item = getItem(position);
			TextView tv = null;
			
			tv = (TextView) convertView.findViewById(R.id.content);
			tv.setText(item.getContent());
			
			tv = (TextView) convertView.findViewById(R.id.tag);
			tv.setText(NoteTagItem.getTitleById(this.ctx, item.getTagId()));
			
			tv = (TextView) convertView.findViewById(R.id.time);
			Date date = item.getDate();
			// Uses the same format as showNoteTime, so list rows and the editor header read alike.
			String text = getString(R.string.YY_MM_DD_HH_MM, date.getYear() + 1900,
					date.getMonth() + 1, date.getDate(), date
							.getHours(), date.getMinutes()) + " " +
							mContext.getString(R.string.week2) +
							DateTimeHelper.getChineseWeek(mContext, date.getDay());
			tv.setText(text);
			return convertView;
	    }
	};
	
	noteListAdapter adapter;

	/**
	 * Binding callbacks that keep mPregnantService current. The binder is cast to
	 * PregnantService.MyBinder to reach the service object.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mPregnantService = PregnantService.MyBinder.class.cast(binder).getService();
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPregnantService = null;
		}
	};
	
}
