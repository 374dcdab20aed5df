/*
 * Shows a column of TimeAxleDto time slots in item_time_axle rows. Each time label is coloured and
 * given an axle icon from the slot's usable and checked flags, and child views are cached in a
 * tagged Holder.
 */
package com.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.dto.TimeAxleDto;
import com.mm.meimei.R;

import java.util.List;

/**
 * 选择时间轴的listview的adapter
 */
public class ArrangeTimeAxleAdapter extends BaseAdapter{

	private Context context;
	private List<TimeAxleDto> list;

	public ArrangeTimeAxleAdapter(Context context, List<TimeAxleDto> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null. Changes to a slot's flags show only after the adapter is told
		// its data changed.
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
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.item_time_axle, null);
			holder=new Holder();
			
			holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			holder.iv_timeAxle=(ImageView)convertView.findViewById(R.id.iv_timeAxle);
			
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		TimeAxleDto time = list.get(position);
		holder.tv_time.setText(time.getTime());
		// There are three icon states: usable and checked, usable and unchecked, and unusable,
		// where the checked flag is ignored. Every branch sets both colour and icon because rows
		// are recycled.
		if(time.isUsable()){
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.time_axle_checked));
			if(time.isChecked()){
				holder.iv_timeAxle.setImageResource(R.drawable.usable_checked);
			}else{
				holder.iv_timeAxle.setImageResource(R.drawable.usable_notchecked);
			}
		}else{
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.time_axle_notchecked));
			holder.iv_timeAxle.setImageResource(R.drawable.unusable_notchecked);
		}
		return convertView;
	}

	private class Holder{
		private TextView tv_time;
		private ImageView iv_timeAxle;
	}
}
