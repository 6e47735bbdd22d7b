/*
 * Dialog screen for the signed-in user's portrait, nickname, gender and label. Each row starts a
 * child activity for a result. onActivityResult shows the returned value, writes it into the
 * application's cached UserDetail and, except for the label, broadcasts an intent action so other
 * screens can refresh. A portrait goes through a loading tip and then a worker thread that shrinks
 * and encodes the file. UserPortraitHandler uploads it and its success callback posts GETIMAGE,
 * and myHandler shows the shrunken bitmap. setUserBrief must be called before the view is created
 * for the current values to appear.
 */
package com.drarazo.jglh.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.common.takepicture.SelectPhotoActivity;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.GraphicUtils;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.jglh.widget.RoundImageView;
import com.drarazo.protocol.user.UserBrief;
import com.drarazo.protocol.user.UserDetail;
import com.drarazo.protocol.user.UserInformation;
import com.drarazo.protocol.user.UserPortraitHandler;
import com.drarazo.protocol.user.UserPortraitListener;
import com.drarazo.pta.R;

public class UserDetailSetDialogActivity extends DialogFragment {
	
	 /**
	  * Path returned by the photo picker, handed on to the portrait upload.
	  */
	 protected String photoPath;

	public static String TAG = UserDetailSetDialogActivity.class.getSimpleName();
	
	/**
	 * Request codes that tell the four child activities apart in onActivityResult.
	 */
	public static final int USER_PORTRAIT_CODE = 0x3210;
	public static final int USER_NICKNAME_CODE = 0x3211;
	public static final int USER_GENDER_CODE = 0x3212;
	public static final int USER_LABEL_CODE = 0x3213;
	
	/**
	 * Intent actions broadcast after a change is stored in the cached user info.
	 */
	public static final String NICK="changenick";
	public static final String SEX="changesex";
	public static final String LAB="changelab";
	public static final String LOGO="changelogo";
	
	private ImageButton btnBack;
	private RelativeLayout mRelativeLayout1;
	private RelativeLayout mRelativeLayout2;
	private RelativeLayout mRelativeLayout3;
	private RelativeLayout mRelativeLayout4;
	private TextView mNickName;
	private TextView mSex;
	private TextView mLable;
	private RoundImageView mHeadImage;
	
	private BuLoadingTip bu_load_tip;
	
	private UserBrief userBrief;
	
