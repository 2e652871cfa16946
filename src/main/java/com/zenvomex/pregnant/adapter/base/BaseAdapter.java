package com.zenvomex.pregnant.adapter.base;

import android.view.View;
import android.view.ViewGroup;

import com.zenvomex.base.mvc.BaseController;
import com.zenvomex.base.mvc.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of type T. Each row view comes from newView and is kept in the row's
 * tag for reuse; a controller from newController binds the item to it.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	private List<T> mData = new ArrayList<T>();

	protected abstract BaseView newView(int itemType, T t, ViewGroup parent);

	protected abstract BaseController newController(int itemType, T t);

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T t = getItem(position);
		int itemType = getItemViewType(position);
		BaseView view;
		if (convertView == null) {
			view = newView(itemType, t, parent);
			convertView = view.getView();
			convertView.setTag(view);
		} else {
			view = (BaseView) convertView.getTag();
		}
		newController(itemType, t).bind(view, t);
		return convertView;
	}

	public void add(int index, T t) {
		mData.add(index, t);
	}

	public void addAll(List<T> list) {
		mData.addAll(list);
	}

	public void addAll(int index, List<T> list) {
		mData.addAll(index, list);
	}

	public void remove(T t) {
		mData.remove(t);
	}

	public void clear() {
		mData.clear();
	}

	/**
	 * The adapter's own list, so changes made through it (e.g. an iterator's remove) change the
	 * rows.
	 */
	public List<T> getData() {
		return mData;
	}

	/**
	 * Replaces the rows with the given items and redraws.
	 */
	public void setData(List<T> list) {
		mData.clear();
		mData.addAll(list);
		notifyDataSetChanged();
	}
}
