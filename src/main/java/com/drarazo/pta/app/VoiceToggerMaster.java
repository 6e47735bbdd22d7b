/*
 * Provides an action-bar button that switches audio between call mode and music mode. The mode is
 * stored in SystemParamHolder. The button's icon is read from the mode, and a tap flips the mode
 * and updates the icon. The activity then rebuilds its audio tracker. getStreamType maps the same
 * mode to the activity's call or music stream type.
 */
package com.drarazo.pta.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.drarazo.pta.R;
import com.drarazo.pta.db.SystemParamHolder;
import com.drarazo.pta.widget.BuActionBar;
import com.calrelor.pta.lib.app.UILogic;

public interface VoiceToggerMaster {
	
	public class VoiceToggerViewHolder {

	}

	public class VoiceToggerLogic extends UILogic<PtaActivity, VoiceToggerViewHolder> {

		public VoiceToggerLogic(final PtaActivity t) {
			super(t, new VoiceToggerViewHolder());
		}
		
		public BuActionBar.Action getVoiceToggerAction() {
			return new VoiceToggerAction();
		}
		

		/**
		 * Reads the mode on every call, so the result follows the latest toggle.
		 */
		public int getStreamType() {
			return 	SystemParamHolder.isCallVoiceModel() ? mActivity.getVoiceCallType(): mActivity.getMuiscType();
		}

		class VoiceToggerAction extends BuActionBar.AbstractAction {

			private VoiceToggerAction() {
				super(((PtaActivity)mActivity).getResources().getDrawable(R.drawable.ic_translate1x1));
			}

			@SuppressWarnings("deprecation")
			@Override
			public Drawable getDrawable() {
				return SystemParamHolder.isCallVoiceModel() ? ((PtaActivity) mActivity).getResources().getDrawable(R.drawable.ic_voice_mode_call_in)
						: ((PtaActivity) mActivity).getResources().getDrawable(R.drawable.ic_voice_mode_music);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void performAction(final View view) {
				// The tapped item's view must contain an ImageButton with id actionbar_item_img.
				// Its icon is changed to the new mode before the mode is stored.
				ImageButton labelView = (ImageButton) view.findViewById(R.id.actionbar_item_img);
				if(SystemParamHolder.isCallVoiceModel())
				{
					labelView.setImageDrawable(((PtaActivity) mActivity).getResources().getDrawable(R.drawable.ic_voice_mode_music));
					SystemParamHolder.setVoiceModIsMusic();
				}else
				{
					labelView.setImageDrawable(((PtaActivity) mActivity).getResources().getDrawable(R.drawable.ic_voice_mode_call_in));
					SystemParamHolder.setVoiceModIsCall();
				}
				((PtaActivity) mActivity).createAudioTracker();
			}
		}

	}
}
