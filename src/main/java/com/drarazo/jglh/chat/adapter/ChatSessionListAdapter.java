/*
 * Holds chat session records and binds each one to a list row showing the partner's portrait and
 * name, the message time, a preview of the last message and an unread badge. Callers fill or
 * extend the list with setList or empty it with clear, and both refresh the list view. getView
 * inflates a row only when none is recycled. It finds the row's child views once through
 * initCommonView, stores them in a holder kept in the row's tag, and refills them on every bind
 * through initCommonDataAndEvent.
 */
package com.drarazo.jglh.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.jglh.misc.FileCache;
import com.drarazo.jglh.misc.GetSetImageHolder;
import com.calrelor.pta.lib.misc.Timer;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.protocol.chat.ChatSessionListBean;
import com.drarazo.pta.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatSessionListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private Context mContext;

	/**
	 * Backing list for getCount and getItem; it changes only through setList and clear.
	 */
	private List<ChatSessionListBean.RstEntity> mSessionMessageRecords;// 消息记录

	private GetSetImageHolder getSetImageHolder;

	public ChatSessionListAdapter(Context context) {

		mSessionMessageRecords = new ArrayList<ChatSessionListBean.RstEntity>();

		inflater = LayoutInflater.from(context);

		this.mContext = context;
		// One image loader is shared by every row, so all portraits go through the same picture
		// cache.
		getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC, true, 5);
		getSetImageHolder.setToSmall(true);
	}

	@Override
	public int getCount() {

		return mSessionMessageRecords.size();
	}

	@Override
	public Object getItem(int position) {

		return mSessionMessageRecords.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so it changes whenever setList replaces or reorders the
		// records.
		return position;
	}

	public void clear() {

		mSessionMessageRecords.clear();

		notifyDataSetChanged();
	}

	/**
	 * With boo true the records are appended, as for paging; with false they replace the list. For
	 * example, 20 rows plus setList(10 records, true) gives 30 rows, while setList(10 records,
	 * false) gives 10. A null or empty list returns before any change, so it never empties the
	 * adapter; use clear for that.
	 */
	public void setList(final List<ChatSessionListBean.RstEntity> records,
			final boolean boo) {
		if (records == null || records.size() <= 0) {
			return;
		}
		if (boo) {
			mSessionMessageRecords.addAll(records);

			notifyDataSetChanged();
		} else {
			mSessionMessageRecords.clear();
			mSessionMessageRecords.addAll(records);
			notifyDataSetChanged();
		}

	}

	/**
	 * Runs only for freshly inflated rows; recycled rows reuse the holder from the tag and skip
	 * these lookups.
	 */
	protected void initCommonView(final ViewHolder vh, View convertView) {

		vh.msg_time = (TextView) convertView.findViewById(R.id.tv_action_time);
		vh.patner_pic = (ImageView) convertView
				.findViewById(R.id.iv_action_picture);
		vh.patner_pic.setVisibility(View.VISIBLE);

		vh.msg_username = (TextView) convertView
				.findViewById(R.id.tv_action_title);
		vh.msg_content = (TextView) convertView
				.findViewById(R.id.tv_action_info);
		vh.msg_unread_content = (TextView) convertView
				.findViewById(R.id.chat_red_point);
	}

	protected void initCommonDataAndEvent(final View convertView,
			final int position, final ViewHolder vh,
			final ChatSessionListBean.RstEntity record) {

		ChatSessionListBean.RstEntity.ChatGuestEntity chatGuest = record.getChatGuest();
		ChatSessionListBean.RstEntity.MessageEntity mChatMessageEntity = record.getMessage();
		final ChatSessionListBean.RstEntity.ChatGuestEntity sender = chatGuest;
		if (sender != null) {
			getSetImageHolder.displayImage(sender.getPortrait(),
					vh.patner_pic, false, UrlHolder.PHO_SML);
			vh.msg_username.setText(sender.getName());
		}
		// The fallback label is used when the record has no guest; this final setText always wins
		// over the one inside the null check above.
		String name = "车友";
		if (sender != null) {
			name = sender.getName();
		}
		vh.msg_username.setText(name);

		// getT is handed to Date as milliseconds since the epoch and formatted with the pattern
		// Timer supplies.
		vh.msg_time.setText(Timer.getSDFMM_dd_HHmm().format(
				new Date(mChatMessageEntity.getT())));

		String cont = mChatMessageEntity.getContent();

		// Types 1 and 2 show a bracketed placeholder label instead of the message body; every
		// other type shows getContent as is.
		if (mChatMessageEntity.getType() == 1) {
			cont = "[声音]";
		} else if (mChatMessageEntity.getType() == 2) {
			cont = "[图片]";
		}

		vh.msg_content.setText(cont);
		// Recycled rows keep their old badge state, so both branches must set the visibility. A
		// count of 0 hides the badge, and a count of 3 shows "3".
		if (record.getChatUnreadCount() == 0) {
			vh.msg_unread_content.setVisibility(View.GONE);
		} else {
			vh.msg_unread_content.setVisibility(View.VISIBLE);
			vh.msg_unread_content.setText(record.getChatUnreadCount() + "");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextViewHolder textViewHolder;
		ChatSessionListBean.RstEntity chatMessage = mSessionMessageRecords
				.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat_session_list,
					null);
			textViewHolder = new TextViewHolder();
			initCommonView(textViewHolder, convertView);
		} else
			textViewHolder = (TextViewHolder) convertView.getTag();

		initCommonDataAndEvent(convertView, position, textViewHolder,
				chatMessage);
		convertView.setTag(textViewHolder);
		return convertView;
	}

	/**
	 * Adds no fields; it exists because getView casts the tag to this type.
	 */
	public class TextViewHolder extends ViewHolder {

	}

	public class ViewHolder {
		TextView msg_time;

		ImageView patner_pic;

		TextView msg_username;
		TextView msg_content;
		TextView msg_unread_content;
	}
}
