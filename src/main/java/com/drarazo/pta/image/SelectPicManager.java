/*
 * Starts the photo sources: the camera, the system picker, an in-app camera screen and an image
 * edit screen. Each one goes through startActivityForResult with a fixed request code, which the
 * caller's onActivityResult must match. The two selector methods show a list dialog and send the
 * tapped row to toTakePhoto or toPickPhoto. Camera output always goes to TAKE_PHOTO_PATH, which is
 * computed once when the class loads, so it stays the same across captures unless it is
 * reassigned.
 */
package com.drarazo.pta.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Environment;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.widget.BuListDialog;
import com.drarazo.pta.widget.SelectedAdapter;
import com.calrelor.pta.lib.debug.PtaDebug;
import com.calrelor.pta.lib.misc.StartHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片获取管理者。如拾取照片、拍摄照片、裁剪等。
 */
public class SelectPicManager {   
	public static String TAKE_PHOTO_PATH = FileHolder.RandomFileName.getFixTempFileJPG();
	/**
	 * Called right after a camera or picker activity has been launched, and only when exactly one
	 * listener was passed in.
	 */
	public interface SelectorPicListener {
		void goSelector();
	}
	
	public static void startPhotoZoom(Activity activity, String filePath)
	{
		// get() returns the passed activity here, because the parameter still holds a reference to
		// it.
		Activity start = new WeakReference<Activity>(activity).get();
		Intent intent = new Intent(start,ImageEdit.class);
		// This is the same extra key that PtaImageLoader.onCreate reads as the file to show.
		intent.putExtra("rest_file", filePath);
		StartHelper.start4ResultActivity(start,intent, 45316);
	}
	
	public static void selectorHeads(final PtaActivity act) {
		final PtaActivity context = new WeakReference<PtaActivity>(act).get();
		List<String> list = new ArrayList<String>();
		list.add(context.getString(R.string.tip_take_photo));
		list.add(context.getString(R.string.tip_pick_photo));		
		list.add(context.getString(R.string.tip_default_icon));

		SelectedAdapter adapter = new SelectedAdapter(context, list); // 选项列表适配器
		adapter.setSelecedId(-1); // 不默认选中任何项
		
	    final BuListDialog alertDialog = new BuListDialog(context,"头像设置" , adapter); // 创建列表对话框并设置适配器
	    alertDialog.setAlertDialogItemListener(new BuListDialog.AlertDialogItemListener() {								
			@Override
			public void onItemOnclick(int position) {
				alertDialog.dismiss();
				
				// Row 2, the default-icon option, only closes the dialog.
				switch(position){
				case 0:
					// Unlike selector, this method reports a missing card with a toast on the
					// given activity instead of a broadcast message.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						SelectPicManager.toTakePhoto(context);
					} else {
						ToastHolder.showErrorToast(context, "没有SD卡");
					}
					break;
				case 1:
	        		SelectPicManager.toPickPhoto(context);
					break;
				default:
					break;
				}
			}
		});	    
	    alertDialog.show();				
	}
	
	public static void selector(final PtaActivity act,final SelectorPicListener...selectorPicListeners){		
		final PtaActivity context = new WeakReference<PtaActivity>(act).get();
		List<String> list = new ArrayList<String>();
		list.add(context.getString(R.string.tip_take_photo));
		list.add(context.getString(R.string.tip_pick_photo));

		SelectedAdapter adapter = new SelectedAdapter(context, list); // 选项列表适配器
		adapter.setSelecedId(-1); // 不默认选中任何项
		
	    final BuListDialog alertDialog = new BuListDialog(context,"图片选择" , adapter); // 创建列表对话框并设置适配器
	    alertDialog.setAlertDialogItemListener(new BuListDialog.AlertDialogItemListener() {								
			@Override
			public void onItemOnclick(int position) {
				alertDialog.dismiss();
				
				switch(position){
				case 0:
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						SelectPicManager.toTakePhoto(context,selectorPicListeners);				
					} else {
						ToastHolder.sendBoradCastMsg("没有SD卡");
					}
					break;
				case 1:
	        		SelectPicManager.toPickPhoto(context,selectorPicListeners);				
					break;
				default:
					break;
				}
			}
		});
	    alertDialog.show();	
	}
	
	public static void toTakePhoto(Activity activity,SelectorPicListener...selectorPicListeners) {
		Activity destActivity = new WeakReference<Activity>(activity).get();
		PtaDebug.d("这里来几次呢？", TAKE_PHOTO_PATH);
		try {
			destActivity.startActivityForResult(StartHelper.getTakePhotoIntent(TAKE_PHOTO_PATH),
					45314);
			// goSelector runs only after the launch succeeded and only for exactly one listener;
			// an empty array, as passed from selectorHeads, or several listeners skip it.
			if(null != selectorPicListeners && selectorPicListeners.length == 1){
				selectorPicListeners[0].goSelector();
			}
		} catch (ActivityNotFoundException e) {
			ToastHolder.sendBoradCastMsg(R.string.photo_camean_not_found);
		}
	}
	
	public static void toBuCamera(Activity activity) {
		Activity destActivity = new WeakReference<Activity>(activity).get();
		// Uses request code 45316, the same as startPhotoZoom, so a result handler keyed on that
		// code receives both.
		StartHelper.start4ResultActivity(destActivity,BuCamera.class, 45316);
	}
	
	public static void toPickPhoto(Activity activity,final SelectorPicListener...selectorPicListeners){
		Activity destActivity = new WeakReference<Activity>(activity).get();	
		try {
			destActivity.startActivityForResult(StartHelper.getPhotoPickIntent(), 45313);

			if(null != selectorPicListeners && selectorPicListeners.length == 1){
				selectorPicListeners[0].goSelector();				
			}
		} catch (ActivityNotFoundException e) {
			ToastHolder.sendBoradCastMsg(R.string.photo_picker_not_found);
		}
	}
	
}
