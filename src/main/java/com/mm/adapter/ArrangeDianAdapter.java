/*
 * Lists DianInfoDto shops in item_arrange_dian rows with name, address and the straight-line
 * distance from the position held in MeiMeiApplication.latitude and longitude to the shop's
 * coordinates, reusing child views through a tagged Holder.
 */
package com.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.mm.dto.DianInfoDto;
import com.mm.meimei.MeiMeiApplication;
import com.mm.meimei.R;

import java.util.List;

public class ArrangeDianAdapter extends BaseAdapter{
	private Context context;
	private List<DianInfoDto> list;// adapter数据源

	public ArrangeDianAdapter(Context context, List<DianInfoDto> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_arrange_dian, null);
			holder = new Holder();

			holder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_shopName);
			holder.tv_straightDistance = (TextView) convertView.findViewById(R.id.tv_straightDistance);
			holder.tv_shopAddress = (TextView) convertView.findViewById(R.id.tv_shopAddress);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DianInfoDto dto = list.get(position);
		holder.tv_shopName.setText(dto.getDianName());
		// Kept when either coordinate is null or empty, so a shop without a location shows 0km.
		String distance = "0km";
		if(dto.getLongitude() != null && !"".equals(dto.getLongitude()) && dto.getLatitude() != null && !"".equals(dto.getLatitude())){
			LatLng latlngBegin = new LatLng(MeiMeiApplication.latitude,MeiMeiApplication.longitude);
			// Both strings must be numeric; a non-numeric value makes parseDouble throw
			// NumberFormatException.
			double longitude = Double.parseDouble(dto.getLongitude());
			double latitude = Double.parseDouble(dto.getLatitude());
			LatLng latlngEnd = new LatLng(latitude, longitude);
			// The map library returns this distance in metres, measured between the two LatLng
			// points.
			float lineDistance = AMapUtils.calculateLineDistance(latlngBegin, latlngEnd);
			// 超过1000米时以公里显示
			if(lineDistance > 1000){
				// For example, 1534.6 m becomes "1.5km", while exactly 1000 m stays in the else
				// branch as "1000.0m". String.format uses the default locale, so the decimal
				// separator can differ.
				distance = String.format("%.1f", (lineDistance/1000))+"km";
			}else{
				distance =String.format("%.1f", lineDistance) + "m";
			}
		}
		holder.tv_straightDistance.setText(distance);
		holder.tv_shopAddress.setText(dto.getContactsAddress());
		return convertView;
	}

	private class Holder {

		private TextView tv_shopName, tv_straightDistance, tv_shopAddress;

	}
}