	/**
	 * Written by MyThread on a worker thread and read by myHandler on its looper after GETIMAGE
	 * arrives.
	 */
	private Bitmap bmp=null;
	
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GETIMAGE:
					if(bmp!=null){
					mHeadImage.setImageBitmap(bmp);
					}
					bu_load_tip.dismiss();
					break;
				}
				super.handleMessage(msg);
			}
			};

			private static final int GETIMAGE = 4119;
	public UserBrief getUserBrief() {
		return userBrief;
	}

	public void setUserBrief(UserBrief userBrief) {
		this.userBrief = userBrief;
	}
	
	
	/**
	 * Gender is used as an index only when it is below GENDER_DESCR's length; larger values leave
	 * the gender text unchanged. An empty label shows as blank.
	 */
	private void showUserBrief(UserBrief brief) {
		if (brief != null) {
			ImageLoaderHolder.displayImage4RoundHead(brief.getPortrait(), mHeadImage);
			int gender = brief.getGender();
			if (gender < UserDetail.GENDER_DESCR.length) {
				mSex.setText(UserDetail.GENDER_DESCR[gender]);
			}
			mNickName.setText(brief.getName());
			if (StringUtils.isEmpety(brief.getLabel())) {
				mLable.setText("");
			} else
				mLable.setText(brief.getLabel());
		}
	}

	/**
	 * Placeholder shown when no brief was set before the view was built.
	 */
	private void showUnregisterUser() {
		mHeadImage.setImageResource(R.drawable.round_persion_default);
		mNickName.setText("未设置");
		mLable.setText("未设置");
		mSex.setText(UserDetail.GENDER_DESCR[0]);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before the dialog is created, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog_1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The dialog window already exists here, so soft-input and animation settings can be
    	// applied before inflating.
    	getDialog().getWindow().setSoftInputMode(  
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE   
                |WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		getDialog().getWindow().setWindowAnimations(
				R.style.animate_dialog_right_left);
		View view = inflater.inflate(R.layout.usersetdetail_window, container,
				false);
		initView(view);
        return view;
    }

	
    protected void initView(View view) {
    	mRelativeLayout1 = (RelativeLayout) view.findViewById(R.id.userdetailsetting_rl1);
		mRelativeLayout2 = (RelativeLayout) view.findViewById(R.id.userdetailsetting_rl2);
		mRelativeLayout3 = (RelativeLayout) view.findViewById(R.id.userdetailsetting_rl3);
		mRelativeLayout4 = (RelativeLayout) view.findViewById(R.id.userdetailsetting_rl4);
		bu_load_tip=(BuLoadingTip) view.findViewById(R.id.bu_load_tip);
		mNickName = (TextView) view.findViewById(R.id.userdetailsetting_nickname);
		mSex = (TextView) view.findViewById(R.id.userdetailsetting_sex);
		mLable = (TextView) view.findViewById(R.id.userdetailsetting_lable);
		btnBack = (ImageButton) view.findViewById(R.id.btn_back);
		
		mHeadImage = (RoundImageView) view.findViewById(R.id.userdetailsetting_photo);
		
		// Results come back to this fragment's onActivityResult because the fragment, not the
		// activity, starts the request.
		mRelativeLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntentToSelectPhoto = new Intent();
				mIntentToSelectPhoto.setClass(getActivity(), SelectPhotoActivity.class);
				startActivityForResult(mIntentToSelectPhoto, USER_PORTRAIT_CODE);
			}
		});
		mRelativeLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), UserNicknameActivity.class);
				Bundle bundle = new Bundle();
				// The picker gets the nickname currently on screen as its starting value.
				bundle.putString("UserNick", mNickName.getText().toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, USER_NICKNAME_CODE);
			}
		});
		mRelativeLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), UserGenderActivity.class);
				startActivityForResult(intent, USER_GENDER_CODE);
			}
		});
		mRelativeLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), UserLabelActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("UserLabel", mLable.getText().toString());
				intent.putExtras(bundle);
				startActivityForResult(intent, USER_LABEL_CODE);
				
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		if(userBrief != null){
			showUserBrief(userBrief);
		}else{
			showUnregisterUser();
		}
	}

	/**
	 * Shows the loading tip on the caller's thread; the tip is dismissed later by the upload
	 * callbacks or by myHandler.
	 */
	protected void setUserPortrait(String path) {
		bu_load_tip.loding();
		MyThread m = new MyThread(path);
		new Thread(m).start();
	}

	/**
	 * The listener is created with the main looper. On success, if the returned portraitId is
	 * empty and a detail exists, the local filename is stored instead; for example portraitId ""
	 * with path "/p.jpg" stores "/p.jpg". A null detail throws inside the try, and the catch only
	 * dismisses the tip.
	 */
	void setPortrait(final String filename, byte[] image) {
		UserPortraitHandler handler = new UserPortraitHandler(new UserPortraitListener() {
			@Override
			public void setUserPortraitSuccess(String portraitId) {
				RadioApplication app = RadioApplication.getApplication();
				UserInformation info = app.getUserInfo();
				try {
					if (info != null) {
						UserDetail detail = info.getDetail();
						//如果portraitId 没获取到  那就使用path
						detail.setPortrait((detail != null && StringUtils.isEmpety(portraitId)) ? filename : portraitId);
						app.setUserInfo(info);
						Intent mIntent = new Intent(LOGO);
						getActivity().sendBroadcast(mIntent);
						Message message = new Message();
						message.what = GETIMAGE;
						myHandler.sendMessage(message);
						bu_load_tip.dismiss();
					} else {
						bu_load_tip.dismiss();
					}
				} catch (Exception e) {
					bu_load_tip.dismiss();
				}
			}

			@Override
			public void setUserPortraitFailed(int errorcode) {
				ToastHolder.showErrorToast("遗憾，没修改成功！");
				bu_load_tip.dismiss();
			}
		}, Looper.getMainLooper());
		// The uid comes from the application's authority, not from userBrief.
		handler.setUserPortrait(RadioApplication.getAuthority().getUid(), RadioApplication.Version,
				RadioApplication.PTYPE_PORTRAIT, image);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugHelper.d(TAG, "onActivityResult: " + requestCode + " " + resultCode);
		switch (requestCode) {
		case USER_PORTRAIT_CODE:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bundle bdl = data.getExtras();
					photoPath = bdl.getString("SelectPhotoPath");
					setUserPortrait(photoPath);
				}
			} else if (resultCode == 1001) {
				Bundle bdl = data.getExtras();
				photoPath = bdl.getString("SelectPhotoPathCam");
				setUserPortrait(photoPath);
			}

			break;
		case USER_NICKNAME_CODE:
			if (resultCode == Activity.RESULT_OK) {
				String nick = data.getStringExtra("nickname");
				mNickName.setText(nick);

				RadioApplication app = RadioApplication.getApplication();
				UserInformation user = app.getUserInfo();
				if (user != null) {
					UserDetail detail = user.getDetail();
					if (detail != null) {
						detail.setName(nick);
						app.setUserInfo(user);
						Intent mIntent = new Intent(NICK);
						UserDetailSetDialogActivity.this.getActivity().sendBroadcast(mIntent);
						final Message message = new Message();
						// This message has what 0, which matches no case in myHandler.
						myHandler.sendMessage(message);
					}
				}

			}
			break;
		case USER_GENDER_CODE:
			if (resultCode == Activity.RESULT_OK) {
				final String gender = data.getStringExtra("gender");
				mSex.setText(gender);

				RadioApplication app = RadioApplication.getApplication();
				UserInformation user = app.getUserInfo();
				if (user != null) {
					UserDetail detail = user.getDetail();
					if (detail != null) {
						// Only the exact literal "男" maps to 1; any other string maps to 2.
						if (gender.equals("男")) {
							detail.setGender(1);
						} else {
							detail.setGender(2);
						}
						app.setUserInfo(user);
						Intent mIntent = new Intent(SEX);
						UserDetailSetDialogActivity.this.getActivity().sendBroadcast(mIntent);
						final Message message = new Message();
						myHandler.sendMessage(message);
					}
				}

			}
			break;
		// The label is stored in the cache with no broadcast.
		case USER_LABEL_CODE:
			if (resultCode == Activity.RESULT_OK) {
				String label = data.getStringExtra("label");
				mLable.setText(label);

				RadioApplication app = RadioApplication.getApplication();
				UserInformation user = app.getUserInfo();
				if (user != null) {
					UserDetail detail = user.getDetail();
					if (detail != null) {
						detail.setLabel(label);
						app.setUserInfo(user);
					}
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

 	
   	/**
   	 * Shrinks the chosen file and starts the upload off the main thread. If decoding yields null,
   	 * no upload starts.
   	 */
   	class MyThread implements Runnable{
		private String path;

  		public MyThread(String tpath){
			path=tpath;
		}

		public void run() {
			bmp= GraphicUtils.getSmallBitmap(path);
			if(bmp!=null){
			byte[] data=GraphicUtils.BitmapToBytes(bmp);
			setPortrait(path, data);
			}
		}
	}

	
}
