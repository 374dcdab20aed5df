/*
 * Binds consumption records to list rows showing shop name, post type, amount and time. A row is
 * inflated only when no recycled view is given. Its four TextViews are found once, kept in a
 * Holder stored as the view's tag, and read back from the tag on later binds.
 */
package com.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.dto.ConsumeRecordDto;
import com.mm.meimei.R;

import java.util.List;

/**
 * 消费记录适配器
 */
public class ConsumeRecordAdapter extends BaseAdapter {

	private Context context;
	private List<ConsumeRecordDto> list;

	public ConsumeRecordAdapter(Context context, List<ConsumeRecordDto> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_consume_history, null);
			holder = new Holder();
			holder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_shopName);
			holder.tv_postType = (TextView) convertView.findViewById(R.id.tv_postType);
			holder.tv_consumeMoney = (TextView) convertView.findViewById(R.id.tv_consumeMoney);
			holder.tv_consumeTime = (TextView) convertView.findViewById(R.id.tv_consumeTime);
			convertView.setTag(holder);
		} else {
			// A recycled view here always came from this adapter, so its tag is the Holder set
			// above.
			holder = (Holder) convertView.getTag();
		}
		ConsumeRecordDto dto = list.get(position);
		holder.tv_shopName.setText(dto.getJdianName());
		holder.tv_postType.setText(dto.getPostTypeExplain());
		// Appends the yuan unit to whatever getPostMoney returns, so a value of 88 shows as 88元.
		holder.tv_consumeMoney.setText(dto.getPostMoney() + "元");
		holder.tv_consumeTime.setText(dto.getPostDate());
		return convertView;
	}

	/**
	 * Caches the row's child views, so each bind only sets text.
	 */
	private class Holder {
		private TextView tv_shopName, tv_postType, tv_consumeMoney, tv_consumeTime;
	}
}
