/*
 * Records four body measurements and lists the past records. The save button parses all four
 * fields; if any is not a number, nothing is written. Otherwise PhysiqueDao looks for a record
 * made today, which is reused, or a new pregnancy-type record is made, and commit writes the
 * values. A successful write reloads the list, which is rebuilt from the database into the string
 * list the adapter shares, in the reverse of load order.
 */
package com.zenvomex.pregnant.record;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.MyActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Physique record (the Tools tile PHYSIQUE.RECORD): weight, bust, waistline and foot, one record a
 * day as PhysiqueDao keeps them, and the list of the records, newest first.
 */
public class PhysiqueRecordActivity extends MyActivity {

	private EditText mWeightEdit;
	private EditText mBustEdit;
	private EditText mWaistlineEdit;
	private EditText mFootEdit;

	/**
	 * The adapter is built on this very list, so showList fills it in place and then notifies the
	 * adapter.
	 */
	private ArrayList<String> mItems = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:
				finish();
				break;
			case R.id.save_btn:
				save();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.physique_record);
		initTitle();

		mWeightEdit = (EditText) findViewById(R.id.weight_edit);
		mBustEdit = (EditText) findViewById(R.id.bust_edit);
		mWaistlineEdit = (EditText) findViewById(R.id.waistline_edit);
		mFootEdit = (EditText) findViewById(R.id.foot_edit);
		findViewById(R.id.save_btn).setOnClickListener(mOnClickListener);

		// The adapter must exist before showList runs, because showList calls notifyDataSetChanged
		// on it.
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mItems);
		((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
		showList();
	}

	private void initTitle() {
		ImageView left = (ImageView) findViewById(R.id.top_left);
		left.setImageResource(R.drawable.icon_back);
		left.setOnClickListener(mOnClickListener);
		((TextView) findViewById(R.id.top_title)).setText(getString(R.string.tool_physique));
	}

	/**
	 * Today's record is updated if there is one, else a new one is added.
	 */
	private void save() {
		float weight, bust, waistline, foot;
		try {
			// An empty field fails to parse too, so all four fields are required.
			weight = Float.parseFloat(mWeightEdit.getText().toString());
			bust = Float.parseFloat(mBustEdit.getText().toString());
			waistline = Float.parseFloat(mWaistlineEdit.getText().toString());
			foot = Float.parseFloat(mFootEdit.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(mContext, getString(R.string.error_physique_input), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Dao<Physique, Integer> dao = getDataHelper().getPhysiqueDao();
			Physique physique = new PhysiqueDao().findToday(dao);
			// If there is no record for today, a fresh one is made, typed as a pregnancy record.
			if (physique == null) {
				physique = new Physique(Physique.TYPE_PREGNANT);
			}
			// A false result from commit and a database error both end at the failure toast below.
			if (physique.commit(dao, weight, bust, waistline, foot)) {
				Toast.makeText(mContext, getString(R.string.success_physique_commit), Toast.LENGTH_SHORT).show();
				showList();
				// Returning here skips the failure toast.
				return;
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		Toast.makeText(mContext, getString(R.string.error_physique_commit), Toast.LENGTH_SHORT).show();
	}

	private void showList() {
		ArrayList<Physique> records = new ArrayList<Physique>();
		try {
			new PhysiqueDao().load(getDataHelper().getPhysiqueDao(), records);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		// The last record that load returned is shown first.
		Collections.reverse(records);
		mItems.clear();
		for (Physique p : records) {
			mItems.add(getString(R.string.physique_item, p.getDateString(), p.getWeightString(),
					p.getBustString(), p.getWaistlineString(), p.getFootString()));
		}
		mAdapter.notifyDataSetChanged();
	}
}
