/*
 * Drives a two-level expandable list of membership cards: each ShopDto is a group, and the
 * CardInfoDto entries in its getSubList() are its children. Group rows split the shop name into a
 * one-character head and the rest. Child rows show the card type plus either the time left until
 * expiry, a remaining use count or a money balance. Both kinds of row reuse their child views
 * through tagged holders.
 */
package com.mm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mm.dto.CardInfoDto;
import com.mm.dto.ShopDto;
import com.mm.meimei.R;
import com.mm.tools.Utils;

import java.util.Date;
import java.util.List;

/**
 * 我的会员卡适配器
 */
public class CardListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<ShopDto> shopList;

	public CardListAdapter(Context context, List<ShopDto> shopList) {
		this.context = context;
		this.shopList = shopList;

	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// getSubList() must be non-null for every shop; it is read here, in getChildrenCount and
		// in getChildView.
		return shopList.get(groupPosition).getSubList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		HolderSub holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_vipcards_sub, null);
			holder = new HolderSub();
			holder.tv_cardType = (TextView) convertView
					.findViewById(R.id.tv_cardType);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (HolderSub) convertView.getTag();
		}
		ShopDto shopDto = shopList.get(groupPosition);
		CardInfoDto cardInfoDto = shopDto.getSubList().get(childPosition);
		holder.tv_cardType.setText(cardInfoDto.getCardtypeName());
		// 判断是次卡还是期限卡：
		if ((cardInfoDto.getUsableMoney() == null || "".equals(cardInfoDto
				.getUsableMoney()))) {
			// With no usable money the card is treated as time-limited: the text is the time from
			// now until overDate, worked out by Utils.formatRemainingTime2.
			String resultStr = Utils.formatRemainingTime2(new Date(),
					Utils.parseDate2(cardInfoDto.getOverDate()));
			// 设置剩余时间
			holder.tv_money.setText(resultStr);
		} else {
			// Reached only with a non-empty usableMoney. A non-empty residueNum wins, so
			// residueNum "5" gives "5次", while an empty one with usableMoney "200" gives "200元".
			if (((cardInfoDto.getResidueNum() != null) && !"".equals(cardInfoDto
					.getResidueNum()))
					&& (cardInfoDto.getUsableMoney() != null && !"".equals(cardInfoDto
							.getUsableMoney()))) {
				holder.tv_money.setText(cardInfoDto.getResidueNum() + "次");
			} else {
				holder.tv_money.setText(cardInfoDto.getUsableMoney() + "元");
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return shopList.get(groupPosition).getSubList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return shopList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return shopList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HolderParent holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_vipcards_parent, null);
			holder = new HolderParent();
			holder.itemHead = (TextView) convertView
					.findViewById(R.id.tv_itemHead);
			holder.dianName = (TextView) convertView
					.findViewById(R.id.tv_shopName);
			convertView.setTag(holder);
		} else {
			holder = (HolderParent) convertView.getTag();
		}
		String dianName = shopList.get(groupPosition).getDianName();
		// dianName must not be null. The first character goes to the head view and the rest to the
		// name, so "ABC" gives "A" and "BC", and "A" gives "A" and an empty name.
		if (dianName.length() > 0) {
			holder.itemHead.setText(dianName.substring(0, 1));
			holder.dianName.setText(dianName.substring(1));
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		// With stable ids the ExpandableListView can match items by id across data changes; the
		// ids here are the positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click events from the ExpandableListView.
		return true;
	}

	private class HolderSub {
		private TextView tv_cardType, tv_money;
	}

	private class HolderParent {
		private TextView itemHead, dianName;
	}
}
