/*
 * Static helpers for a radio player screen. They filter chat messages, run scale animations that
 * swap icons, show a random ad image, warn that playback over mobile data is switched off, load
 * the user's round avatar and run a sleep-timer menu. The timer path runs from setPlayDurationPop
 * through setRadioPlayAlarm into ProgramHelper, which schedules or cancels RadioPlayAlarmreceiver.
 * The chosen menu row is stored in RadioApplication. The static mList and MOST_NEW_NESG are shared
 * by every caller and hold no other state.
 */
package com.drarazo.jglh.jgzx.common;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.jgzx.TrafficRadioPlayerUnifyFragment;
import com.drarazo.jglh.jgzx.adapter.PlayDropdownAdapter;
import com.drarazo.jglh.misc.GenerallyHolder;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.misc.UrlHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.widget.AlertDialogFragment;
import com.drarazo.jglh.widget.AlertEditDialogFragment;
import com.drarazo.protocol.chat.ChatMessage;
import com.drarazo.protocol.user.UserDetail;
import com.drarazo.pta.R;

import java.util.ArrayList;
import java.util.List;

public class TrafficRadioPlayerUnify {
	
	 /**
	  * Cap used by getMessageFilter. It is public and not final, so any caller can change the
	  * limit for all later calls.
	  */
	 public static int MOST_NEW_NESG = 20;
	 
	 /**
	  * Row labels for the sleep-timer popup. A row's index is the position that onItemClick
	  * switches on, so reordering rows changes which delay each row schedules.
	  */
	 static List<String> mList = new ArrayList<String>() {
		 {
			 add("定时关闭");  
			 add("10分钟后");  
			 add("20分钟后");  
			 add("30分钟后");  
			 add("60分钟后");  
			 add("90分钟后");  
			 add("120分钟后"); 
			 add("不开启"); 
		 }
	 };

	   /* 信息过滤，不可识别的数据信息 */
	    public static List<ChatMessage> getMessageFilter(List<ChatMessage> newMessageList) {
		// A new list is built and returned, so the caller's list is never modified.
		List<ChatMessage> messageFilter = new ArrayList<ChatMessage>();
		if (newMessageList == null || newMessageList.isEmpty()
			|| !(newMessageList.size() > 0)) {
		    return messageFilter;
		}
		int listSize = newMessageList.size();
		for (int i = 0; i < listSize; i++) {
		    ChatMessage mChatMessage = newMessageList.get(i);
		    // Only messages of type 0 are kept; every other type is skipped.
		    if (mChatMessage.getType() == 0) {
			messageFilter.add(mChatMessage);
		    }
		    // The check runs after the add, so the loop stops once the result holds MOST_NEW_NESG
		    // + 1 messages, which is 21 with the default of 20.
		    if (messageFilter.size() > (MOST_NEW_NESG)) {
			return messageFilter;
		    }
		}
		return messageFilter;
	    }
	    
	    @SuppressLint("NewApi")
	    public static void slideview(float startX, float startY,View view,final int type,final ImageView itemView) {
			AnimatorSet animatorSet = new AnimatorSet();
			// Pulses the icon from 1 to 1.2 and back to 1 on each axis. scaleY plays alongside it
			// over the 5000 ms set below.
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", 1,(float) 1.2, 1);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", 1, (float) 1.2, 1);

