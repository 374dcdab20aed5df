/*
 * Adapts a list of store posts (DianPostDto) to list rows that each show only the post name,
 * inflated from item_shop_post. A row view is inflated only when no recycled one is passed in, and
 * the name TextView is fetched through ViewHolder.get, which caches it in the row's tag.
 */
package com.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.dto.DianPostDto;
import com.mm.meimei.R;

import java.util.List;

/**
 * 门店岗位列表的适配器
 */
public class ArrangePostListingAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list directly, so edits to that list show on the next
	 * notifyDataSetChanged.
	 */
	private List<DianPostDto> list;

	public ArrangePostListingAdapter(Context context, List<DianPostDto> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_post, parent, false);
		}
		TextView tv_postName = ViewHolder.get(convertView, R.id.tv_postName);
		tv_postName.setText(list.get(position).getPost());
		return convertView;
	}
}
