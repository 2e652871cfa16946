/*
 * Lists the fetal-movement knowledge titles in a ListView built in code and opens the matching
 * entry when a title is tapped.
 */
package com.zenvomex.pregnant.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dratatec.pregnant.fortyweeks.R;
import com.zenvomex.pregnant.ui.MyFragment;

/**
 * The fetal-movement reference tab: the knowledge titles; a tap opens the entry.
 */
public class QuickeningReferenceFragment extends MyFragment {

	/**
	 * Returns a new instance on each call, with no arguments set.
	 */
	public static MyFragment getFragmentInstance() {
		return new QuickeningReferenceFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// The rows are the array's strings in order, so a row's position is also the index handed
		// to the knowledge screen.
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.knowledge_title)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				launchActivity(QuickeningKnowledgeActivity.createIntent(position));
			}
		});
		return listView;
	}
}
