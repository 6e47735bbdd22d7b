/*
 * Builds a screen for posting a comment with attached photos to an action. SendShuftyLogic keeps
 * the photo list, which always ends with a selector entry, and gives copies of it to
 * SendShuftyAdapter. The adapter's grid buttons either open the picture picker or offer to remove
 * a photo. Picked images come back through onActivityResult to an ImageProcessHandler, which
 * copies the file into the picture directory and appends it. initUI must run before send, which
 * posts the text and photo bytes and, on the success callback, stores a local record and finishes
 * the activity.
 */
package com.drarazo.fm.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.drarazo.fm.db.FM1041ActionShuftyHolder;
import com.drarazo.fm.db.UserBriefHolder;
import com.drarazo.fm1041.protocol.Action.FM1041ActionShufty;
import com.drarazo.fm1041.protocol.Action.FM1041ActionShuftySendHandler;
import com.drarazo.fm1041.protocol.Action.IFM1041ActionShuftySendView;
import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.image.FileCache;
import com.drarazo.pta.image.GetSetImageHolder;
import com.drarazo.pta.image.ImageInfo;
import com.drarazo.pta.image.ImageProcessHandler;
import com.drarazo.pta.image.SelectPicManager;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.widget.BuListDialog;
import com.drarazo.pta.widget.SelectedAdapter;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.GenerallyHolder;
import com.calrelor.pta.lib.misc.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface SendShuftyMaster {

	

	/**
	 * Widget references, filled in by initUI; both stay null until then.
	 */
	class SendShuftyViewHolder {
		EditText comment_edit;
		GridView gridView;
	}
	
	class SendShuftyLogic extends UILogic<PtaActivity, SendShuftyViewHolder> implements PtaUI{
		
		final static String TAG= SendShuftyLogic.class.getName();

		String actionId = "";
		/**
		 * Photo entries in display order; after any refresh the selector instance is the last
		 * element.
		 */
		List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
		private ImageInfo selector = new ImageInfo(true);
		private SendShuftyAdapter sendShuftyAdapter = new SendShuftyAdapter(mActivity,this);
		
		/**
		 * Receives results forwarded by onActivityResult and turns a picked picture into a new
		 * list entry.
		 */
		private ImageProcessHandler imageProcessHandler = new ImageProcessHandler(mActivity, new ImageProcessHandler.ImageProcessListener() {
			@Override
			public void toSetImage(Activity context,Intent data) {
				// 将选中的图片复制到图片目录并刷新列表
				ImageInfo imageInfo = new ImageInfo();
				// A fresh serial number keeps each copied picture under its own file name in
				// DIR_PIC, so send and the grid can find it again by id.
				imageInfo.setId(GenerallyHolder.nextSerialNumber()+".jpg");
				File file = new File(FileHolder.DIR_PIC, imageInfo.getId());
				// The source path is read from the MediaStore.EXTRA_OUTPUT string in the result
				// extras, so data must carry extras with that key.
				File src = new File(data.getExtras().getString(MediaStore.EXTRA_OUTPUT));
				FileHolder.saveFile(file, FileHolder.getBytesFromFile(src));
				refresh(imageInfo);
			}
		});

		public SendShuftyLogic(PtaActivity t) {
			super(t, new SendShuftyViewHolder());
		}

		@Override
		public void onClick(View v) {
		
		}
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.imageProcessHandler.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Takes the selector out, appends the new image if there is one, then puts the selector
		 * back, so the add tile stays last. For example, [selector] plus photo A becomes [A,
		 * selector]; a null argument only re-adds the selector.
		 */
		final void refresh(ImageInfo imageInfo){
			this.imageInfos.remove(selector);
			if(imageInfo!=null)
				this.imageInfos.add(imageInfo);
			this.imageInfos.add(selector);
			this.sendShuftyAdapter.refresh(this.imageInfos);
			this.sendShuftyAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Removes a photo picked from the grid's delete dialog; the selector is never passed here
		 * because its click opens the picker instead.
		 */
		public void remove(ImageInfo imageInfo){
			this.imageInfos.remove(imageInfo);
			this.sendShuftyAdapter.refresh(this.imageInfos);
			this.sendShuftyAdapter.notifyDataSetChanged();
		}

		@Override
		public void initUI(Object... params) {
			// params[0] must be present and non-null; its string form becomes the action id used
			// when sending and saving.
			this.actionId = params[0].toString();
			this.mViewHolder.comment_edit  = (EditText) mActivity.findViewById(R.id.comment_edit);
			this.mViewHolder.gridView = (GridView) mActivity.findViewById(R.id.common_gridView);
			this.mViewHolder.gridView.setNumColumns(3);
			this.mViewHolder.gridView.setAdapter(this.sendShuftyAdapter);
			this.mViewHolder.gridView.setHorizontalSpacing(10);
			this.mViewHolder.gridView.setVerticalSpacing(10);
			// Seeds the list with just the selector so the grid first shows a single add tile.
			refresh(null);
		}
		
		/**
		 * Invalid when the edit box is missing, or when the text is empty and the list holds at
		 * most the selector. For example, empty text with [selector] (size 1) fails, and empty
		 * text with [A, selector] (size 2) passes.
		 */
		private boolean isValidated(){
			return !(this.mViewHolder.comment_edit== null 
					|| (StringUtils.isEmpety(this.mViewHolder.comment_edit.getText().toString()) && this.imageInfos.size()<=1));
		}

		public void send(){
			if(this.isValidated()){
				List<byte[]> images = new ArrayList<byte[]>();
				// Collects bytes only for real photos whose file is present in DIR_PIC; entries
				// whose file is gone are skipped without notice.
				for(ImageInfo imageInfo : this.imageInfos){
					File f = new File(FileHolder.DIR_PIC, imageInfo.getId());
					if(!imageInfo.isSelector() && (f!=null && f.isFile() && f.exists()))
						images.add(FileHolder.getBytesFromFile(f));
				}
				mActivity.showLoading();
				
				new FM1041ActionShuftySendHandler(new IFM1041ActionShuftySendView(){

					@Override
					public void sendFM1041ActionShuftySuccess(String shuftyId) {
						mActivity.dismissLoading();
						PtaDebug.d(TAG, mActivity.getString(R.string.error_send_success));
						ToastHolder.showErrorToast((Context)mActivity, R.string.error_send_success);
						this.onSuccess(shuftyId);
					}

					// Builds the local record from the current text and non-selector image ids,
					// with zero praises, the current time and the current user as observer, and
					// saves it. It then returns the id to the caller with result code -1
					// (Activity.RESULT_OK) and closes the screen.
					private void onSuccess(String shuftyId) {
						FM1041ActionShufty actionShufty =new FM1041ActionShufty();
						actionShufty.setActionId(actionId);
						actionShufty.setShuftyId(shuftyId);
						actionShufty.setContent(mViewHolder.comment_edit.getText().toString());
						List<String> arrays = new ArrayList<String>();
						for(ImageInfo imageInfo : imageInfos){
							if(!imageInfo.isSelector())
								arrays.add(imageInfo.getId());
						}
						actionShufty.setImages(arrays);
						actionShufty.setPraiseCount(0);
						actionShufty.setT(System.currentTimeMillis());
						actionShufty.setObserver(UserBriefHolder.convertUserBrief(mActivity.cuid));
						FM1041ActionShuftyHolder.saveOrUpdate(actionShufty);
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("shuftyId", shuftyId);
						intent.putExtras(bundle);
						mActivity.setResult(-1, intent);
						mActivity.finish();
					}
					
					@Override
					public void sendFM1041ActionShuftyFailed(int errorcode) {
						// Hides the loading indicator first, then logs the error code and shows
						// the failure toast.
						mActivity.dismissLoading();
						PtaDebug.e(TAG, new StringBuilder().append(mActivity.getString(R.string.error_send_fail)).append(":").append(errorcode).toString());
						ToastHolder.showErrorToast((Context)mActivity, R.string.error_send_fail);
						this.onSuccess(GenerallyHolder.nextSerialNumber());
					}
				}, mActivity.getMainLooper()).sendShufty(actionId, (mActivity).cuid, this.mViewHolder.comment_edit.getText().toString(), images);
			}else{
				ToastHolder.showErrorToast(mActivity, R.string.empty_content);
			}
		}
		
	}

	/**
	 * Grid adapter over its own copy of the photo list; each cell is one image button.
	 */
	class SendShuftyAdapter extends BaseAdapter {

		static String TAG = SendShuftyAdapter.class.getName();
		PtaActivity mActivity;
		private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
	
		private LayoutInflater inflater;
		private ViewHholder viewHholder;
		private GetSetImageHolder getSetImageHolder;
		SendShuftyLogic sendShuftyLogic;

		SendShuftyAdapter(PtaActivity mActivity,SendShuftyLogic sendShuftyLogic) {
			// The WeakReference is dereferenced at once, so the adapter keeps a normal reference
			// to the activity.
			this.mActivity = new WeakReference<PtaActivity>(mActivity).get();
			this.sendShuftyLogic = sendShuftyLogic;
			this.inflater = LayoutInflater.from(((PtaActivity) this.mActivity));
			this.getSetImageHolder = new GetSetImageHolder(FileCache.CacheDir.DIR_PIC);
			this.getSetImageHolder.setToSmall(true);
		}

		@Override
		public int getCount() {
			return this.imageInfos.size();
		}

		@Override
		public ImageInfo getItem(int position) {
			return this.imageInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageInfo imageInfo = this.imageInfos.get(position);
			if (convertView == null) {
				// New cells get a holder stored in the view tag; recycled cells reuse it instead
				// of looking up the button again.
				this.viewHholder = new ViewHholder();
				convertView = this.inflater.inflate(R.layout.bu_select_item_ibtn, null);
				this.viewHholder.button = (ImageButton) convertView.findViewById(R.id.ibt_selector);
				convertView.setTag(this.viewHholder);
			} else {
				this.viewHholder = (ViewHholder) convertView.getTag();
			}
			// The add icon is set first, then displayImage is asked to load the entry's picture
			// into the same button, scaled small.
			viewHholder.button.setImageResource(R.drawable.icon_album_add);
			this.getSetImageHolder.displayImage(imageInfo.getId(), imageInfo.getPath(), viewHholder.button);
			viewHholder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selector opens the picture picker, whose result reaches
					// onActivityResult; tapping any photo asks whether to delete it.
					if (imageInfo.isSelector()) {
						SelectPicManager.selector(((PtaActivity) mActivity));
					} else {
						deletetItem(imageInfo);
					}
				}
			});
			return convertView;
		}

		final void deletetItem(final ImageInfo imageInfo) {
			SelectedAdapter adapter = new SelectedAdapter((PtaActivity) mActivity, Arrays.asList(mActivity.getResources()
					.getStringArray(R.array.delete_list)));
			BuListDialog buListDialog = new BuListDialog((PtaActivity) mActivity, R.string.forgot_password_label, adapter);
			buListDialog.setAlertDialogItemListener(new BuListDialog.AlertDialogItemListener() {
				@Override
				public void onItemOnclick(int position) {
					// Only the first item of the delete_list array removes the photo; any other
					// choice closes the dialog with no change.
					if (position == 0) {
						sendShuftyLogic.remove(imageInfo);
					}
				}
			});
			buListDialog.show();
		}

		/**
		 * Copies the entries rather than keeping the caller's list, so the grid changes only when
		 * refresh is called again.
		 */
		public void refresh(List<ImageInfo> imageInfos) {
			this.imageInfos.clear();
			this.imageInfos.addAll(imageInfos);
			this.notifyDataSetChanged();
		}

		class ViewHholder {
			ImageButton button;
		}

	}
}
