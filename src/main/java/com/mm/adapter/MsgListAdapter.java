/*
 * Renders PushMsgDto messages in item_mymessage rows: an avatar, a title from linkName, the send
 * date, and a body chosen by msgType. Type "1" shows text, and type "2" shows an image that opens
 * PreviewActivity when tapped. Type "3" shows a video thumbnail whose tap opens PlayVideoActivity;
 * in both media types msgText carries the address handed to the next screen. Child views are
 * cached once per inflated row in a tagged Holder.
 */
package com.mm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.dto.PushMsgDto;
import com.mm.meimei.R;
import com.mm.tools.ImageLoaderUtil;
import com.mm.ui.PlayVideoActivity;
import com.mm.ui.PreviewActivity;
import com.mm.view.CircleImageView;

import java.util.List;

/**
 * 消息列表的adapter
 */
public class MsgListAdapter extends BaseAdapter {

	private Context context;
	private List<PushMsgDto> msgList;

	public MsgListAdapter(Context context, List<PushMsgDto> msgList) {
		this.context = context;
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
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
					R.layout.item_mymessage, null);
			holder = new Holder();

			holder.iv_message_img = (CircleImageView) convertView
					.findViewById(R.id.iv_message_img);
			holder.tv_message_title = (TextView) convertView
					.findViewById(R.id.tv_message_title);
			holder.tv_message_content = (TextView) convertView
					.findViewById(R.id.tv_message_content);
			holder.tv_message_date = (TextView) convertView
					.findViewById(R.id.tv_message_date);
			holder.iv_message_content = (ImageView) convertView
					.findViewById(R.id.iv_message_content);
			holder.rlyt_litimg = (RelativeLayout) convertView.findViewById(R.id.rlyt_litimg);
			holder.iv_message_litimg = (ImageView) convertView.findViewById(R.id.iv_message_litimg);
			holder.iv_litimg = (ImageView) convertView.findViewById(R.id.iv_litimg);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Final so the click listeners below can capture this row's message.
		final PushMsgDto dto = msgList.get(position);
		// Push type "1" always gets the shop icon, whatever picPath holds. Other types load
		// picPath when it is non-empty and otherwise fall back to the default picture.
		if ("1".equals(dto.getPushType())) {
			holder.iv_message_img.setImageResource(R.drawable.shop_message);
		} else if(dto.getPicPath() != null && !"".equals(dto.getPicPath())){
			ImageLoaderUtil.imageLoader.displayImage(dto.getPicPath(),
					holder.iv_message_img, null,
					ImageLoaderUtil.animateFirstListener);
		}else{
			holder.iv_message_img.setImageResource(R.drawable.ic_default_picture);
		}
		holder.tv_message_title.setText(dto.getLinkName());
		holder.tv_message_date.setText(dto.getSendDate());
		// Each type shows exactly one of the text view, the image view and the video block and
		// hides the other two, because rows are recycled across types.
		if ("1".equals(dto.getMsgType())) {// 纯文本
			holder.tv_message_content.setText(dto.getMsgText());
			holder.tv_message_content.setVisibility(View.VISIBLE);
			holder.iv_message_content.setVisibility(View.GONE);
			holder.rlyt_litimg.setVisibility(View.GONE);
		} else if ("2".equals(dto.getMsgType())) {// 图片为主
			// A new listener is attached on every bind, so a recycled row opens the image of the
			// message it now shows, not the one it first showed.
			holder.iv_message_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PreviewActivity.class);
					intent.putExtra("url", dto.getMsgText());
					context.startActivity(intent);
				}
			});
			// The same msgText string is both the image to load and the "url" extra passed to
			// PreviewActivity.
			ImageLoaderUtil.imageLoader.displayImage( dto.getMsgText(),holder.iv_message_content, 
					ImageLoaderUtil.options, ImageLoaderUtil.animateFirstListener);
			holder.iv_message_content.setVisibility(View.VISIBLE);
			holder.tv_message_content.setVisibility(View.GONE);
			holder.rlyt_litimg.setVisibility(View.GONE);
		} else if("3".equals(dto.getMsgType())){// 视频
			holder.iv_litimg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						Intent intent = new Intent(context,PlayVideoActivity.class);
						intent.putExtra(
								"videoPath",
								dto.getMsgText());
						context.startActivity(intent);
				}
			});
			// The thumbnail comes from filePath, while the tap on iv_litimg passes msgText as
			// "videoPath", so a video message needs both fields.
			ImageLoaderUtil.imageLoader.displayImage(dto.getFilePath(),holder.iv_message_litimg, ImageLoaderUtil.options, ImageLoaderUtil.animateFirstListener);
			holder.rlyt_litimg.setVisibility(View.VISIBLE);
			holder.iv_message_content.setVisibility(View.GONE);
			holder.tv_message_content.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class Holder {

		private CircleImageView iv_message_img;
		private TextView tv_message_title;
		private TextView tv_message_content;
		private TextView tv_message_date;
		private ImageView iv_message_content;
		private ImageView iv_message_litimg;
		/**
		 * The view inside rlyt_litimg that receives the tap for video messages.
		 */
		private ImageView iv_litimg;
		private RelativeLayout rlyt_litimg;

	}
}
