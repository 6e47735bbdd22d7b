/*
 * Shows a small frameless popup whose layout and behaviour depend on a static mode string: modes
 * "0" and "1" list up to three hosts of the active program and let a tap send a flower to one
 * host, mode "2" shows a panel closed by tapping its text, and mode "3" shows a panel whose tap
 * opens the chat session list. The newInstance factories write the mode, a vertical pixel anchor
 * and the program into static fields, so every instance shares them and the last call wins.
 * onCreateView inflates the layout, binds views in initView, fills host rows through
 * showProgramDjs and showDj, then positions the window. A host tap calls sendFlower, whose
 * main-looper callback runs danFlower or danFlower2, and these hand off to slideview's pulse
 * animation. Mode "1" flower counts come from the ReviewsInfoResult passed to
 * setmReviewsInfoResult before the view is built.
 */
package com.drarazo.jglh.jgzx;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarazo.fm.protocol.program.Program;
import com.drarazo.fm.protocol.program.ReviewsInfoResult;
import com.drarazo.fm.protocol.program.ReviewsResult;
import com.drarazo.fm.protocol.program.SendHostFlowerHandler;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.chat.common.ChatCommonHelper;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.persistence.IProgramPersistence;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.user.UserBrief;
import com.drarazo.pta.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficRadioPopDialogFragment extends DialogFragment implements View.OnClickListener{
     /**
      * Indexes 1..3 match host positions 0..2 in showDj; the layouts and images below follow the
      * same numbering.
      */
     private TextView mHostNametx1,mHostNametx2,mHostNametx3;
     /**
      * Flower-count labels, bound only in mode "1"; in other modes they stay null.
      */
     private TextView mHostftx1,mHostftx2,mHostftx3;
     private TextView infoDis; 
     private LinearLayout mHostly1,mHostly2,mHostly3;
     private ImageView mHostHead1,mHostHead2,mHostHead3;
     private ImageView mFlower1,mFlower2,mFlower3;
     /**
      * Dividers are bound only in mode "0", where showDj reveals one for each second or third
      * host.
      */
     private View mCutLine1,mCutLine2;
     /**
      * Static, so it outlives any one dialog; onStart refreshes it from persistence in modes other
      * than "1", and sendFlower reads its id.
      */
     protected static Program activeProgram = null;
    
     /**
      * Holds the body of the latest flower response; its error code picks the outcome shown.
      */
     private ReviewsResult mReviewsResult = new ReviewsResult();
     /**
      * 1-based index of the last tapped host, 0 before any tap; set in the click handler and read
      * when the flower response arrives.
      */
     private int clickDJ = 0;
     private ReviewsInfoResult mReviewsInfoResult = new ReviewsInfoResult();
     /**
      * Host uid to flower count, filled in mode "1"; entries are never cleared and carry over
      * between calls.
      */
     Map<String, Integer> mappedMovies = new HashMap<String,Integer>();
     /**
      * Leaves the static mode and anchor at whatever an earlier factory call set.
      */
     public static TrafficRadioPopDialogFragment newInstance() {
    	 TrafficRadioPopDialogFragment fragment = new TrafficRadioPopDialogFragment();
    	 return fragment;
     }
	 public static TrafficRadioPopDialogFragment newInstance(String flag) {
		 TrafficRadioPopDialogFragment fragment = new TrafficRadioPopDialogFragment();
		 mFlag = flag;
		 return fragment;
	 }
	 /**
	  * perX is not stored; perY becomes the anchor used by setDialogPositionBottom.
	  */
	 public static TrafficRadioPopDialogFragment newInstance(String flag,int perX,int perY) {
		 TrafficRadioPopDialogFragment fragment = new TrafficRadioPopDialogFragment();
		 mFlag = flag;
		 mPerY = perY;
		 return fragment;
	 }
	 /**
	  * Needs an existing instance to call, yet returns a fresh fragment; it still sees these
	  * values because the fields are static.
	  */
	 public TrafficRadioPopDialogFragment newInstance(String flag,int perX,int perY,Program mActiveProgram) {
		 TrafficRadioPopDialogFragment fragment = new TrafficRadioPopDialogFragment();
		 mFlag = flag;
		 mPerY = perY;
		 activeProgram = mActiveProgram;
		 return fragment;
	 }
	 
	 /**
	  * Expected values are "0" to "3"; any other value inflates nothing and onCreateView returns
	  * null.
	  */
	 private static String mFlag = "0";
	 /**
	  * Screen y coordinate in pixels that the bottom edge of the mode "1" dialog is aligned to.
	  */
	 private static int mPerY = 0;
	 @Override
     public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
     }

     @Override
     public void onStart() {
    	 super.onStart();
         DisplayMetrics dm = new DisplayMetrics();  
         getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
    	 Window window = getDialog().getWindow();
         WindowManager.LayoutParams params = window.getAttributes();
         // Writes the window attributes back unchanged.
         window.setAttributes(params);
         // Mode "1" keeps the current height and sets width to the screen width minus 40 px, e.g.
         // 1080 px wide gives 1040.
         if(mFlag.equals("1")){
			  window.setLayout(dm.widthPixels-40,getDialog().getWindow().getAttributes().height);
        	 }else{
        		 // Runs after onCreateView, so the host rows already drawn used the earlier
        		 // program; the refreshed one only affects later flower requests.
        		 activeProgram = getProgram();
        	 }
         // A transparent window background leaves only the inflated layout visible.
         window.setBackgroundDrawableResource(android.R.color.transparent);
     }
     
     /**
      * Returns the persisted current program when the activity, persistence and program are all
      * present; otherwise returns the previous activeProgram, which may be null.
      */
     private Program getProgram(){
 		FragmentActivity activity = getActivity();
 		if (activity != null) {
 			RadioApplication app = RadioApplication.getApplication();
 			IProgramPersistence persistence = app.getProgramPersistence();
 			if (persistence!=null) {
 				Program curProgram = persistence.getCurrentProgram();
 				if(curProgram!=null){
 					if(activeProgram!=curProgram){
 						activeProgram = curProgram;
 					}
 				}
 			}
 		}
 		 return activeProgram;
     }
     
     /**
      * A null program shows no rows; showDj handles only indexes 0 to 2, so a fourth or later host
      * is skipped.
      */
     protected void showProgramDjs(Program p,String flag) {
  		if (p != null) {
  			for (int i = 0; i < p.getDjs().size(); i++) {
  				final UserBrief ub = p.getDjs().get(i);
  				showDj(i,ub,flag);
  			}
  		} 
  	}
     
     protected void showDj(int hostID, final UserBrief dj,String flag) {
 		String headres = dj.getPortrait();
 		String name = dj.getName();
 		// In mode "0" only the portrait is the tap target, and each row reveals its divider.
 		if(flag.equals("0")){
 			if(hostID == 0){
 				mHostly1.setVisibility(View.VISIBLE);
 	    		ImageLoaderHolder.displayImage4RoundHead(headres, mHostHead1);
 	    		mHostNametx1.setText(name);
 	    		mHostHead1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							sendFlower(dj.getUid());
							clickDJ = 1;
						}
					});
 			}else if(hostID == 1){
 				mHostly2.setVisibility(View.VISIBLE);
 				mCutLine1.setVisibility(View.VISIBLE);
 	    		ImageLoaderHolder.displayImage4RoundHead(headres, mHostHead2);
 	    		mHostNametx2.setText(name);
 	    		mHostHead2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							sendFlower(dj.getUid());
							clickDJ = 2;
						}
					});
 			}else if(hostID == 2){
 				mHostly3.setVisibility(View.VISIBLE);
 				mCutLine2.setVisibility(View.VISIBLE);
 	    		ImageLoaderHolder.displayImage4RoundHead(headres, mHostHead3);
 	    		mHostNametx3.setText(name);
 	    		mHostHead3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							sendFlower(dj.getUid());
							clickDJ = 3;
						}
					});
 			}
 		}else if(flag.equals("1")){
 			//添加 flower num
 			if(mReviewsInfoResult != null){
 				// The whole count list is copied again for every host shown; a later duplicate id
 				// overwrites an earlier count.
 				if(mReviewsInfoResult.getRst() != null){
 					List<ReviewsInfoResult.DgReviews> djGreats = mReviewsInfoResult.getRst().getDjGreats();
 					for(int i=0;i<djGreats.size();i++){
 						mappedMovies.put(djGreats.get(i).getDj_id(), djGreats.get(i).getDj_count());
 					}
 				}
 			}
 			if(hostID == 0){
 				mHostly1.setVisibility(View.VISIBLE);
 	    		ImageLoaderHolder.displayImage4RoundHead(headres, mHostHead1);
 	    		mHostNametx1.setText(name);
 	    		// A host missing from the map shows "0", which setFlowerNum can still increment.
 	    		if(mappedMovies.get(dj.getUid()) != null){
 	    			mHostftx1.setText(mappedMovies.get(dj.getUid()).toString());
 	    		}else{
 	    			mHostftx1.setText("0");
 	    		}
 	    		// In mode "1" the whole row is clickable, not just the portrait.
 	    		mHostly1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							sendFlower(dj.getUid());
							clickDJ = 1;
						}
					});
 			}else if(hostID == 1){
 				mHostly2.setVisibility(View.VISIBLE);
 	    		ImageLoaderHolder.displayImage4RoundHead(headres, mHostHead2);
 	    		mHostNametx2.setText(name);
 	    		if(mappedMovies.get(dj.getUid()) != null){
 	    			mHostftx2.setText(mappedMovies.get(dj.getUid()).toString());
 	    		}else{
 	    			mHostftx2.setText("0");
 	    		}
 	    		mHostly2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							sendFlower(dj.getUid());
							clickDJ = 2;
						}
					});
 			}else if(hostID == 2){
 				mHostly3.setVisibility(View.VISIBLE);
 	    		ImageLoaderHolder.displayImage4RoundHead(headres, mHostHead3);
 	    		mHostNametx3.setText(name);
 	    		if(mappedMovies.get(dj.getUid()) != null){
 	    			mHostftx3.setText(mappedMovies.get(dj.getUid()).toString());
 	    		}else{
 	    			mHostftx3.setText("0");
 	    		}
 	    		mHostly3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							sendFlower(dj.getUid());
							clickDJ = 3;
						}
					});
 			}
 		}
 	}
     
     private void sendFlower(String mHostId){
    	// Callbacks are delivered on the main looper, so they may touch views directly.
    	SendHostFlowerHandler mSendHostFlowerHandler = new SendHostFlowerHandler(new CommonGeneralListener<String>() {
			@Override
			public void onFailed(int errorcode, String msg) {
				// Any non-empty failure body is parsed into mReviewsResult, and the error toast is
				// shown in every case.
				if(msg != null){
					if(msg.length() > 0){ 
						Gson gson = new Gson();
						mReviewsResult = gson.fromJson(msg, ReviewsResult.class);
					}
				}
				ToastHolder.showErrorToast("抱歉，点赞失败，请重新尝试");
			}
			@Override
			public void onSuccess(int ret, String msg, String res) {
				// Only ret 0 with a non-empty body leads to any feedback; other responses are
				// silently dropped.
				if(ret == 0){ 
					if(res != null){
						if(res.length() > 0){ 
							Gson gson = new Gson();
							mReviewsResult = gson.fromJson(res, ReviewsResult.class);
						    // Code 0 animates according to the mode: "1" bumps the counter and
						    // lights the flower, "0" pops up the hidden flower. Codes 3010 and
						    // 3022 get their own toasts, and any other code gets the generic
						    // failure toast.
						    if(mReviewsResult.getError().getCode() == 0 && mFlag.equals("1")){
						    	danFlower(clickDJ);
						    }else if(mReviewsResult.getError().getCode() == 0 && mFlag.equals("0")){
						    	danFlower2(clickDJ);
						    }else if(mReviewsResult.getError().getCode() == 3010){
						    	ToastHolder.showErrorToast("操作太频繁，稍后再重试");
						    }else if(mReviewsResult.getError().getCode() == 3022){
						      ToastHolder.showErrorToast("不是当前节目");
						    }else{
						    	ToastHolder.showErrorToast("抱歉，点赞失败，请稍后重试");
						    }
							
						}
					}
				}
			}
    	}, getActivity().getMainLooper());
     // Sends the program id, the host uid and the signed-in user's uid; activeProgram has to be
     // set before any host is tapped.
     mSendHostFlowerHandler.SendHostFlower(activeProgram.getId(), mHostId,UserTypeHolder.getMyUserInfo().getDetail().getUid());
     }
     
     private void initView(View view,String flag){
    	// Mode "3" binds no child views; the root itself opens the session list and then dismisses
    	// the dialog.
    	if(flag.equals("3")){
    		view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChatCommonHelper.toSessionListChat(getFragmentManager());
					TrafficRadioPopDialogFragment.this.dismiss();
				}
			});
    		
    	}else{
    		mHostNametx1 = (TextView)view.findViewById(R.id.host_name1);
        	mHostNametx2 = (TextView)view.findViewById(R.id.host_name2);
        	mHostNametx3 = (TextView)view.findViewById(R.id.host_name3);
        	mHostHead1 = (ImageView)view.findViewById(R.id.host_head1);
        	mHostHead2 = (ImageView)view.findViewById(R.id.host_head2);
        	mHostHead3 = (ImageView)view.findViewById(R.id.host_head3);
        	mHostly1 = (LinearLayout)view.findViewById(R.id.host_lly1);
        	mHostly2 = (LinearLayout)view.findViewById(R.id.host_lly2);
        	mHostly3 = (LinearLayout)view.findViewById(R.id.host_lly3);
        	// Mode "0" starts with the flowers hidden; danFlower2 shows one briefly after a
        	// successful send.
        	if(flag.equals("0")){
        		mCutLine1 = view.findViewById(R.id.host_cutlint1);
            	mCutLine2 = view.findViewById(R.id.host_cutlint2);
            	mFlower1 = (ImageView)view.findViewById(R.id.flower1);
           	 	mFlower2 = (ImageView)view.findViewById(R.id.flower2);
           	 	mFlower3 = (ImageView)view.findViewById(R.id.flower3);
           	 	mFlower1.setVisibility(View.GONE);
           	 	mFlower2.setVisibility(View.GONE);
           	 	mFlower3.setVisibility(View.GONE);
        	}
    	 	// Mode "1" keeps the flowers visible and binds the count labels that setFlowerNum
    	 	// updates.
    	 	if(flag.equals("1")){
    	 	mFlower1 = (ImageView)view.findViewById(R.id.flower1);
      	 	mFlower2 = (ImageView)view.findViewById(R.id.flower2);
      	 	mFlower3 = (ImageView)view.findViewById(R.id.flower3);
      	 	mHostftx1 = (TextView)view.findViewById(R.id.hostfn1);
      	 	mHostftx2 = (TextView)view.findViewById(R.id.hostfn2);
      	 	mHostftx3 = (TextView)view.findViewById(R.id.hostfn3);
    	 	}
    	 	if(flag.equals("2")){
             infoDis = (TextView)view.findViewById(R.id.dialog_dis_tx);
             infoDis.setOnClickListener(new View.OnClickListener() {
     			@Override
     			public void onClick(View arg0) {
     				TrafficRadioPopDialogFragment.this.dismiss();
     			}
     		});
    	 	 }
    	}
     }
     
     @Override
     @SuppressLint("NewApi")
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
    	  View view = null;

          // A dim amount of zero leaves the activity behind the popup undarkened.
          getDialog().getWindow().setDimAmount(0.0f);

    	  // initView must run before showProgramDjs, because showDj writes into the fields it
    	  // binds.
    	  if(mFlag.equals("1")){
    		  view = inflater.inflate(R.layout.help_popup_window, container, false);
    		  initView(view,mFlag);
    		  showProgramDjs(activeProgram,mFlag);
    		  setDialogPositionBottom();
    	  }else if(mFlag.equals("0")){
    		  view = inflater.inflate(R.layout.help_popup_window2, container, false);
    		  initView(view,mFlag);
    		  showProgramDjs(activeProgram,mFlag);
    		  setDialogPositionTop();
    	  }else if(mFlag.equals("2")){
    		  view = inflater.inflate(R.layout.help_popup_window_shakeinfo, container, false);
    		  initView(view,mFlag);
    	  }else if(mFlag.equals("3")){
    		  view = inflater.inflate(R.layout.help_popup_window3,container,false);
    		  initView(view,mFlag);
    		  setDialogPositionTop();
    		  // Touches outside no longer close this panel; tapping the panel closes it after
    		  // opening the chat list.
    		  getDialog().setCanceledOnTouchOutside(false);
    	  }
          return view;
     }
	 
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * With BOTTOM gravity, y is measured upward from the bottom edge, so a 1920 px screen and
	 * mPerY 1500 give y 420, which puts the dialog's bottom 1500 px from the top.
	 */
	private void setDialogPositionBottom() {
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		int h_screen = dm.heightPixels;  
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.RIGHT| Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.y = h_screen-mPerY;
		window.setAttributes(params);
	}
	
		/**
		 * Anchors the dialog to the top-right corner, 40 dp below the top with no horizontal
		 * offset.
		 */
		private void setDialogPositionTop() {
			Window window = getDialog().getWindow();
			window.setGravity(Gravity.TOP| Gravity.RIGHT);
			WindowManager.LayoutParams params = window.getAttributes();
			params.y = dpToPx(40);// 设置y坐标
			params.x = dpToPx(0);
			window.setAttributes(params);
		}

	/**
	 * Converts using the activity's density, e.g. density 3.0 turns 40 dp into 120 px; the cast
	 * truncates any fraction.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return px;
	}
	
	/**
	 * num is clickDJ (1 to 3); any other value, including 0, changes nothing.
	 */
	public void danFlower(int num){
		if(num == 1){
			mFlower1.setImageResource(R.drawable.flower_light);
			setFlowerNum(mHostftx1);
			slideview(0f, -20f,mFlower1,1,1);
		}else if(num == 2){
			mFlower2.setImageResource(R.drawable.flower_light);
			setFlowerNum(mHostftx2);
			slideview(0f, -20f,mFlower2,2,1);
		}else if(num == 3){
			mFlower3.setImageResource(R.drawable.flower_light);
			setFlowerNum(mHostftx3);
			slideview(0f, -20f,mFlower3,3,1);
		}
	}
	
	/**
	 * Mode "0" variant: shows the hidden flower for the animation, and slideview hides it again
	 * when the animation ends.
	 */
	public void danFlower2(int num){
		if(num == 1){
			mFlower1.setVisibility(View.VISIBLE);
			mFlower1.setImageResource(R.drawable.flower_light);
			slideview(0f, -20f,mFlower1,1,0);
		}else if(num == 2){
			mFlower2.setVisibility(View.VISIBLE);
			mFlower2.setImageResource(R.drawable.flower_light);
			slideview(0f, -20f,mFlower2,2,0);
		}else if(num == 3){
			mFlower3.setVisibility(View.VISIBLE);
			mFlower3.setImageResource(R.drawable.flower_light);
			slideview(0f, -20f,mFlower3,3,0);
		}
	}
	
	/**
	 * Adds one to the displayed count locally without fetching it again; text that isn't an
	 * integer is left unchanged.
	 */
	private void setFlowerNum(TextView view){
		try{
			int num = Integer.parseInt(view.getText().toString());
			view.setText((num+1)+"");
		}catch(Exception e){
			
		}
	}
	
	@SuppressLint("NewApi")
	public void slideview(float p1, float p2,final View view,final int type,final int flag) {
		AnimatorSet animatorSet = new AnimatorSet();  //组合动画
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.2f, 1.0f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.2f, 1.0f);
	    // A duration set on the set overrides both child animators' durations.
	    animatorSet.setDuration(5000);
	    animatorSet.setInterpolator(new DecelerateInterpolator());
	    animatorSet.play(scaleX).with(scaleY);
	    animatorSet.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
			}
			public void onAnimationRepeat(Animator animation) {
			}
			public void onAnimationEnd(Animator animation) {
				if(flag == 1){
				if(type == 1){
					mFlower1.setImageResource(R.drawable.flower);
				}else if(type == 2){
					mFlower2.setImageResource(R.drawable.flower);
				}else if(type == 3){
					mFlower3.setImageResource(R.drawable.flower);
				}
				}else if(flag == 0){
					if(type == 1){
						mFlower1.setVisibility(View.GONE);
					}else if(type == 2){
						mFlower2.setVisibility(View.GONE);
					}else if(type == 3){
						mFlower3.setVisibility(View.GONE);
					}
				}
			}
			public void onAnimationCancel(Animator animation) {
			}
		  });
	     animatorSet.start();
	}

	/**
	 * Returns the object showDj reads flower counts from.
	 */
	public ReviewsInfoResult getmReviewsInfoResult() {
		return mReviewsInfoResult;
	}

	/**
	 * Must be called before the view is created, since counts are read only while the host rows
	 * are built.
	 */
	public void setmReviewsInfoResult(ReviewsInfoResult mReviewsInfoResult) {
		this.mReviewsInfoResult = mReviewsInfoResult;
	}


}
