/*
 * Builds and fills the list rows for traffic messages, picking one of eight layouts from which
 * parts of a message (voice, text, image) are non-empty, in a callout or a multi-message variant.
 * getView asks getItemViewType for the layout kind, then either inflates that layout and caches
 * its looked-up views in a holder set as the row's tag, or reuses the holder from a recycled row.
 * It then calls initCommentData for the shared header (author, time, address, static map, praise
 * button) and fills the type-specific parts. Voice clicks are posted as messages to a main-looper
 * Handler that toggles playback, and a praise click plays a scale animation before sending the
 * praise request.
 */
package com.drarazo.pta.traffic;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.pta.Protocol.Message.ITrafficMessagePraiseView;
import com.drarazo.pta.Protocol.Message.TrafficMessage;
import com.drarazo.pta.Protocol.Message.TrafficMessagePraiseHandler;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.boot.PtaApplication;
import com.drarazo.pta.gis.BuAddressMemoryCache;
import com.drarazo.pta.gis.GetSetAddressHolder;
import com.drarazo.pta.gis.StaticMapHolder;
import com.drarazo.pta.image.FileCache.CacheDir;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.image.ImageBrowserHolder;
import com.drarazo.pta.misc.UserTypeHolder;
import com.drarazo.pta.user.UserShowerHolder;
import com.drarazo.pta.widget.BuPttAnimView;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StringUtils;

public interface MessageCommentMaster {

	/**
	 * Line-size argument passed with isLand to TrafficMessage.getText wherever a row's text is
	 * set.
	 */
	int CALL_OUT_LAND_LINE_SIZE = 16;

	static interface IHandler {
		/**
		 * The Message.what value that sendMsg4Ptt sets and the handler callback checks before
		 * unpacking the view and message.
		 */
		int VIEW_RESULT_PTT = 148;
	}

	/**
	 * Empty holder passed to the UILogic superclass; every row holder below is built per row in
	 * getView instead.
	 */
	static class MessageCommentViewHolder {

	}

	static interface IViewHolder {
		/**
		 * Row kinds returned by getItemViewType; values run 0 to 7 with no gaps, so each one can
		 * index an adapter's view-type table.
		 */
		static int TEXT_ITEM = 0;
		static int PTT_ITEM = 1;
		static int IMAGE_ITEM = 2;
		static int TEXT_PTT_ITEM = 3;
		static int TEXT_IMAGE_ITME = 4;
		static int PTT_IMAGE_ITEM = 5;
		static int ALL_ITEM = 6;
		static int EMPTY_ITEM = 7;

		/**
		 * Holds as long as EMPTY_ITEM stays the largest kind: 7 + 1 gives 8 view types.
		 */
		static int ITEM_TYPE_VIEW_COUNT = EMPTY_ITEM + 1;

		/**
		 * Views shared by every row layout, looked up once by initCommonViewHolder and filled by
		 * initCommentData.
		 */
		static class CommonViewHolder {
			ImageView push_msg_author_icon;
			TextView push_msg_author_name;
			ImageView dj_report_iv;
			TextView push_msg_time;
			ImageButton push_msg_good;
			TextView push_msg_address;
			ImageView push_msg_map;
			ImageView push_msg_map_mark;
		}

		static class TextViewHolder extends CommonViewHolder {
			TextView push_msg_text;
			/**
			 * Looked up in every text row, but getView only touches it after a null check, so a
			 * text layout without this button still works.
			 */
			Button repeat_question_btn; 
		}

		static class PttViewHolder extends CommonViewHolder {
			BuPttAnimView push_msg_ptt;
		}

		static class ImageViewHolder extends CommonViewHolder {
			ImageView push_msg_image;
		}

		static class TextPttViewHolder extends CommonViewHolder {
			TextView push_msg_text;
			BuPttAnimView push_msg_ptt;
		}

		static class TextImageViewHolder extends CommonViewHolder {
			ImageView push_msg_image;
			TextView push_msg_text;
		}

		static class PttImageViewHolder extends CommonViewHolder {
			ImageView push_msg_image;
			BuPttAnimView push_msg_ptt;
		}

		static class AllViewHolder extends CommonViewHolder {
			TextView push_msg_text;
			ImageView push_msg_image;
			BuPttAnimView push_msg_ptt;
		}

		/**
		 * Carries only the shared header views, for messages with no voice, text or image.
		 */
		static class EmptyViewHolder extends CommonViewHolder {
		}

	}

