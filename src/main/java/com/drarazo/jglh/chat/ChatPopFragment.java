/*
 * Shows a bottom popup for the currently playing program, with its title, up to three DJ slots
 * with flower counts, and praise and tread buttons with their counts. initPopupWindw shows the
 * inner popupWindow field and binds the views through initView, which leaves every button
 * unclickable. getProgram then reads the current program from persistence and requests its reviews
 * info. When that request succeeds, the DJ slots, title and counts are filled and the buttons
 * become clickable. Tapping a DJ slot sends a flower and records the slot in clickDJ so the
 * success callback can light that slot's flower. The praise and tread buttons send a typed request
 * for the program.
 */
package com.drarazo.jglh.chat;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarazo.fm.protocol.program.GetReviewsInfoHandler;
import com.drarazo.fm.protocol.program.Program;
import com.drarazo.fm.protocol.program.ReviewsInfoResult;
import com.drarazo.fm.protocol.program.ReviewsResult;
import com.drarazo.fm.protocol.program.SendHostFlowerHandler;
import com.drarazo.fm.protocol.program.SendProgramFlowerHandler;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.jgzx.common.TrafficRadioPlayerUnify;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.persistence.IProgramPersistence;
import com.drarazo.protocol.CommonGeneralListener;
import com.drarazo.protocol.user.UserBrief;
import com.drarazo.pta.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatPopFragment extends PopupWindow {

    /**
     * Program whose data is shown and whose id every request uses; it stays null until getProgram
     * finds a current program, and the praise and tread handlers check it before sending.
     */
    private Program activeProgram = null; 

    private FragmentActivity mContext;
    private TextView mHostNametx1, mHostNametx2, mHostNametx3;
    private LinearLayout mHostly1, mHostly2, mHostly3;
    private ImageView mFlower1, mFlower2, mFlower3;
    private TextView mHostftx1, mHostftx2, mHostftx3;
    private ImageView mHostHead1, mHostHead2, mHostHead3;
    private ImageView popClose;
    /**
     * Window actually shown; it and dirview are created on the first initPopupWindw call and
     * reused on later calls.
     */
    private PopupWindow popupWindow;
    private View dirview;
    private TextView mProgram_title;  
    private ImageView play_praise_btn;
    private ImageView play_tread_btn;
    private TextView mPro_praise_num;
    private TextView mPro_tread_num;
   
    private ReviewsResult mReviewsResult = new ReviewsResult();
    /**
     * 1-based slot of the last DJ tapped, read by the flower success callback to pick which flower
     * to light; 0 means no slot yet, which danFlower ignores.
     */
    private int clickDJ = 0;
    private ReviewsInfoResult mReviewsInfoResult = new ReviewsInfoResult();
    /**
     * DJ id to flower count from the latest reviews info; entries are only added or overwritten,
     * never removed.
     */
    private Map<String, Integer> mappedMovies = new HashMap<String, Integer>();

    public ChatPopFragment() {
        super();
    }

    public static ChatPopFragment newInstance(Program program) {
        ChatPopFragment pcpf = new ChatPopFragment();
        return pcpf;
    }

    @SuppressLint("InflateParams")
	public void initPopupWindw(FragmentActivity context,LayoutInflater inflater,View parent) {
    	
        // Only the first call keeps its context and inflates the layout, so a context passed on
        // later calls is not stored.
        if (popupWindow == null) {
            mContext = context; 
            dirview = LayoutInflater.from(context).inflate(R.layout.help_popup_chat_window, null); 
            popupWindow = new PopupWindow(dirview, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets the outside-touchable setting dismiss the popup when the user
        // taps outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        // Runs on every call, so the views are rebound and the buttons are disabled again until
        // fresh reviews info arrives.
        initView(dirview); 
        
        activeProgram = getProgram();
    }
    
    private void showProgram(){
    	mProgram_title.setText(activeProgram.getName());
    }

    /**
     * Returns the persisted current program, or the previous activeProgram when persistence or its
     * current program is null. Each time a current program is found, its reviews info is
     * requested, which is what later fills the views.
     */
    private Program getProgram() {
        if (null != mContext) {
            RadioApplication app = RadioApplication.getApplication();
            IProgramPersistence pp = app.getProgramPersistence();
            if (null != pp) {
                Program curProgram = pp.getCurrentProgram();
                if (null != curProgram) {
                    if (activeProgram != curProgram) {
                        activeProgram = curProgram;
                    }
                    getReviewsInfo(activeProgram.getId()); 
                }

            }
        }
        return activeProgram;
    }
    /**
     * 获取节目互动信息
     */
    private void getReviewsInfo(String pid) {
        // Without authority or a context no request is sent, so the views stay unfilled and
        // unclickable.
        if ((RadioApplication.getAuthority() != null) && (mContext != null)) {
            GetReviewsInfoHandler mGetReviewsInfoHandler = new GetReviewsInfoHandler(new CommonGeneralListener<String>() {

                @Override
                public void onFailed(int errorcode, String msg) {
                }

                @Override
                public void onSuccess(int ret, String msg, String res) {
                    // A nonzero ret, like onFailed, leaves the popup unfilled with its buttons
                    // disabled.
                    if (ret == 0) {
                        Gson gson = new Gson();
                        mReviewsInfoResult = gson.fromJson(res, ReviewsInfoResult.class);
                        // 显示信息
                        showProgramDjs(activeProgram);
                        showProgram();
                        // Enabling clicks only here keeps flower and praise requests from being
                        // sent before activeProgram and the counts are loaded.
                        setViewClickable(true);
                    }
                }

            }, mContext.getMainLooper());
            mGetReviewsInfoHandler.GetReviewsInfo(pid);
        }
    }

    /** 显示节目信息3个dj */
    protected void showProgramDjs(Program p) {
        if (p != null) {
            // Only indices 0 to 2 have slots in the layout. showDj ignores any further DJs, and
            // slots for missing DJs are hidden.
            mHostly1.setVisibility(View.GONE);
            mHostly2.setVisibility(View.GONE);
            mHostly3.setVisibility(View.GONE);
            // List order decides the slot: the first DJ fills slot 1, the second slot 2, the third
            // slot 3.
            for (int i = 0; i < p.getDjs().size(); ++i) {
                final UserBrief ub = (UserBrief) p.getDjs().get(i);
                showDj(i, ub);
            }
        }
    }

    /** 显示一个dj的信息 */
    protected void showDj(final int hostID, final UserBrief dj) {
        // 获取用户信息
        String headres = dj.getPortrait();
        String name = dj.getName();
        // 添加数据，获取每个主播的鲜花数量
        if ((mReviewsInfoResult != null) && (mReviewsInfoResult.getRst() != null)) {
            List<ReviewsInfoResult.DgReviews> djGreats = mReviewsInfoResult.getRst().getDjGreats();
            for (int i = 0; i < djGreats.size(); i++) {
                // Map<主播id,鲜花数量>
                mappedMovies.put(djGreats.get(i).getDj_id(), djGreats.get(i).getDj_count());
            }
            // 显示点赞踩 数量
            mPro_tread_num.setText(mReviewsInfoResult.getRst().getBad_count()+""); 
            mPro_praise_num.setText(mReviewsInfoResult.getRst().getGood_count()+"");
        }

        if (hostID == 0) {
            mHostly1.setVisibility(View.VISIBLE);
            ImageLoaderHolder.displayImage4RoundHead(headres, mHostHead1);
            mHostNametx1.setText(name);
            // Example: if djGreats holds id "a" with count 5, the DJ whose uid is "a" shows "5",
            // and a DJ absent from the map shows "0".
            if(mappedMovies.get(dj.getUid()) != null){
            	mHostftx1.setText(mappedMovies.get(dj.getUid()).toString());
            }else{
                mHostftx1.setText("0"); 
            }

            mHostly1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendFlower(dj.getUid());
                    // hostID is 0-based but clickDJ is 1-based: slot index 0 stores 1, so a
                    // successful send calls danFlower(1) and lights mFlower1.
                    clickDJ = 1;
                }
            });
        } else if (hostID == 1) {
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
                public void onClick(View v) {
                    sendFlower(dj.getUid());
                    clickDJ = 2;
                }
            });
        } else if (2 == hostID ) {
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
                public void onClick(View v) {
                    sendFlower(dj.getUid());
                    clickDJ = 3;
                }
            });
        }
    }

    /**
     * 发送鲜花
     */
    private void sendFlower(String mHostId) {
        // Sends one flower to a host in activeProgram. It needs activeProgram, mContext and
        // UserTypeHolder.getMyUserInfo() to be non-null when called.
        SendHostFlowerHandler mSendHostFlowerHandler = new SendHostFlowerHandler(new CommonGeneralListener<String>() {

            @Override
            public void onFailed(int errorcode, String msg) {
                // Any message body is parsed into mReviewsResult, but the toast is the same
                // whether or not a body came back.
                if (msg != null && msg.length() > 0) {
                    Gson gson = new Gson();
                    mReviewsResult = gson.fromJson(msg, ReviewsResult.class);
                }
                ToastHolder.showErrorToast("抱歉，点赞失败，请重新尝试");
            }

            @Override
            public void onSuccess(int ret, String msg, String res) {
                if (ret == 0 && res != null && res.length() > 0) {
                    Gson gson = new Gson();
                    mReviewsResult = gson.fromJson(res, ReviewsResult.class);
                    // Only error code 0 counts as success; 3010 and 3022 each get their own toast,
                    // and any other code gets the generic one.
                    if (mReviewsResult.getError().getCode() == 0) {
                        // 成功
                        danFlower(clickDJ);
                    } else if (mReviewsResult.getError().getCode() == 3010) {
                        ToastHolder.showErrorToast("操作太频繁，稍后再重试");
                    } else if (mReviewsResult.getError().getCode() == 3022) {
                        ToastHolder.showErrorToast("不是当前节目");
                    } else {
                        ToastHolder.showErrorToast("抱歉，点赞失败，请稍后重试");
                    }
                }
            }

        }, mContext.getMainLooper());
        // Arguments are the program id, the host's uid and the sender's own uid.
        mSendHostFlowerHandler.SendHostFlower(activeProgram.getId(), mHostId, UserTypeHolder.getMyUserInfo().getDetail().getUid());

    }

    /**
     * 发送点赞 踩
     */
    private void sendPrizeToProgram(String mProgramId,final String type){
        // type is "1" from the praise button and "2" from the tread button; the server reply is
        // parsed the same way as for flowers.
        SendProgramFlowerHandler mSendProgramFlowerHandler = new SendProgramFlowerHandler(new CommonGeneralListener<String>() {
                @Override
                public void onFailed(int errorcode, String msg) {
                    ToastHolder.showErrorToast("操作失败,请重试！");
                }

                @Override
                public void onSuccess(int ret, String msg, String res) {
                    if (ret == 0 && res != null && res.length() > 0) {
                        Gson gson = new Gson();
                        mReviewsResult = gson.fromJson(res, ReviewsResult.class);
                        if (mReviewsResult.getError().getCode() == 0) {
                            // 成功
                        	if (type == "1") { 
                        		play_praise_btn.setImageResource(R.drawable.praise_light);
                        		TrafficRadioPlayerUnify.slideview((float)0.0, (float)-20.0, play_praise_btn, 1, play_praise_btn);
                        		// The shown count is the loaded good count plus one, computed from
                        		// mReviewsInfoResult, which this callback does not change: with 10
                        		// loaded it shows 11 after each success.
                        		mPro_praise_num.setText(mReviewsInfoResult.getRst().getGood_count()+1+"");
							}else if (type == "2") {
								play_tread_btn.setImageResource(R.drawable.tread_ight);
								TrafficRadioPlayerUnify.slideview((float)0.0, (float)-20.0, play_tread_btn, 2, play_tread_btn);
								// Same rule for tread: with 4 bad counts loaded, the text becomes
								// 5.
								mPro_tread_num.setText(mReviewsInfoResult.getRst().getBad_count()+1+"");
							}
                        } else if (mReviewsResult.getError().getCode() == 3010) {
                            ToastHolder.showErrorToast("操作太频繁，稍后再重试");
                        } else if (mReviewsResult.getError().getCode() == 3022) {
                            ToastHolder.showErrorToast("不是当前节目");
                        } else {
                            ToastHolder.showErrorToast("操作失败,请重试！");
                        }
                    }
                }

            }, mContext.getMainLooper());
            // Arguments are the program id, the sender's uid and the type string.
            mSendProgramFlowerHandler.SendProgramFlower(mProgramId, UserTypeHolder.getMyUserInfo().getDetail().getUid(), type);
    
    }

    /**
     * Looks up every view in the inflated layout, attaches the praise, tread and close listeners,
     * then disables clicks. DJ slot listeners are attached later in showDj once DJs are known.
     */
    private void initView(View v) {
        mHostNametx1 = (TextView) v.findViewById(R.id.host_name1);
        mHostNametx2 = (TextView) v.findViewById(R.id.host_name2);
        mHostNametx3 = (TextView) v.findViewById(R.id.host_name3);
        mHostHead1 = (ImageView) v.findViewById(R.id.host_head1);
        mHostHead2 = (ImageView) v.findViewById(R.id.host_head2);
        mHostHead3 = (ImageView) v.findViewById(R.id.host_head3);
        mHostly1 = (LinearLayout) v.findViewById(R.id.host_lly1);
        mHostly2 = (LinearLayout) v.findViewById(R.id.host_lly2);
        mHostly3 = (LinearLayout) v.findViewById(R.id.host_lly3);
        mFlower1 = (ImageView) v.findViewById(R.id.flower1);
        mFlower2 = (ImageView) v.findViewById(R.id.flower2);
        mFlower3 = (ImageView) v.findViewById(R.id.flower3);
        mHostftx1 = (TextView) v.findViewById(R.id.hostfn1);
        mHostftx2 = (TextView) v.findViewById(R.id.hostfn2);
        mHostftx3 = (TextView) v.findViewById(R.id.hostfn3);
        popClose = (ImageView) v.findViewById(R.id.close);
        mProgram_title = (TextView) v.findViewById(R.id.text_program_title); 
        play_praise_btn = (ImageView) v.findViewById(R.id.play_praise_btn); 
        play_tread_btn = (ImageView) v.findViewById(R.id.play_tread_btn); 
        mPro_tread_num = (TextView) v.findViewById(R.id.pro_tread_num); 
        mPro_praise_num = (TextView) v.findViewById(R.id.pro_praise_num); 
          
        play_praise_btn.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// A program is needed first, then a login; a user who is not logged in is sent to
				// login and nothing is sent.
				if (activeProgram != null) {
	                if (UserTypeHolder.isLogin()) {
	                	sendPrizeToProgram(activeProgram.getId(), "1");
	                } else {
	                    UserTypeHolder.gotoLogin(mContext);
	                }
	            } else { 
	                ToastHolder.showErrorToast("当前没有节目播放！");
	            }
	    
			}
		});
        
        play_tread_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				  if (activeProgram != null) {
		                if (UserTypeHolder.isLogin()) {
		                	sendPrizeToProgram(activeProgram.getId(), "2");
		                } else {
		                    UserTypeHolder.gotoLogin(mContext);
		                }
		            } else { 
		                ToastHolder.showErrorToast("当前没有节目播放！");
		            }
		    
			}
		}); 
        
        popClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses the inner window, which is the one initPopupWindw showed.
				popupWindow.dismiss();
	
			}
		});
    // Clicks stay off until the reviews info success callback turns them back on.
    setViewClickable(false);
    }

    /**
     * num is a 1-based slot from clickDJ. For 1 to 3 it lights that flower, adds one to its count
     * text and animates it; any other value does nothing.
     */
    public void danFlower(int num) { 
        if (num == 1) {
            mFlower1.setImageResource(R.drawable.flower_light);
            setFlowerNum(mHostftx1);
            TrafficRadioPlayerUnify.slideviewFlower((float) 0.0, (float) -20.0, mFlower1, 1, mFlower1);
        } else if (num == 2) {
            mFlower2.setImageResource(R.drawable.flower_light);
            setFlowerNum(mHostftx2);
            TrafficRadioPlayerUnify.slideviewFlower((float) 0.0, (float) -20.0, mFlower2, 2, mFlower2);
        } else if (num == 3) {
            mFlower3.setImageResource(R.drawable.flower_light);
            setFlowerNum(mHostftx3);
            TrafficRadioPlayerUnify.slideviewFlower((float) 0.0, (float) -20.0, mFlower3, 3, mFlower3);
        }
    }
    
    /**
     * Hidden DJ slots are toggled too, but a GONE view cannot be tapped, so only visible slots
     * take clicks.
     */
    private void setViewClickable(Boolean isClickable){
        play_praise_btn.setClickable(isClickable);
        play_tread_btn.setClickable(isClickable);
        mHostly1.setClickable(isClickable);
        mHostly2.setClickable(isClickable);
        mHostly3.setClickable(isClickable);
    }

    /**
     * Adds one to a numeric count text, so "4" becomes "5"; text that does not parse as an int
     * throws, the exception is swallowed and the text stays as it was.
     */
    private void setFlowerNum(TextView v) {
        try {
            int num = Integer.parseInt(v.getText().toString());
            v.setText(num + 1 + "");
        } catch (Exception e) {

        }
    } 
}
