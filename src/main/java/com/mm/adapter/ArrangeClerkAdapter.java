/*
 * Fills item_arrange_clerk rows from a list of DianUserInfoDto clerks, showing photo, sex icon,
 * number, name and post. Each new row caches its child views in a Holder stored as the view's tag,
 * so recycled rows skip the findViewById lookups.
 */
package com.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.dto.DianUserInfoDto;
import com.mm.meimei.R;
import com.mm.tools.ImageLoaderUtil;
import com.mm.view.CircleImageView;

import java.util.List;

/**
 * 选择店员listview的适配器
 */
public class ArrangeClerkAdapter extends BaseAdapter{
	private Context context;
	private List<DianUserInfoDto> list;// adapter数据源

	public ArrangeClerkAdapter(Context context, List<DianUserInfoDto> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list shows no rows.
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
			// Inflated with a null parent, so the inflater does not apply layout parameters from
			// the row's root element.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_arrange_clerk, null);
			holder = new Holder();
			holder.iv_clerk_img = (CircleImageView) convertView.findViewById(R.id.iv_clerk_img);
			holder.iv_clerk_sex = (ImageView) convertView.findViewById(R.id.iv_clerk_sex);
			holder.tv_clerkNo = (TextView) convertView.findViewById(R.id.tv_clerkNo);
			holder.tv_clerkName = (TextView) convertView.findViewById(R.id.tv_clerkName);
			holder.tv_clerkPost = (TextView) convertView.findViewById(R.id.tv_clerkPost);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the Holder that was set when it was inflated.
			holder = (Holder) convertView.getTag();
		}

		DianUserInfoDto dto = list.get(position);
		// The image loader is called only for a non-null, non-empty picture path; otherwise the
		// row drops any load still pending for it and shows the default picture.
		if (dto.getPicPath() != null && !"".equals(dto.getPicPath())) {
			ImageLoaderUtil.imageLoader.displayImage(dto.getPicPath(),holder.iv_clerk_img, null,
					ImageLoaderUtil.animateFirstListener);
		} else {
			ImageLoaderUtil.imageLoader.cancelDisplayTask(holder.iv_clerk_img);
			holder.iv_clerk_img.setImageResource(R.drawable.ic_default_picture);
		}
		// "0" selects the girl icon; any other value, including null, selects the boy icon.
		if ("0".equals(dto.getUserSex())) {
			holder.iv_clerk_sex.setImageResource(R.drawable.ic_girl);
		} else {
			holder.iv_clerk_sex.setImageResource(R.drawable.ic_boy);
		}
		// Texts are set on every bind so that a recycled row never keeps another clerk's details.
		holder.tv_clerkNo.setText(dto.getUserNo());
		holder.tv_clerkName.setText(dto.getUserCname());
		holder.tv_clerkPost.setText(dto.getPost());
		return convertView;
	}

	/**
	 * Holds the five child views, found once per inflated row.
	 */
	private class Holder {
		private CircleImageView iv_clerk_img;
		private TextView tv_clerkNo, tv_clerkName, tv_clerkPost;
		private ImageView iv_clerk_sex;

	}
	
}