	public static class MessageCommentLogic extends
			UILogic<PtaActivity, MessageCommentViewHolder> implements
			IViewHolder, MessagePttPlayerMaster, AnswerQuestionMaster,IHandler {

		/**
		 * Log tag for the praise success and failure callbacks.
		 */
		static final String TAG = MessageCommentLogic.class.getName();

		/**
		 * Filled once in the constructor from the default display and read by getWidth to size map
		 * requests.
		 */
		private DisplayMetrics _dm = new DisplayMetrics();

		/**
		 * Chooses the callout layouts over the multi-message ones in getView, and when true
		 * initCommentData skips the map views entirely.
		 */
		private boolean isCallout = false;

		/**
		 * Read once in the constructor, so a later orientation change is not seen by this
		 * instance; passed to getText for every text row.
		 */
		private boolean isLand = false;

		/**
		 * Holders for the most recent row of each kind; getView overwrites the one for the current
		 * kind and then fills through that same field.
		 */
		private AllViewHolder allViewHolder = null;
		private TextViewHolder textViewHolder = null;
		private PttViewHolder pttViewHolder = null;
		private ImageViewHolder imageViewHolder = null;
		private TextPttViewHolder text_pttViewHolder = null;
		private TextImageViewHolder text_imageViewHolder = null;
		private PttImageViewHolder ptt_imageViewHolder = null;
		private EmptyViewHolder emptyViewHolder = null;

		private LayoutInflater inflater;

		/**
		 * Image loaders for sender portraits, message pictures and static maps; the constructor
		 * configures each one differently.
		 */
		private GetSetImageHolder authorIconGetSetHolder;
		private GetSetImageHolder imageGetSetHolder;
		private GetSetImageHolder mapGetSetHolder;
		private GetSetAddressHolder addressHolder;

		/**
		 * Handles the report-type 7 actions from both the text row's button and the whole-row
		 * click.
		 */
		AnswerQuestionLogic answerQuestionLogic;
		
		/**
		 * Created in the constructor on the main looper; sendMsg4Ptt posts to it so playback
		 * starts and stops on the UI thread.
		 */
		private Handler handler;
		
		public MessageCommentLogic(PtaActivity t, boolean isCallout,BuAddressMemoryCache addressMemoryCache) {
			super(t, new MessageCommentViewHolder());
			
			this.isCallout = isCallout;

			// Captured here only; getView passes this value on to getText without re-reading the
			// configuration.
			isLand = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			inflater = LayoutInflater.from(mActivity);

			answerQuestionLogic = new AnswerQuestionLogic(mActivity);
			
			// Portraits and message pictures are both set to small, but only message pictures get
			// rounded corners (10); the map loader keeps the defaults.
			authorIconGetSetHolder = new GetSetImageHolder(
					CacheDir.DIR_PIC, true, 3);
			authorIconGetSetHolder.setToSmall(true);

			imageGetSetHolder = new GetSetImageHolder(CacheDir.DIR_PIC,
					true, 3);
			imageGetSetHolder.setToSmall(true);
			imageGetSetHolder.toRoundCorner(10);

			mapGetSetHolder = new GetSetImageHolder(CacheDir.DIR_PIC,
					true, 3);

			addressHolder = new GetSetAddressHolder(3, addressMemoryCache);

			// Must run before any getWidth call, since every width except the fixed 240 comes from
			// widthPixels.
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);
			
			// Plays or stops the voice message on the main looper
			handler = new Handler(mActivity.getMainLooper(),new Handler.Callback() {
						
						@Override
						public boolean handleMessage(Message msg) {

							// Other message codes fall through untouched; objects[0] must be the
							// view and objects[1] the message, the order sendMsg4Ptt builds.
							if (msg.what == VIEW_RESULT_PTT) {

								Object[] objects = (Object[]) msg.obj;
								final BuPttAnimView buPttAnimView = (BuPttAnimView) objects[0];
								final TrafficMessage trafficMessage = (TrafficMessage) objects[1];

								if (buPttAnimView != null) {

									// A new player logic is made on each click, and the view's own
									// isPlaying state picks play or stop, so a second tap on a
									// playing view stops it.
									final MessagePttPlayerLogic messagePttPlayerLogic = new MessagePttPlayerLogic(
											(PtaActivity) mActivity,
											CacheDir.DIR_PTT);

									if (!buPttAnimView.isPlaying()) {
										messagePttPlayerLogic.playerPtt(
												trafficMessage.getAudio(),
												buPttAnimView);
									} else {

										messagePttPlayerLogic
												.stopPlay(buPttAnimView);
									}
								}

							}
							// Returning false lets the Handler go on to its own handleMessage
							// after this callback.
							return false;
						}
					});
			
		}

