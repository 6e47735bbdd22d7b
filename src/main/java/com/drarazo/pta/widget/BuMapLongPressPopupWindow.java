/*
 * A bottom popup shown after a long press on a map, whose content is driven by
 * MapLongPressViewLogic. The constructor inflates the view, prepares the logic and configures the
 * popup. Each show displays it, optionally hides the mark, and passes the address to the logic's
 * query. Point, address and dismissal go through this wrapper, and dismissal is reported to the
 * listener as onDismiss(false).
 */
package com.drarazo.pta.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;

public class BuMapLongPressPopupWindow implements BuMapLongPressViewMaster {

	private BuPopupWindow popupWindow;
	private MapLongPressViewLogic logic;

	public BuMapLongPressPopupWindow(final PtaActivity context, final BuMapLongPressListener buPopMenuListener) {
		// Inflated without a parent; the popup's own width and height set the size.
		final View view = LayoutInflater.from(context).inflate(R.layout.bu_map_long_press_display, null);
		logic = new MapLongPressViewLogic(view,context, buPopMenuListener);
		logic.initUI(false);
		popupWindow = new BuPopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				buPopMenuListener.onDismiss(false);
			}
		});
		// A background drawable lets the popup handle outside touches and dismiss itself on them.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popupWindow.setAnimationStyle(R.style.Bu_Pop_Menu_Anima);
		popupWindow.update();
	}

	public void show(View parent,String address) {
		show(parent, Gravity.BOTTOM, 0, 0, true,address);
	}
	
	
	public void show(View parent,boolean showMark,String address) {
		show(parent, Gravity.BOTTOM, 0, 0, showMark,address);
	}

	public void show(View parent, int gravity, int x, int y,boolean showMark,String address) {
		popupWindow.showAtLocation(parent, gravity, x, y);
		// Focus and outside touch are set after showing, and the following update() applies them
		// to the visible popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// The mark is only ever hidden here; nothing in this class shows it again.
		if (!showMark) {
			logic.hindMark();
		}
		logic.queryAddress(address);
	}

	public void setPoint(double xScreen,double yScreen) {
		logic.setPoint(xScreen,yScreen);
	}
	
	

	public void dismiss() {
		popupWindow.dismiss();
	}
	
	public String getAddress(){
		return logic.getAddress();
	}
	

}
