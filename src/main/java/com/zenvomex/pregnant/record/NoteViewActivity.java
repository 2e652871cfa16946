/*
 * Shows one note record, lets the user edit its text and pick a tag, and then saves or deletes it
 * through the ORMLite note Dao. onCreate loads the tag list, binds the views and reads the note id
 * from the launch intent. It fills the screen only when the note was found. A single click
 * listener handles the back, delete, save and tag views. Taps on the tag grid dialog change
 * mNote's tag in memory and refresh the label. After a successful save or delete, a broadcast is
 * sent and the activity finishes.
 */
package com.zenvomex.pregnant.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.helper.DateTimeHelper;
import com.zenvomex.pregnant.MyActivity;

import java.util.ArrayList;
import java.util.Date;

public class NoteViewActivity extends MyActivity {

	private static final String TAG = NoteViewActivity.class.getSimpleName();
	private static final String LAUNCH_ACTION = "com.dratatec.pregnant.record.noteview";
	private static final String EXTRA_ID = "noteRecordID";
	private static final int STATE_VIEW = 1;
	private static final int STATE_EDIT = 2;
	private EditText contentEdit;
	private Note mNote;
	private TextView noteTag;
	private TextView noteTime;
	private TextView save_btn;
	private Dialog mTagSelDialog;
	private GridView gridView;

	/**
	 * Puts the id in as a long extra under EXTRA_ID; onCreate reads it back with getLongExtra and
	 * narrows it to int.
	 */
	public static Intent createIntent(long id){
		Intent intent = new Intent(LAUNCH_ACTION);
        intent.putExtra(EXTRA_ID, id);
        return intent;
	}
	
	public NoteViewActivity() {
		super();
		mNote = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before any view is bound, so the tag grid adapter and mGridOnItemClickListener
		// index the same list later.
		mTagItems = NoteTagItem.load(this);
		setContentView(R.layout.noteview);
		initTitle();
		
		contentEdit = (EditText)findViewById(R.id.content_edit);
		noteTag = (TextView)findViewById(R.id.tag);
		noteTag.setOnClickListener(this.mOnClickListener);
		noteTime = (TextView)findViewById(R.id.time);
		save_btn = (TextView)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this.mOnClickListener);
		