		/**
		 * Finds the eight shared header views by id in a freshly inflated row; findViewById gives
		 * null for any id the layout lacks, and initCommentData later dereferences the author,
		 * time, address, report and praise views without checks.
		 */
		public void initCommonViewHolder(View convertView,
				CommonViewHolder viewHolder) {
			viewHolder.push_msg_author_icon = (ImageView) convertView
					.findViewById(R.id.push_msg_author_icon);
			viewHolder.push_msg_author_name = (TextView) convertView
					.findViewById(R.id.push_msg_author_name);
			viewHolder.push_msg_time = (TextView) convertView
					.findViewById(R.id.push_msg_time);
			viewHolder.dj_report_iv = (ImageView) convertView
					.findViewById(R.id.dj_report_iv);
			viewHolder.push_msg_address = (TextView) convertView
					.findViewById(R.id.push_msg_address);
			viewHolder.push_msg_good = (ImageButton) convertView
					.findViewById(R.id.push_msg_good);
			viewHolder.push_msg_map = (ImageView) convertView
					.findViewById(R.id.push_msg_map);
			viewHolder.push_msg_map_mark = (ImageView) convertView
					.findViewById(R.id.push_msg_map_mark);
		}

		/**
		 * Checks run from three parts down to one, so a message is classed by every part it has.
		 * Example: voice and image but empty text fails the all-three and voice-text tests and
		 * matches voice-image, giving PTT_IMAGE_ITEM (5). The final else covers all three empty,
		 * so -1 is never returned.
		 */
		public int getItemViewType(final TrafficMessage trafficMessage) {

			int itemViewType = -1;
			
			final boolean audioIsEmpty = StringUtils.isEmpety(trafficMessage.getAudio());
			final boolean textIsEmpty = StringUtils.isEmpety(trafficMessage.getText());
			final boolean imageIsEmpty = StringUtils.isEmpety(trafficMessage.getImage());

			if (!audioIsEmpty && !textIsEmpty && !imageIsEmpty) {//全部消息
				itemViewType = IViewHolder.ALL_ITEM;
			} else if (!audioIsEmpty && !textIsEmpty) {//音频和文字
				itemViewType = IViewHolder.TEXT_PTT_ITEM;
			} else if (!audioIsEmpty && !imageIsEmpty) {//图片和音频
				itemViewType = IViewHolder.PTT_IMAGE_ITEM;
			} else if (!textIsEmpty && !imageIsEmpty) {//图片和文字
				itemViewType = IViewHolder.TEXT_IMAGE_ITME;
			} else if (!audioIsEmpty) {//音频
				itemViewType = IViewHolder.PTT_ITEM;
			} else if (!textIsEmpty) {//文字
				itemViewType = IViewHolder.TEXT_ITEM;
			} else if (!imageIsEmpty) {//图片
				itemViewType = IViewHolder.IMAGE_ITEM;
			} else {
				itemViewType = IViewHolder.EMPTY_ITEM;
			}
			return itemViewType;
		}

		/**
		 * Requested width for the static map of each row kind. With widthPixels 1080: text, voice
		 * and empty rows get 1080, image, text-voice and text-image get 540, all-parts gets 900,
		 * and voice-image is fixed at 240; any other value keeps the 240 default.
		 */
		public int getWidth(int itemViewType) {
			int width = 240;
			switch (itemViewType) {
			case IViewHolder.TEXT_ITEM:
				width = _dm.widthPixels;
				break;
			case IViewHolder.PTT_ITEM:
				width = _dm.widthPixels;
				break;
			case IViewHolder.IMAGE_ITEM:
				width = _dm.widthPixels / 2;
				break;
			case IViewHolder.TEXT_PTT_ITEM:
				width = _dm.widthPixels / 2;
				break;
			case IViewHolder.TEXT_IMAGE_ITME:
				width = _dm.widthPixels / 2;
				break;
			case IViewHolder.PTT_IMAGE_ITEM:
				width = 240;
				break;
			case IViewHolder.ALL_ITEM:
				width = _dm.widthPixels - 180;
				break;
			case IViewHolder.EMPTY_ITEM:
				width = _dm.widthPixels;
				break;
			}
			return width;
		}

