/*
 * Shows a paged, pull-to-refresh list of shufty entries for one action and lets the user praise an
 * entry. HighLightLogic sets up the list and fetches pages through FM1041ActionShuftySyncHandler.
 * A PUSH fetch starts from time 0 and puts the fetched entries first, while a PULL fetch starts
 * from the last entry's time and appends. HighLightAdapter picks one of four row layouts from
 * whether an entry has text, images, both or neither, and keeps each row's views in a holder
 * stored as the row's tag. Praised ids live in the adapter's commentPraises set, which all rows
 * share. initUI must run before the other logic methods, since it creates the adapter and views
 * they use.
 */
package com.drarazo.fm.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.fm.Params;
import com.drarazo.fm.db.FM1041ActionShuftyHolder;
import com.drarazo.fm1041.protocol.Action.FM1041ActionShufty;
import com.drarazo.fm1041.protocol.Action.FM1041ActionShuftyPraiseHandler;
import com.drarazo.fm1041.protocol.Action.FM1041ActionShuftySyncHandler;
import com.drarazo.fm1041.protocol.Action.IFM1041ActionShuftyPraiseView;
import com.drarazo.fm1041.protocol.Action.IFM1041ActionShuftySyncView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.image.ImagePageBrowser;
import com.drarazo.pta.misc.UrlHolder;
import com.drarazo.pta.user.UserShowerHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.misc.Timer;
import com.calrelor.pta.lib.widget.BuLoadingBar;
import com.calrelor.pta.lib.widget.BuRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface ActionShuftyMaster {

	/**
	 * Row type codes returned by getItemViewType, and the view holders for each row layout. The
	 * codes run from 0 to 3, which keeps them in the range BaseAdapter requires, below
	 * ITEM_TYPE_VIEW_COUNT.
	 */
	public interface IAdapter {
		public final static int ITEM_TYPE_TEXT = 0;
		public final static int ITEM_TYPE_IMAGE = 1;
		public final static int ITEM_TYPE_DOUBLE = 2;
		public final static int ITEM_TYPE_NULL = 3;

		/**
		 * Must equal the number of type codes above, because getViewTypeCount returns it and the
		 * list keeps a separate recycle pool for each type.
		 */
		public final static int ITEM_TYPE_VIEW_COUNT = 4;

		/**
		 * Views shared by every row layout: author photo, name, time and the praise button.
		 * initCommentItemView fills these, and the subclasses add the content views.
		 */
		class NullViewHolder {
			ImageView fm_author_photo;// 头像
			TextView fm_observer_name;// 昵称
			TextView fm_comment_time;// 时间
			TextView comment_button_text;// 赞数
			ImageView comment_button_icon;
			RelativeLayout comment_button;
		}

		class TextViewHolder extends NullViewHolder {
			TextView fm_comment_content;
		}

		class ImageViewHolder extends NullViewHolder {
			ImageView fm_comment_img_1;
			ImageView fm_comment_img_2;
			ImageView fm_comment_img_3;
			ImageView fm_comment_img_4;
		}

		/**
		 * Holds both the text view and the four image views, for rows that have content and
		 * images.
		 */
		class DoubleViewHoler extends NullViewHolder {
			TextView fm_comment_content;
			ImageView fm_comment_img_1;
			ImageView fm_comment_img_2;
			ImageView fm_comment_img_3;
			ImageView fm_comment_img_4;
		}

	}

	/**
	 * Adapter over a list of entries. The same list object is returned by getActionShuftys and
	 * replaced in place by refresh.
	 */
	class HighLightAdapter extends BaseAdapter implements IAdapter {

		/**
		 * Message code that the main-looper handler answers by calling notifyDataSetChanged.
		 */
		private final static int WHAT_NOTIFY_DATA_SET_CHANGED = 1;

		PtaActivity context;
		private LayoutInflater inflater;
		private GetSetImageHolder getSetImageHolder;
		private List<FM1041ActionShufty> fm1041ActionShuftys = new ArrayList<FM1041ActionShufty>();

		/**
		 * Last holder of each type that getView used. They are reassigned on every getView call,
		 * so each one is valid only for the row currently being bound.
		 */
		private NullViewHolder nullViweHolder = null;
		private TextViewHolder textViewHolder = null;
		private ImageViewHolder imageViewHolder = null;
		private DoubleViewHoler doubleViewHoler = null;

		Handler handler;
		
		/**
		 * Ids of entries praised while this adapter lives. This lets a recycled row show the
		 * praised icon again. The set is held only in memory.
		 */
		Set<String> commentPraises= new HashSet<String>();

		/**
		 * Builds an image loader that rounds corners by 10 and loads small versions. It also makes
		 * a handler on the main looper, so the delayed refresh after a praise runs on the UI
		 * thread.
		 */
		private HighLightAdapter(final PtaActivity context, List<FM1041ActionShufty> fm1041ActionShuftys) {
			super();
			WeakReference<PtaActivity> wfr = new WeakReference<PtaActivity>(context);
			this.context = wfr.get();
			this.inflater = LayoutInflater.from(this.context);
			this.fm1041ActionShuftys = fm1041ActionShuftys;
			this.getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC, true, 5);
			this.getSetImageHolder.toRoundCorner(10);
			this.getSetImageHolder.setToSmall(true);
			
			handler = new Handler(context.getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case WHAT_NOTIFY_DATA_SET_CHANGED:
						notifyDataSetChanged();
						break;
					default:
						break;
					}
					// Returning false lets Handler's own handleMessage run after this callback.
					return false;
				}
			});
		}

		@Override
		public int getItemViewType(int position) {
			int view = -1;
			FM1041ActionShufty fm1041ActionShufty = fm1041ActionShuftys.get(position);
			boolean isContentEmpty = StringUtils.isEmpety(fm1041ActionShufty.getContent());
			// A null list, an empty list and a size of zero all count as having no images.
			boolean isImageEmpty = (fm1041ActionShufty.getImages() == null || fm1041ActionShufty.getImages().isEmpty() || fm1041ActionShufty.getImages()
					.size() == 0);
			// Example: content "hi" with no images gives ITEM_TYPE_TEXT (0). Empty content with
			// two images gives ITEM_TYPE_IMAGE (1). Content with images gives ITEM_TYPE_DOUBLE
			// (2). Neither gives ITEM_TYPE_NULL (3).
			view = isContentEmpty && !isImageEmpty ? ITEM_TYPE_IMAGE
					: !isContentEmpty && isImageEmpty ? ITEM_TYPE_TEXT : (!isContentEmpty && !isImageEmpty) ? ITEM_TYPE_DOUBLE
							: ITEM_TYPE_NULL;
			return view;
		}

		@Override
		public int getViewTypeCount() {
			return ITEM_TYPE_VIEW_COUNT;
		}

		@Override
		public int getCount() {
			return fm1041ActionShuftys.size();
		}

		@Override
		public FM1041ActionShufty getItem(int position) {
			return fm1041ActionShuftys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so an entry's id changes when refresh reorders the
			// list.
			return position;
		}

		/**
		 * Binds one row. It first gets or builds the holder for the row's type, then builds a
		 * click listener for the image browser, then fills the type-specific and common fields.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FM1041ActionShufty fm1041ActionShufty = fm1041ActionShuftys.get(position);
			final int itemViewType = getItemViewType(position);

			// A new row inflates the shared frame and adds the type's own content layout into
			// feed_comments_contents. The holder is stored as the tag, so a recycled row skips
			// inflation and lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fm_action_shufty_item, null);
				LinearLayout feed_comments_contents = (LinearLayout) convertView.findViewById(R.id.feed_comments_contents);

				View only_txtView, only_imgView, double_view;

				switch (itemViewType) {
				case ITEM_TYPE_TEXT:
					textViewHolder = new TextViewHolder();
					initCommentItemView(textViewHolder, convertView);

					only_txtView = inflater.inflate(R.layout.fm_action_shufty_item_txt, null);
					textViewHolder.fm_comment_content = (TextView) only_txtView.findViewById(R.id.fm_comment_content);

					feed_comments_contents.addView(only_txtView);
					convertView.setTag(textViewHolder);
					break;
				case ITEM_TYPE_IMAGE:
					imageViewHolder = new ImageViewHolder();
					initCommentItemView(imageViewHolder, convertView);

					only_imgView = inflater.inflate(R.layout.fm_action_shufty_item_img, null);

					imageViewHolder.fm_comment_img_1 = (ImageView) only_imgView.findViewById(R.id.fm_comment_img_1);
					imageViewHolder.fm_comment_img_2 = (ImageView) only_imgView.findViewById(R.id.fm_comment_img_2);
					imageViewHolder.fm_comment_img_3 = (ImageView) only_imgView.findViewById(R.id.fm_comment_img_3);
					imageViewHolder.fm_comment_img_4 = (ImageView) only_imgView.findViewById(R.id.fm_comment_img_4);

					feed_comments_contents.addView(only_imgView);
					convertView.setTag(imageViewHolder);
					break;
				case ITEM_TYPE_DOUBLE:
					doubleViewHoler = new DoubleViewHoler();
					initCommentItemView(doubleViewHoler, convertView);

					double_view = inflater.inflate(R.layout.fm_action_shufty_item_double, null);
					doubleViewHoler.fm_comment_content = (TextView) double_view.findViewById(R.id.fm_comment_content);

					doubleViewHoler.fm_comment_img_1 = (ImageView) double_view.findViewById(R.id.fm_comment_img_1);
					doubleViewHoler.fm_comment_img_2 = (ImageView) double_view.findViewById(R.id.fm_comment_img_2);
					doubleViewHoler.fm_comment_img_3 = (ImageView) double_view.findViewById(R.id.fm_comment_img_3);
					doubleViewHoler.fm_comment_img_4 = (ImageView) double_view.findViewById(R.id.fm_comment_img_4);

					feed_comments_contents.addView(double_view);
					convertView.setTag(doubleViewHoler);
					break;
				case ITEM_TYPE_NULL:
					nullViweHolder = new NullViewHolder();
					initCommentItemView(nullViweHolder, convertView);

					convertView.setTag(nullViweHolder);
					break;
				default:
					break;
				}

			} else {
				// The list hands back only rows of the same view type, so the tag cast matches the
				// holder that was created for that type.
				switch (itemViewType) {
				case ITEM_TYPE_TEXT:
					textViewHolder = (TextViewHolder) convertView.getTag();
					break;
				case ITEM_TYPE_IMAGE:
					imageViewHolder = (ImageViewHolder) convertView.getTag();
					break;
				case ITEM_TYPE_DOUBLE:
					doubleViewHoler = (DoubleViewHoler) convertView.getTag();
					break;
				case ITEM_TYPE_NULL:
					nullViweHolder = (NullViewHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}

			// 点击图片或内容时打开图片浏览
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the image list even for rows with no images. Only image and double
					// rows actually start the browser, opening it at page 0.
					Intent intent = new Intent(context, ImagePageBrowser.class);
					Bundle bundle = new Bundle();
					ArrayList<String> imgs = new ArrayList<String>();
					if (fm1041ActionShufty.getImages() != null) {
						for (String img : fm1041ActionShufty.getImages()) {
							// Each image id becomes a full resource URL for the browser.
							imgs.add(UrlHolder.getResoucresUrl(img));
						}
					}
					bundle.putInt("currentPage", 0);
					bundle.putStringArrayList("images", imgs);
					intent.putExtras(bundle);
					// Text and empty rows get this listener through the row-wide click below, so a
					// tap on them does nothing.
					switch (itemViewType) {
					case ITEM_TYPE_TEXT:
					case ITEM_TYPE_NULL:
						break;
					case ITEM_TYPE_IMAGE:
					case ITEM_TYPE_DOUBLE:
						context.startActivity(intent);
						break;
					default:
						break;
					}
				}
			};

			switch (itemViewType) {
			case ITEM_TYPE_TEXT:
				textViewHolder.fm_comment_content.setText(fm1041ActionShufty.getContent());
				initCommentItemData(fm1041ActionShufty, textViewHolder);
				break;
			case ITEM_TYPE_IMAGE:
				// Reads the tag again. It yields the same holder that was set or read above.
				imageViewHolder = (ImageViewHolder) convertView.getTag();

				displayImage4Image(fm1041ActionShufty, imageViewHolder);

				initClickView(imageViewHolder.fm_comment_img_1, clickListener);
				initClickView(imageViewHolder.fm_comment_img_2, clickListener);
				initClickView(imageViewHolder.fm_comment_img_3, clickListener);
				initClickView(imageViewHolder.fm_comment_img_4, clickListener);

				initCommentItemData(fm1041ActionShufty, imageViewHolder);
				break;
			case ITEM_TYPE_DOUBLE:
				doubleViewHoler = (DoubleViewHoler) convertView.getTag();

				doubleViewHoler.fm_comment_content.setText(fm1041ActionShufty.getContent());
				displayImage4Double(fm1041ActionShufty, doubleViewHoler);

				initClickView(doubleViewHoler.fm_comment_content, clickListener);
				initClickView(doubleViewHoler.fm_comment_img_1, clickListener);
				initClickView(doubleViewHoler.fm_comment_img_2, clickListener);
				initClickView(doubleViewHoler.fm_comment_img_3, clickListener);
				initClickView(doubleViewHoler.fm_comment_img_4, clickListener);

				initCommentItemData(fm1041ActionShufty, doubleViewHoler);
				break;
			case ITEM_TYPE_NULL:
				initCommentItemData(fm1041ActionShufty, nullViweHolder);
				break;
			default:
				break;
			}
			// The listener is set on the whole row, so on image rows a tap anywhere except the
			// photo and the praise button opens the browser.
			initClickView(convertView, clickListener);
			return convertView;
		}

		private void initClickView(View convertView, View.OnClickListener clickListener) {
			convertView.setOnClickListener(clickListener);
		}

		private void initCommentItemView(NullViewHolder commonViewHolder, View convertView) {
			commonViewHolder.fm_author_photo = (ImageView) convertView.findViewById(R.id.fm_author_photo);

			commonViewHolder.fm_observer_name = (TextView) convertView.findViewById(R.id.fm_observer_name);
			commonViewHolder.fm_comment_time = (TextView) convertView.findViewById(R.id.fm_comment_time);
			commonViewHolder.comment_button_text = (TextView) convertView.findViewById(R.id.comment_button_text);
			commonViewHolder.comment_button = (RelativeLayout) convertView.findViewById(R.id.comment_button);
			commonViewHolder.comment_button_icon = (ImageView) convertView.findViewById(R.id.comment_button_icon);
		}

		/**
		 * Sets the common fields and rewires the photo and praise listeners on every bind. A
		 * recycled row's old listeners would still point at its previous entry.
		 */
		private void initCommentItemData(final FM1041ActionShufty fm1041ActionShufty, NullViewHolder commonViewHolder) {
			commonViewHolder.fm_comment_time.setText(Timer.getSDFyyyy_MM_ddHHmm().format(fm1041ActionShufty.getT()));
			commonViewHolder.fm_observer_name.setText(fm1041ActionShufty.getObserver().getName());

			// String concatenation turns the portrait value into text for displayImage.
			getSetImageHolder.displayImage("" + fm1041ActionShufty.getObserver().getPortrait(), commonViewHolder.fm_author_photo);
			// The icon comes from commentPraises rather than from the entry, so it shows only
			// praises made in this adapter's lifetime.
			if (commentPraises.contains(fm1041ActionShufty.getShuftyId())) {
				commonViewHolder.comment_button_icon.setImageResource(R.drawable.ic_emotion_icn_smile);
			} else {
				commonViewHolder.comment_button_icon.setImageResource(R.drawable.ic_moment_icn_emotion);
			}
			// A zero count shows an empty label instead of 0.
			if(fm1041ActionShufty.getPraiseCount() ==0){
				commonViewHolder.comment_button_text.setText("");
			}else{
				commonViewHolder.comment_button_text.setText(""+fm1041ActionShufty.getPraiseCount());
			}
			
			commonViewHolder.fm_author_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserShowerHolder.onlyBrowser(context, fm1041ActionShufty.getObserver().getUid());
				}
			});
			commonViewHolder.comment_button.setTag(fm1041ActionShufty.getShuftyId());
			commonViewHolder.comment_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The id is recorded and the count raised locally first, so the row updates at
					// once. The set ignores a repeated id, but the count still rises on every tap.
					commentPraises.add(fm1041ActionShufty.getShuftyId());
					((ImageView) v.findViewById(R.id.comment_button_icon)).setImageResource(R.drawable.ic_emotion_icn_smile);
					fm1041ActionShufty.setPraiseCount(fm1041ActionShufty.getPraiseCount()+1);
					((TextView) v.findViewById(R.id.comment_button_text)).setText(""+fm1041ActionShufty.getPraiseCount());
					
					// 动画结束后刷新列表并提交赞
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.gd_scale);
					// When the scale animation ends, a list refresh is queued 3000 ms later on the
					// main-looper handler. The praise is also sent to the server, and its result
					// is only logged.
					animation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							handler.sendEmptyMessageDelayed(WHAT_NOTIFY_DATA_SET_CHANGED, 3000);
							new FM1041ActionShuftyPraiseHandler(new IFM1041ActionShuftyPraiseView() {
								@Override
								public void praiseFM1041ActionShuftySuccess() {
									PtaDebug.d("赞美成功：","");
								}

								@Override
								public void praiseFM1041ActionShuftyFailed(int errorcode) {
									PtaDebug.e("赞美失败：",""+errorcode);
								}
							}).praise(fm1041ActionShufty.getShuftyId());
						}
					});
					v.startAnimation(animation);
				}
			});
		}

		/**
		 * Resets all four slots to the placeholder first, so a recycled row does not keep old
		 * pictures. It then fills the slots in order and skips images past the fourth. Example:
		 * three ids fill slots 1 to 3, and slot 4 keeps the placeholder.
		 */
		private void displayImage4Image(FM1041ActionShufty fm1041ActionShufty, ImageViewHolder imageViewHolder) {
			imageViewHolder.fm_comment_img_1.setImageResource(R.drawable.ic_translate1x1);
			imageViewHolder.fm_comment_img_2.setImageResource(R.drawable.ic_translate1x1);
			imageViewHolder.fm_comment_img_3.setImageResource(R.drawable.ic_translate1x1);
			imageViewHolder.fm_comment_img_4.setImageResource(R.drawable.ic_translate1x1);

			int index = 0;
			// getImages is non-empty here, because getView calls this only for ITEM_TYPE_IMAGE
			// rows.
			for (String imgId : fm1041ActionShufty.getImages()) {
				if (index == 0) {
					getSetImageHolder.displayImage(imgId, imageViewHolder.fm_comment_img_1);
				} else if (index == 1) {
					getSetImageHolder.displayImage(imgId, imageViewHolder.fm_comment_img_2);
				} else if (index == 2) {
					getSetImageHolder.displayImage(imgId, imageViewHolder.fm_comment_img_3);
				} else if (index == 3) {
					getSetImageHolder.displayImage(imgId, imageViewHolder.fm_comment_img_4);
				}
				index++;
			}
		}

		/**
		 * Fills slots the same way as displayImage4Image, for rows that also show text.
		 */
		private void displayImage4Double(FM1041ActionShufty fm1041ActionShufty, DoubleViewHoler doubleViewHoler) {
			doubleViewHoler.fm_comment_img_1.setImageResource(R.drawable.ic_translate1x1);
			doubleViewHoler.fm_comment_img_2.setImageResource(R.drawable.ic_translate1x1);
			doubleViewHoler.fm_comment_img_3.setImageResource(R.drawable.ic_translate1x1);
			doubleViewHoler.fm_comment_img_4.setImageResource(R.drawable.ic_translate1x1);

			int index = 0;
			// getImages is non-empty here, because this runs only for ITEM_TYPE_DOUBLE rows.
			for (String imgId : fm1041ActionShufty.getImages()) {
				if (index == 0) {
					getSetImageHolder.displayImage(imgId, doubleViewHoler.fm_comment_img_1);
				} else if (index == 1) {
					getSetImageHolder.displayImage(imgId, doubleViewHoler.fm_comment_img_2);
				} else if (index == 2) {
					getSetImageHolder.displayImage(imgId, doubleViewHoler.fm_comment_img_3);
				} else if (index == 3) {
					getSetImageHolder.displayImage(imgId, doubleViewHoler.fm_comment_img_4);
				}
				index++;
			}
		}

		/**
		 * Returns the live list held by the adapter, not a copy.
		 */
		public List<FM1041ActionShufty> getActionShuftys() {
			return this.fm1041ActionShuftys;
		}

		/**
		 * This clears the very list that getActionShuftys returns. Callers must copy the items
		 * into a new list first, or they would pass an emptied list back in.
		 */
		public void refresh(List<FM1041ActionShufty> fList) {
			// Clear followed by addAll keeps the same list object, so references taken earlier
			// from getActionShuftys see the new contents.
			this.fm1041ActionShuftys.clear();
			this.fm1041ActionShuftys.addAll(fList);
			notifyDataSetChanged();
		}

	}

	/**
	 * Runs the list screen. It reads the action id, wires the list, its refresh header and the
	 * footer loading bar, and issues sync requests.
	 */
	class HighLightLogic extends UILogic<PtaActivity, HighLightViewHolder> implements PtaUI, AbsListView.OnScrollListener {

		static final String TAG = HighLightLogic.class.getName();

		/**
		 * Message code posted with the merged list 2000 ms after each successful sync.
		 */
		private final int SAVE_TO_DB = 27;
		/**
		 * True while a PULL request is in flight. pullLoading checks it so that scrolling and the
		 * footer click cannot start a second request. Both success and failure clear it.
		 */
		private boolean pulling = false;

		private String actionId = "";
		HighLightAdapter actionShuftyAdapter;
		Handler handler = null;

		public HighLightLogic(PtaActivity t) {
			super(t, new HighLightViewHolder());
			// A Handler built without a looper argument uses the looper of the thread that
			// constructs it.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					default:
						break;
					}
					return false;
				}
			});
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public void initUI(Object... params) {

			// The first param, when present and non-null, becomes the action id. Otherwise the id
			// stays empty.
			if (params != null && params.length > 0 && (params)[0] != null) {
				actionId = params[0].toString();
			}
			mViewHolder.loadingBar = new BuLoadingBar(mActivity);
			mViewHolder.listView = (BuRefreshListView) mActivity.findViewById(R.id.common_listView);
			// The adapter starts with an empty list, and the first PUSH fetch fills it.
			actionShuftyAdapter = new HighLightAdapter(mActivity, new ArrayList<FM1041ActionShufty>());
			mViewHolder.listView.setAdapter(actionShuftyAdapter);
			mViewHolder.listView.setOnRefreshListener(new BuRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					doRefresh(Params.Refresh.PUSH, false);
				}
			});
			mViewHolder.listView.setOnScrollListener(this);
			mViewHolder.loadingBar.setNextLoading(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pullLoading();
				}
			});
			// The first load is a PUSH with the activity's loading indicator shown.
			doRefresh(Params.Refresh.PUSH, true);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads more only when scrolling stops with the last row visible. The footer is added
			// once, the first time it is needed. An errored loading bar stops this automatic load,
			// while the bar's own next-loading click still calls pullLoading.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
				if (mViewHolder.listView.getFooterViewsCount() == 0)
					mViewHolder.listView.addFooterView(mViewHolder.loadingBar);
				if (!mViewHolder.loadingBar.isError()) {
					pullLoading();
				}
			}
		}

		final void pullLoading() {
			if (pulling) {
				return;
			}
			pulling = true;
			mViewHolder.loadingBar.loading();
			doRefresh(Params.Refresh.PULL, false);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Handles only this request code with RESULT_OK. The new entry is read from
			// FM1041ActionShuftyHolder by the returned id and appended at the end.
			boolean addShuftyResult = requestCode == 49409;
			boolean isOk = resultCode == Activity.RESULT_OK;

			if (addShuftyResult & isOk) {
				String shuftyId = data.getExtras().getString("shuftyId");
				FM1041ActionShufty actionShufty = FM1041ActionShuftyHolder.query(shuftyId);

				// Copied into a new list first, because refresh clears the adapter's list before
				// adding.
				List<FM1041ActionShufty> actionShufties = new ArrayList<FM1041ActionShufty>();
				actionShufties.addAll(actionShuftyAdapter.getActionShuftys());
				actionShufties.add(actionShufty);
				actionShuftyAdapter.refresh(actionShufties);
			}
		}

		/**
		 * Requests entries for actionId from a start time, passing the orientation index and a
		 * fixed 10. Example: if the last row's getT() is 1700, a PULL sends 1700. A PUSH, or a
		 * PULL on an empty list, sends 0.
		 */
		final void doRefresh(final Params.Refresh orient, boolean showLoading) {

			// PULL 时以列表最后一条的时间为起点
			long time = 0;
			if (orient.index ==  Params.Refresh.PUSH.index) {
				time = 0;
			} else if (orient.index == Params.Refresh.PULL.index && actionShuftyAdapter.getCount() > 0) {
				time = actionShuftyAdapter.getItem(actionShuftyAdapter.getCount() - 1).getT();
			}
			if (showLoading) {
				mActivity.showLoading();
			}

			// The sync handler is given the activity's main looper, and its callbacks update the
			// adapter and indicators.
			new FM1041ActionShuftySyncHandler(new IFM1041ActionShuftySyncView() {

				@Override
				public void syncFM1041ActionShuftySuccess(List<FM1041ActionShufty> actionShufty) {
					List<FM1041ActionShufty> actionShufties = new ArrayList<FM1041ActionShufty>();

					if (orient.index ==  Params.Refresh.PUSH.index) {
						actionShufties.addAll(actionShufty);
						// For PUSH, fetched items go before the current ones, and current items
						// that were fetched again are skipped. Both lists are copied first because
						// refresh clears the adapter's list.
						Set<Object> fetchedIds = new HashSet<Object>();
						for (FM1041ActionShufty fetched : actionShufty) {
							fetchedIds.add(fetched.getShuftyId());
						}
						for (FM1041ActionShufty current : actionShuftyAdapter.getActionShuftys()) {
							if (!fetchedIds.contains(current.getShuftyId())) {
								actionShufties.add(current);
							}
						}

						actionShuftyAdapter.refresh(actionShufties);
						// Ends the pull-to-refresh header. The PULL branch instead clears pulling
						// and marks the loading bar as successful.
						mViewHolder.listView.onRefreshComplete();
					} else if (orient.index == Params.Refresh.PULL.index) {
						// PULL appends the fetched entries after the current ones without checking
						// for repeated ids.
						actionShufties.addAll(actionShuftyAdapter.getActionShuftys());
						actionShufties.addAll(actionShufty);

						actionShuftyAdapter.refresh(actionShufties);
						pulling = false;
						mViewHolder.loadingBar.success();
					}
					mActivity.dismissLoading();
					// The merged list is posted 2000 ms later under SAVE_TO_DB.
					Message msg = new Message();
					msg.what = SAVE_TO_DB;
					msg.obj = actionShufties;
					handler.sendMessageDelayed(msg, 2000);
				}

				// On failure the list stays unchanged. Only the refresh header, the pulling flag
				// and the loading dialog are reset, and the loading bar is not marked successful.
				@Override
				public void syncFM1041ActionShuftyFailed(int errorcode) {
					if (orient.index == Params.Refresh.PUSH.index) {
						mViewHolder.listView.onRefreshComplete();
					} else if (orient.index == Params.Refresh.PULL.index) {
						pulling = false;
					}
					mActivity.dismissLoading();
				}

			}, mActivity.getMainLooper()).syncFM1041ActionShufty(actionId, time, orient.index, 10);

		}

	}

	/**
	 * Views the logic sets up in initUI: the refreshable list and the footer loading bar.
	 */
	class HighLightViewHolder{
		BuRefreshListView listView;
		BuLoadingBar loadingBar;
	}

}