		Intent intent = getIntent();
		// An intent without the extra gives -1, so onCreate returns early with empty fields and
		// mNote still null.
		int id = (int)intent.getLongExtra(EXTRA_ID, -1);
		if (id == -1)
			return;
		// load reports whether the query succeeded and found a note; only then does showNote read it.
		if (load(id)){
			showNote();
		}
	}
	
	private void initTitle() {
		ImageView left = (ImageView)findViewById(R.id.top_left);
		left.setImageResource(R.drawable.icon_back);
		ImageView right = (ImageView)findViewById(R.id.top_right);
		right.setImageResource(R.drawable.icon_delete_white);
		left.setOnClickListener(this.mOnClickListener);
        right.setOnClickListener(this.mOnClickListener);
        
        TextView title = (TextView)findViewById(R.id.top_title);
        title.setText(this.getString(R.string.tool_edit));
	}
	
	private void showNote(){
		this.contentEdit.setText(mNote.getContent());
		showNoteTime();
		showNoteTag();
	}
	
	/**
	 * The deprecated Date getters count the year from 1900 and the month from 0, so both are
	 * shifted before formatting; getDay() gives the weekday as 0 to 6, and the helper turns it
	 * into the weekday name.
	 */
	private void showNoteTime(){
		Date d = mNote.getDate();
		noteTime.setText(getString(R.string.YY_MM_DD_HH_MM,
			d.getYear() +1900, 
			d.getMonth()+1, 
			d.getDate(),
			d.getHours(),
			d.getMinutes())
			+ " " + mContext.getString(R.string.week2)
			+ DateTimeHelper.getChineseWeek(mContext, d.getDay()));
	}
	
	private void showNoteTag(){
		// The label is looked up from the note's tag id on every call, so it stays current after
		// the grid dialog changes the tag.
		String tag = NoteTagItem.getTitleById(this, mNote.getTagId());
		this.noteTag.setText(tag);
	}
	
	private boolean load(int id) {
		try {
			Dao<Note, Integer> dao = getDataHelper().getNoteDao();
			mNote = new NoteDao().find(dao, id);
			return mNote != null;
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return false;
	};
	
	/**
	 * Empty text is rejected with a toast and nothing is written. Otherwise the text goes into
	 * mNote before the commit. A false commit result and either SQL exception both reach the
	 * failure toast at the end. Only a true return lets the click handler broadcast and close the
	 * screen.
	 */
	private boolean save(){
		String content = this.contentEdit.getText().toString();
		if (content.length() == 0){
			Toast.makeText(mContext, mContext.getString(R.string.error_note_content_empty_hint), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		mNote.setContent(content);
		
		try {
			Dao<Note, Integer> dao = getDataHelper().getNoteDao();
			if (mNote.commit(dao)) {
				Toast.makeText(mContext, mContext.getString(R.string.success_note_commit), Toast.LENGTH_SHORT).show();
				return true;
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		Toast.makeText(mContext, mContext.getString(R.string.error_note_commit), Toast.LENGTH_SHORT).show();
		return false;
	}
	
	/**
	 * Either SQL exception skips the return inside the try, so the error toast is shown and false
	 * stops the caller from broadcasting or finishing.
	 */
	private boolean delete(){
		try {
			Dao<Note, Integer> dao = getDataHelper().getNoteDao();
			if (Note.delete(dao, mNote)){
				Toast.makeText(mContext, mContext.getString(R.string.success_note_delete), Toast.LENGTH_SHORT).show();
			}
			return true;
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		Toast.makeText(mContext, mContext.getString(R.string.error_note_delete), Toast.LENGTH_SHORT).show();
		return false;
	}
	

	/**
	 * One listener serves all four clickable views and branches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) { 
			case R.id.save_btn:
				if (save()){
					notifyNoteChanged();
					finish();
				}
				break;
			case R.id.top_left:
				finish();
				break;
			case R.id.top_right:
				// Deleting needs confirmation. The positive button runs delete() and broadcasts
				// and finishes only when it returns true; the negative button only closes the
				// dialog.
				Dialog builder = new AlertDialog.Builder(mContext) 
                .setMessage(getString(R.string.omenu_note_delete_record))
                .setPositiveButton(getString(R.string.omenu_ok), 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (delete()){
                                	notifyNoteChanged();
                                	finish();
                                }
                            }
                })
                .setNegativeButton(getString(R.string.omenu_cancel), 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                }).create();
				builder.show();
				break;
			case R.id.tag:
				tagSelect();
				break;
			}
		}
	};
	/**
	 * The broadcast carries no extras, so receivers learn only that note data changed, not which
	 * note.
	 */
	private void notifyNoteChanged() {
			Intent intent1 = new Intent("com.dratatec.pregnant.record.note.datachanged");
		    mContext.sendBroadcast(intent1);
	}
	
	/**
	 * Starts empty and is replaced in onCreate; the grid adapter keeps a reference to this same
	 * list.
	 */
	ArrayList<NoteTagItem> mTagItems = new ArrayList<NoteTagItem>();
	private AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener(  
	        ) {  
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mTagItems directly, which matches the grid because its adapter
            // wraps this list. Only mNote changes here; nothing is committed until save runs.
            mNote.setTag(mTagItems.get(position).getId());
            mTagSelDialog.dismiss();
			showNoteTag();
		}
	}; 
	
	/**
	 * A dialog still held from an earlier call is dismissed first, so mTagSelDialog tracks at most
	 * one. A new grid view and adapter are built on each call, and setView with zero spacing puts
	 * the grid against the dialog edges.
	 */
	private void tagSelect(){
		if (mTagSelDialog != null){
			mTagSelDialog.dismiss();
			mTagSelDialog = null;
		}
		LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialoggrid, null);
        this.gridView = (GridView)view.findViewById(R.id.gridview);
        this.gridView.setAdapter(new MyTagGridAdapter(this.mTagItems));
        this.gridView.setOnItemClickListener(this.mGridOnItemClickListener);
        
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        AlertDialog dialog = localBuilder.create();
        dialog.setView(view, 0, 0, 0, 0);
        mTagSelDialog = dialog;
        mTagSelDialog.show();
	}
	
	 /**
	  * Holds the list passed to the constructor, replacing the empty list from the field
	  * initializer.
	  */
	 private class MyTagGridAdapter extends BaseAdapter {

	        private ArrayList<NoteTagItem> mItems = new ArrayList<NoteTagItem>();

	        MyTagGridAdapter(ArrayList<NoteTagItem> items){
	        	mItems = items;
	        }
	        public int getCount() {
	            return mItems.size(); 
	        }

	        public Object getItem(int position) {
	            return mItems.get(position);              //返回索引的对象
	        }

	        public long getItemId(int position) {         
	            return position;                          //返回行号position
	        }

	        /**
	         * A recycled view brings its ViewHolder in its tag, so the item layout is inflated
	         * only when there is no view to reuse. Each call rebinds the text, and the TextView's
	         * tag is set to the item shown at that position.
	         */
	        public View getView(int position, View view,  
	                ViewGroup parent) {
	            NoteTagItem item = mItems.get(position);
            	ViewHolder holder;
                View retView = view;
                if (retView == null) {
                	holder = new ViewHolder();
                	retView = LayoutInflater.from(mContext).inflate(R.layout.dialoggriditem, null);
	                holder.textview = (TextView)retView.findViewById(R.id.text);
	                retView.setTag(holder);
                } else {
                	holder = (ViewHolder)retView.getTag(); 
                }
                holder.textview.setText(item.getTitle());
                holder.textview.setTag(item);
                
	            return retView;
	        }

	       class ViewHolder{
	    	   TextView textview;
	       }
	    }
	
}