		/**
		 * Fills the shared header. Each view is reset before its conditional update, because rows
		 * are recycled and would otherwise keep the previous message's portrait, report badge,
		 * name or map.
		 */
		public void initCommentData(CommonViewHolder viewHolder, final TrafficMessage trafficMessage,
				int itemViewType) {

			viewHolder.push_msg_author_icon.setImageResource(R.drawable.ic_default_photo);

			// The title is shown at once, then handed with the coordinates and the same TextView
			// to addressHolder.
			String title = MessageTitleHolder.getMessageTitle(trafficMessage);
			viewHolder.push_msg_address.setText(title);
			addressHolder.getText(title, trafficMessage.getX(), trafficMessage.getY(),
					viewHolder.push_msg_address);

			// Default badge, replaced by the DJ report badge only for DJ or FM public senders
			// below.
			viewHolder.dj_report_iv.setImageResource(R.drawable.ic_translate1x1);

			if (trafficMessage.getSender() != null) {
				viewHolder.push_msg_author_name.setText(trafficMessage.getSender().getName());
				authorIconGetSetHolder.displayImage(
						trafficMessage.getSender().getPortrait(),
						viewHolder.push_msg_author_icon);
				if (UserTypeHolder.isDJOrFMPublic(trafficMessage.getSender())) {
					viewHolder.dj_report_iv.setImageResource(R.drawable.ic_dj_report);
				}
			} else {
				// With no sender the name is cleared, the icon keeps the default set above, and
				// the icon click below does nothing.
				viewHolder.push_msg_author_name.setText("");
			}

			viewHolder.push_msg_author_icon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sender is re-read at click time, so a message without one opens no user
					// page.
					if (trafficMessage.getSender() != null) {
						UserShowerHolder.onlyBrowser((PtaActivity) mActivity,
								trafficMessage.getSender().getUid());
					}
				}
			});

			// The message time plus PtaApplication.getMistiming() is treated as milliseconds and
			// formatted relative to now, for example "5 minutes ago".
			viewHolder.push_msg_time.setText(DateUtils
					.getRelativeTimeSpanString(PtaApplication
							.getMistiming() + trafficMessage.getT()));

			// Callout rows skip the map views, its click and the map download entirely.
			if (!isCallout) {

				viewHolder.push_msg_map.setImageResource(R.drawable.ic_default_pic);
				
				final boolean isDj = UserTypeHolder.isDJOrFMPublic(trafficMessage.getSender());

				int drawable = TrafficMapHolder.getDrawable4Map(
						trafficMessage.getReportType(),
						trafficMessage.getLevel(), isDj);
				viewHolder.push_msg_map_mark
						.setImageResource(drawable);

				// The cache key is built from the coordinates alone, e.g. x 12.5 and y 40.1 give
				// "12.5_map_40.1", while the URL's width comes from getWidth for this row's kind.
				mapGetSetHolder
						.displayImage(
								trafficMessage.getX() + "_map_"
										+ trafficMessage.getY(),
								StaticMapHolder.getGoogleMapURL(
										trafficMessage.getX(),
										trafficMessage.getY(),
										getWidth(itemViewType)),
								viewHolder.push_msg_map);
				viewHolder.push_msg_map
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								MessageMapMaster.MessageMapHolder.toMessageMap(mActivity,
										trafficMessage);

							}
						});

			}

			// Rebound on every fill so a recycled button praises the message now shown.
			viewHolder.push_msg_good.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					praise(v, trafficMessage.getMessageId());
				}
			});

		}

		/**
		 * Plays the gd_scale animation on the clicked view and sends the praise for messageId with
		 * the activity's cuid only when the animation ends; success and failure are only logged,
		 * with no change to the row.
		 */
		final void praise(View v, final String messageId) {
			Animation animation = AnimationUtils.loadAnimation(v.getContext(),
					R.anim.gd_scale);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					new TrafficMessagePraiseHandler(
							new ITrafficMessagePraiseView() {

								@Override
								public void praiseMessageSuccess() {

									PtaDebug.d(TAG, "praiseMessageSuccess");
								}

								@Override
								public void praiseMessageFailed(int errorcode) {

									PtaDebug.e(TAG, "praiseMessageFailed:"
											+ errorcode);

								}

							}).evaluate(((PtaActivity) mActivity).cuid, messageId);
				}
			});
			v.startAnimation(animation);
		}

		/**
		 * Returns the row for one message. A recycled convertView is assumed to have been made for
		 * the same kind, since its tag is cast straight to that kind's holder; a tag of another
		 * class throws ClassCastException. Rows are built with a null parent at inflate time.
		 */
		public View getView(final  TrafficMessage trafficMessage, View convertView) {

			int itemViewType = getItemViewType(trafficMessage);

			// Inflating sets the tag so later calls with this view take the reuse branch instead.
			if (convertView == null) {
				switch (itemViewType) {
				case IViewHolder.TEXT_ITEM:

					textViewHolder = new TextViewHolder();

					if (isCallout) {
						convertView = inflater.inflate(
								R.layout.pta_traffic_message_callout_item_text, null);
					} else {

						convertView = inflater.inflate(
								R.layout.pta_traffic_mutil_message_item_text, null);
					}

					initCommonViewHolder(convertView, textViewHolder);

					textViewHolder.push_msg_text = (TextView) convertView
							.findViewById(R.id.push_message_text);
					textViewHolder.repeat_question_btn =(Button) convertView
							.findViewById(R.id.repeat_question_btn);
					convertView.setTag(textViewHolder);

					break;
				case IViewHolder.PTT_ITEM:

					pttViewHolder = new PttViewHolder();

					if (isCallout) {
						convertView = inflater.inflate(
								R.layout.pta_traffic_message_callout_item_ptt, null);
					} else {

						convertView = inflater.inflate(
								R.layout.pta_traffic_mutil_message_item_ptt, null);
					}

					initCommonViewHolder(convertView, pttViewHolder);

					pttViewHolder.push_msg_ptt = (BuPttAnimView) convertView
							.findViewById(R.id.push_msg_image_ptt);

					convertView.setTag(pttViewHolder);

					break;
				case IViewHolder.IMAGE_ITEM:

					imageViewHolder = new ImageViewHolder();

					if (isCallout) {
						convertView = inflater.inflate(
								R.layout.pta_traffic_message_callout_item_image, null);
					} else {

						convertView = inflater.inflate(
								R.layout.pta_traffic_mutil_message_item_image, null);
					}

					initCommonViewHolder(convertView, imageViewHolder);

					imageViewHolder.push_msg_image = (ImageView) convertView
							.findViewById(R.id.push_msg_image);

					convertView.setTag(imageViewHolder);

					break;
				case IViewHolder.TEXT_PTT_ITEM:

					text_pttViewHolder = new TextPttViewHolder();

					if (isCallout) {
						convertView = inflater
								.inflate(
										R.layout.pta_traffic_message_callout_item_text_ptt,
										null);
					} else {

						convertView = inflater
								.inflate(
										R.layout.pta_traffic_mutil_message_item_text_ptt,
										null);
					}

					initCommonViewHolder(convertView, text_pttViewHolder);

					text_pttViewHolder.push_msg_text = (TextView) convertView
							.findViewById(R.id.push_message_text);

					text_pttViewHolder.push_msg_ptt = (BuPttAnimView) convertView
							.findViewById(R.id.push_msg_image_ptt);

					convertView.setTag(text_pttViewHolder);

					break;
				case IViewHolder.TEXT_IMAGE_ITME:

					text_imageViewHolder = new TextImageViewHolder();

					if (isCallout) {
						convertView = inflater
								.inflate(
										R.layout.pta_traffic_message_callout_item_text_image,
										null);
					} else {

						convertView = inflater
								.inflate(
										R.layout.pta_traffic_mutil_message_item_text_image,
										null);
					}

					initCommonViewHolder(convertView, text_imageViewHolder);

					text_imageViewHolder.push_msg_image = (ImageView) convertView
							.findViewById(R.id.push_msg_image);

					text_imageViewHolder.push_msg_text = (TextView) convertView
							.findViewById(R.id.push_message_text);
					convertView.setTag(text_imageViewHolder);

					break;
				case IViewHolder.PTT_IMAGE_ITEM:

					ptt_imageViewHolder = new PttImageViewHolder();

					if (isCallout) {
						convertView = inflater
								.inflate(
										R.layout.pta_traffic_message_callout_item_ptt_image,
										null);
					} else {

						convertView = inflater.inflate(
								R.layout.pta_traffic_mutil_message_item_ptt_image, null);
					}

					initCommonViewHolder(convertView, ptt_imageViewHolder);

					// The tag refers to the holder object, so filling its fields after setTag
					// still reaches later callers.
					convertView.setTag(ptt_imageViewHolder);

					ptt_imageViewHolder.push_msg_image = (ImageView) convertView
							.findViewById(R.id.push_msg_image);

					ptt_imageViewHolder.push_msg_ptt = (BuPttAnimView) convertView
							.findViewById(R.id.push_msg_image_ptt);

					break;
				case IViewHolder.ALL_ITEM:

					allViewHolder = new AllViewHolder();

					if (isCallout) {
						convertView = inflater.inflate(
								R.layout.pta_traffic_message_callout_item_all, null);
					} else {

						convertView = inflater.inflate(
								R.layout.pta_traffic_mutil_message_item_all, null);
					}

					initCommonViewHolder(convertView, allViewHolder);
					allViewHolder.push_msg_image = (ImageView) convertView
							.findViewById(R.id.push_msg_image);

					allViewHolder.push_msg_text = (TextView) convertView
							.findViewById(R.id.push_message_text);

					allViewHolder.push_msg_ptt = (BuPttAnimView) convertView
							.findViewById(R.id.push_msg_image_ptt);

					convertView.setTag(allViewHolder);

					break;
				case IViewHolder.EMPTY_ITEM:

					emptyViewHolder = new EmptyViewHolder();

					if (isCallout) {
						convertView = inflater
								.inflate(
										R.layout.pta_traffic_message_callout_item_empty,
										null);
					} else {

						convertView = inflater
								.inflate(
										R.layout.pta_traffic_mutil_message_item_empty,
										null);
					}

					initCommonViewHolder(convertView, emptyViewHolder);

					convertView.setTag(emptyViewHolder);

					break;
				}

			} else {

				// Reuse only restores the holder; all data and listeners are reset by the fill
				// switch below.
				switch (itemViewType) {
				case IViewHolder.TEXT_ITEM:
					textViewHolder = (MessageCommentLogic.TextViewHolder) convertView
							.getTag();
					break;
				case IViewHolder.PTT_ITEM:
					pttViewHolder = (MessageCommentLogic.PttViewHolder) convertView
							.getTag();

					break;
				case IViewHolder.IMAGE_ITEM:
					imageViewHolder = (MessageCommentLogic.ImageViewHolder) convertView
							.getTag();

					break;
				case IViewHolder.TEXT_PTT_ITEM:
					text_pttViewHolder = (MessageCommentLogic.TextPttViewHolder) convertView
							.getTag();

					break;
				case IViewHolder.TEXT_IMAGE_ITME:
					text_imageViewHolder = (MessageCommentLogic.TextImageViewHolder) convertView
							.getTag();

					break;
				case IViewHolder.PTT_IMAGE_ITEM:
					ptt_imageViewHolder = (MessageCommentLogic.PttImageViewHolder) convertView
							.getTag();

					break;
				case IViewHolder.ALL_ITEM:
					allViewHolder = (MessageCommentLogic.AllViewHolder) convertView
							.getTag();
					break;

				case IViewHolder.EMPTY_ITEM:
					emptyViewHolder = (MessageCommentLogic.EmptyViewHolder) convertView
							.getTag();
					break;

				}
			}

			// Fills the type-specific parts; every branch calls initCommentData, and the all-parts
			// branch binds its click listeners before it.
			switch (itemViewType) {
			case IViewHolder.TEXT_ITEM:

				initCommentData(textViewHolder, trafficMessage, itemViewType);
				textViewHolder.push_msg_text.setText(trafficMessage
						.getText(isLand, CALL_OUT_LAND_LINE_SIZE));
				// Report type 7 shows the button and binds answerRequestion; any other type hides
				// it, which a recycled text row needs.
				if(trafficMessage.getReportType() ==7)
				{
					if(textViewHolder.repeat_question_btn!=null)
					{
						textViewHolder.repeat_question_btn.setVisibility(View.VISIBLE);
						textViewHolder.repeat_question_btn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								answerQuestionLogic.answerRequestion(trafficMessage);
							}
						});
					}
				}
				else
				{
					if(textViewHolder.repeat_question_btn!=null)
					{
						textViewHolder.repeat_question_btn.setVisibility(View.GONE);
					}
				}
				
				break;
			case IViewHolder.PTT_ITEM:

				initCommentData(pttViewHolder, trafficMessage, itemViewType);

				onItemPttClick(pttViewHolder.push_msg_ptt, trafficMessage);

				break;
			case IViewHolder.IMAGE_ITEM:
				initCommentData(imageViewHolder, trafficMessage, itemViewType);

				// Placeholder first so a reused row does not show the last picture while the new
				// one loads; the same pattern repeats for every image row.
				imageViewHolder.push_msg_image.setImageResource(R.drawable.ic_default_pic);
				imageGetSetHolder.displayImage(trafficMessage.getImage(),
						imageViewHolder.push_msg_image);

				onItemImageClick(imageViewHolder.push_msg_image, trafficMessage);
				break;
			case IViewHolder.TEXT_PTT_ITEM:
				initCommentData(text_pttViewHolder, trafficMessage, itemViewType);

				text_pttViewHolder.push_msg_text.setText(trafficMessage
						.getText(isLand, CALL_OUT_LAND_LINE_SIZE));

				onItemPttClick(text_pttViewHolder.push_msg_ptt, trafficMessage);

				break;
			case IViewHolder.TEXT_IMAGE_ITME:
				initCommentData(text_imageViewHolder, trafficMessage,
						itemViewType);

				text_imageViewHolder.push_msg_text.setText(trafficMessage
						.getText(isLand, CALL_OUT_LAND_LINE_SIZE));

				text_imageViewHolder.push_msg_image.setImageResource(R.drawable.ic_default_pic);
				imageGetSetHolder.displayImage(trafficMessage.getImage(),
						text_imageViewHolder.push_msg_image);

				onItemImageClick(text_imageViewHolder.push_msg_image, trafficMessage);

				break;
			case IViewHolder.PTT_IMAGE_ITEM:
				initCommentData(ptt_imageViewHolder, trafficMessage,
						itemViewType);

				ptt_imageViewHolder.push_msg_image.setImageResource(R.drawable.ic_default_pic);
				imageGetSetHolder.displayImage(trafficMessage.getImage(),
						ptt_imageViewHolder.push_msg_image);

				onItemPttClick(ptt_imageViewHolder.push_msg_ptt, trafficMessage);

				onItemImageClick(ptt_imageViewHolder.push_msg_image, trafficMessage);

				break;
			case IViewHolder.ALL_ITEM:

				onItemPttClick(allViewHolder.push_msg_ptt, trafficMessage);

				onItemImageClick(allViewHolder.push_msg_image, trafficMessage);

				initCommentData(allViewHolder, trafficMessage, itemViewType);

				allViewHolder.push_msg_image.setImageResource(R.drawable.ic_default_pic);
				imageGetSetHolder.displayImage(trafficMessage.getImage(),
						allViewHolder.push_msg_image);

				allViewHolder.push_msg_text.setText(trafficMessage
						.getText(isLand, CALL_OUT_LAND_LINE_SIZE));
				
				 break;

			case IViewHolder.EMPTY_ITEM:

				initCommentData(emptyViewHolder, trafficMessage, itemViewType);

				break;

			}
			// Set on every row kind; the click only acts for report type 7, matching the text
			// row's button.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(trafficMessage.getReportType() ==7)
					{
						answerQuestionLogic.answerRequestion(trafficMessage);
					}
				}
			});
			
			return convertView;
		}

		/**
		 * Opens the full image browser with the message's image reference on tap.
		 */
		private void onItemImageClick(ImageView imageView, final TrafficMessage trafficMessage) {
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageBrowserHolder.browser4WebResid((Activity) mActivity, trafficMessage.getImage());
				}
			});
		}

		/**
		 * Rebinds the voice view's click so it posts this row's current message, not one from
		 * before the row was recycled.
		 */
		private void onItemPttClick(final BuPttAnimView buPttAnimView,
				final TrafficMessage trafficMessage) {
			buPttAnimView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					sendMsg4Ptt(buPttAnimView, trafficMessage);

				}
			});
		}

		/**
		 * Packs the view and message in that order into an Object array, which the handler
		 * callback unpacks by index, and posts it under VIEW_RESULT_PTT.
		 */
		final void sendMsg4Ptt(final BuPttAnimView buPttAnimView,
				final TrafficMessage trafficMessage) {

			Message msg = new Message();
			msg.what = VIEW_RESULT_PTT;
			Object[] objects = { buPttAnimView, trafficMessage };
			msg.obj = objects;
			handler.sendMessage(msg);
		}

	}

}