			animatorSet.setDuration(5000);
			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.play(scaleX).with(scaleY);
			animatorSet.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {

				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {

				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					// The icon changes only when the animation ends, so a pulse that is cancelled
					// or never started leaves the old image in place.
					if(type==1){//点赞
						 itemView.setImageResource(R.drawable.praise);
					}else{
					     itemView.setImageResource(R.drawable.tread);
					}
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
			animatorSet.start();
	    }
	    
	    @SuppressLint("NewApi")
	    public static void slideviewFlower(float startX, float startY,View view,final int type,final ImageView itemView) {
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(itemView, "scaleX", 1,(float) 1.2, 1);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(itemView, "scaleY", 1, (float) 1.2, 1);

			animatorSet.setDuration(5000);
			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.play(scaleX).with(scaleY);
			animatorSet.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator arg0) {

				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {

				}
				
				// Types 1, 2 and 3 all set the same flower image. Any other type keeps the current
				// image.
				@Override
				public void onAnimationEnd(Animator arg0) {
					if(type==1){
						 itemView.setImageResource(R.drawable.flower);
					}else if(type==2){
						 itemView.setImageResource(R.drawable.flower);
					}else if(type==3){
						 itemView.setImageResource(R.drawable.flower);
					}
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
					
				}
			});
			animatorSet.start();
	    }
	    
	    public static void setZXADImage(ImageView btnPlayAdBtn){
			  try {
			        // The property may hold several URLs separated by newlines, and one of them is
			        // chosen at random for each call.
			        String picurl = GenerallyHolder.getP("prop_zxadjglh_pic_url");
			        if(picurl!=null){
			        String[]  str= picurl.split("\n");
			        if(str.length>0){
			    	 // The random index picks which URL to show. Its range comes from
			    	 // GenerallyHolder.randomInt.
			    	 int i=  GenerallyHolder.randomInt(str.length);
			    	 String strUrl = str[i];
			    	 String url = UrlHolder.getResoucresUrl(strUrl);
			        ImageLoaderHolder.displayImagePlayAD(url, btnPlayAdBtn);
			        }
			        }
				} catch (Exception e) {
				}
		  }
		  
	    
	    
	      public static void showSetNet(FragmentManager mFragmentManager) {
	  		AlertDialogFragment alert = new AlertDialogFragment();
	  		alert.setTitle_str("流量保护");
	  		alert.setMessage_str("您已经关闭了使用流量收听功能");
	  		alert.setOKText("现在开启");
	  		alert.setBtnOkListener(new OnClickListener() {
	  			@Override
	  			public void onClick(View v) {
	  				if (null != alert && alert.isVisible()) {
	  					alert.dismiss();
	  				}
	  				// Setting 1 is written before playback starts, so startPlay sees the setting
	  				// already turned on.
	  				RadioApplication.getApplication().setSettingWIFIPlay(1);
	  				// This assumes the fragment singleton exists. No null check is made here.
	  				TrafficRadioPlayerUnifyFragment.getInstance().startPlay();
	  			}
	  		});
	  		alert.setCancelText("取消");
	  		alert.setBtnCancelListener(new OnClickListener() {
	  			@Override
	  			public void onClick(View v) {
	  				if (null != alert && alert.isVisible()) {
	  					alert.dismiss();
	  				}

	  			}
	  		});
	  		alert.show(mFragmentManager, "alert");
	  	  }
	      
	      /**
	       * Builds the same dialog with the same button actions as showSetNet.
	       */
	      public static void showSetNetBack(FragmentManager mFragmentManager) {

	    		AlertDialogFragment alert = new AlertDialogFragment();
	      		alert.setTitle_str("流量保护");
	      		alert.setMessage_str("您已经关闭了使用流量收听功能");
	      		alert.setOKText("现在开启");
	      		alert.setBtnOkListener(new OnClickListener() {
	      			@Override
	      			public void onClick(View v) {
	      				if (null != alert && alert.isVisible()) {
	      					alert.dismiss();
	      				}
	      				RadioApplication.getApplication().setSettingWIFIPlay(1);
	      				TrafficRadioPlayerUnifyFragment.getInstance().startPlay();
	      			}
	      		});
	      		alert.setCancelText("取消");
	      		alert.setBtnCancelListener(new OnClickListener() {
	      			@Override
	      			public void onClick(View v) {
	      				if (null != alert && alert.isVisible()) {
	      					alert.dismiss();
	      				}

	      			}
	      		});
	      		alert.show(mFragmentManager, "alert");
		  }

		  public static void showUserHead( ImageView headIcon) {
				if (!UserTypeHolder.isLogin()) {
					// Logged-out users get no portrait URL, so the loader's default round head is
					// shown.
					ImageLoaderHolder.displayImage4RoundHead("", headIcon);
				} else {
					UserDetail detail = RadioApplication.getApplication().getUserInfo().getDetail();
					// When the user is logged in but has no detail, the view is not touched at
					// all.
					if (null != detail) {
						try {
							ImageLoaderHolder.displayImage4RoundHead(detail.getPortrait(), headIcon);
						} catch (Exception e) {

						}
					}
				}
		  }
		  
		  public static void setPlayDurationPop(final Activity mContext,View cView) {
			  final PlayDropdownAdapter adapter = new PlayDropdownAdapter(mContext, mList);
			  ListView listView = new ListView(mContext);
			  listView.setDivider(null);
			  listView.setAdapter(adapter);
			  // The popup spans the full width and is as tall as its list.
			  final PopupWindow pop = new PopupWindow(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			  pop.setAnimationStyle(R.style.mypopwindow_anim_style);
			  pop.update();
			  pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			  pop.setTouchable(true);
			  pop.setOutsideTouchable(true);
			  pop.setFocusable(true);
			  pop.setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效
			  // The popup is anchored to the bottom of cView's window.
			  pop.showAtLocation(cView, Gravity.BOTTOM, 0, 0);
			  pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {

				}
			  });
			  listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
					try {
						   // Each position from 1 to 6 passes its minute label times 60 as the
						   // delay. For example, position 3 is "30分钟后", giving 30 × 60 = 1800.
						   switch (position) {
						    // Row 0 is the "定时关闭" title row and only closes the popup.
						    case 0:
						    	pop.dismiss();
						    	break;
							case 1:
								setRadioPlayAlarm(mContext,600,position);
								break;
							case 2:
								setRadioPlayAlarm(mContext,1200,position);
								break;
							case 3:
								setRadioPlayAlarm(mContext,1800,position);
								break;
							case 4:
								setRadioPlayAlarm(mContext,3600,position);
								break;
							case 5:
								setRadioPlayAlarm(mContext,5400,position);
								break;
							case 6:
								setRadioPlayAlarm(mContext,7200,position);
								break;
							   case 7:
							    	// "不开启" cancels any scheduled stop and resets the stored
							    	// choice to 0.
							    	ProgramHelper.CancleStartAlarmPlay(mContext, RadioPlayAlarmreceiver.class);
							    	RadioApplication.getApplication().setPlayTime(0);
							    	pop.dismiss();
								break;	
	
							default:
								pop.dismiss();
								break;
							}
							// Runs after every case, so the popup always closes after any tap.
							pop.dismiss();
					   } catch (Exception e) {
					   }
				}
			  });
		  }
		  
		  /**
		   * time is the delay passed to ProgramHelper, in the same units as the values in the
		   * switch. chose is the menu position stored as the current selection.
		   */
		  private static  void setRadioPlayAlarm(Context mContext,int time,int chose){
			  // Any earlier alarm is cancelled first, so only one sleep timer is ever scheduled at
			  // a time.
			  ProgramHelper.CancleStartAlarmPlay(mContext, RadioPlayAlarmreceiver.class);
			    if (TrafficRadioPlayerUnifyFragment.getInstance() != null) {
					 // Starts playback first if it is stopped, so the timer always has something
					 // to stop.
					 if(!CommonRadioPlayer.getInstance().isPlaying()){
						 TrafficRadioPlayerUnifyFragment.getInstance().startPlay();
					 }
			     	 // No alarm is registered when the fragment instance is null. Even so, the
			     	 // choice below is still recorded.
			     	 ProgramHelper.RegisterStartAlarmPlay(mContext, RadioPlayAlarmreceiver.class,time);
			    }
			    RadioApplication.getApplication().setPlayTime(chose);
		  }
		  
		  /**
		   * Asks for a custom number of minutes and converts it into a sleep timer.
		   */
		  private static void setPlayTime(final Activity mActivity , final int chose) {
				final AlertEditDialogFragment alert = new AlertEditDialogFragment();
				alert.setTitle_str("自定义");
				alert.setOKText("确定");//ok='确定'
				alert.setBtnOkListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != alert && alert.isVisible()) {
							alert.dismiss();
						}
                       // The soft keyboard is hidden on both buttons, so it does not stay open
                       // after the dialog closes.
                       KeyboardUtil.collapseSoftInputMethod(mActivity);
                       if(alert.getEditMessage_str().toString().length()>0){
                    	   // The text must be a whole number. Integer.parseInt throws
                    	   // NumberFormatException for other text, and this listener does not
                    	   // catch it.
                    	   int inputTimeI=  Integer.parseInt(alert.getEditMessage_str());
                    	   // Minutes become the alarm delay by multiplying by 60. For example, an
                    	   // input of 15 gives 900, which is also saved through setPlayTimeLong.
                    	   setRadioPlayAlarm(mActivity,inputTimeI*60,chose);
                    	   RadioApplication.getApplication().setPlayTimeLong(inputTimeI*60);
                       }
					}
				});
				alert.setCancelText("取消");
				alert.setBtnCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != alert && alert.isVisible()) {
							alert.dismiss();
						}
                        KeyboardUtil.collapseSoftInputMethod(mActivity);
					}
				});
				// Shown on MainActivity's fragment manager instead of one passed in by the caller.
				alert.show(MainActivity.getInstance().getSupportFragmentManager(), "alertPlayT");
		  }
}
