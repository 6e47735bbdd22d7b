/*
 * Renders the user-center screen and keeps it in step with the user record held by
 * RadioApplication. onCreateView stores the application, registers two broadcast receivers and
 * calls initView, which wires rows, the portrait and the login/logoff button. Most entries send a
 * logged-out user to LoginActivity. Login and settings results come back through onActivityResult,
 * and profile broadcasts come back through the receivers; both re-read app.getUserInfo() to
 * repaint the name, portrait and gender icon. Both receivers are unregistered in onDestroyView,
 * and further helpers upload a portrait, check for a new version and show a debug dialog.
 */
package com.drarazo.jglh.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarazo.fm.protocol.action.Action;
import com.drarazo.jglh.LoginActivity;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.UpdateActivity;
import com.drarazo.jglh.action.ActionDetailActivity;
import com.drarazo.jglh.action.ActionPayListDialogFragment;
import com.drarazo.jglh.chat.common.ChatCommonHelper;
import com.drarazo.jglh.common.image.ImageLoaderHolder;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.StringUtils;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.pta.misc.VersionHolder;
import com.drarazo.jglh.widget.AlertDialogFragment;
import com.drarazo.jglh.widget.RoundImageView;
import com.drarazo.protocol.auth.Authority;
import com.drarazo.protocol.platform.AppInformation;
import com.drarazo.protocol.platform.VersionHandler;
import com.drarazo.protocol.platform.VersionListener;
import com.drarazo.protocol.user.UserDetail;
import com.drarazo.protocol.user.UserInformation;
import com.drarazo.protocol.user.UserPortraitHandler;
import com.drarazo.protocol.user.UserPortraitListener;
import com.drarazo.pta.R;

public class RadioUserCenterFragment extends Fragment
{
	public static final String TAG = RadioUserCenterFragment.class
			.getSimpleName();
	private RoundImageView mHeadImage;
	private RelativeLayout mRelativeLayout1, mRelativeLayout2,
			mRelativeLayout3, mRelativeLayout4, mRelativeLayout5;
	protected TextView btnLogoff;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they only
	 * need to differ from each other.
	 */
	public final static int USER_LOGIN = 0x3214;
	public final static int USER_SETTING = 0x3218;

	private View view;
	private UserInformation info;
	private TextView userName;
	/**
	 * Assigned in onCreateView before the receivers are registered and before initView runs,
	 * because both read it.
	 */
	private RadioApplication app;

	private ImageView userSexIcon;
	
	
	private CheckBox auto_play;

    /**
     * Unread-chat dot; its first state comes from the application flag, and later states come from
     * mNewChatBroadcastReceiver.
     */
    private View mChatMesRedPoing;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugHelper.d(TAG, "onCreate");

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		DebugHelper.d(TAG, "onCreateView");

		view = inflater
				.inflate(R.layout.activity_usercenter, container, false);
		// Must come first: initView and every click handler call methods on app.
		app = (RadioApplication) getActivity().getApplication();
		registerBoradcastReceiver();
		registerNewChatBoradcastReceiver();
		initView(view);
		return view;
	}

	public final static int USERCENTER_MYMESSAGE = 1001;
	public final static int USERCENTER_MYACTION = 1002;
	public final static int USERCENTER_SHACKGIFT = 1003;

	protected void initView(View view)
	{

		mRelativeLayout1 = (RelativeLayout) view.findViewById(R.id.setting_rl1);
		mRelativeLayout2 = (RelativeLayout) view.findViewById(R.id.setting_rl2);
		mRelativeLayout3 = (RelativeLayout) view.findViewById(R.id.setting_rl3);
		mRelativeLayout4 = (RelativeLayout) view.findViewById(R.id.setting_rl4);
		mRelativeLayout5 = (RelativeLayout) view.findViewById(R.id.setting_rl5);
		mHeadImage = (RoundImageView) view
				.findViewById(R.id.usercenter_author_photo);
		btnLogoff = (TextView) view.findViewById(R.id.btn_setting_logoff);
		userSexIcon = (ImageView) view.findViewById(R.id.usericon);
		mChatMesRedPoing = view.findViewById(R.id.chat_red_point);
		if(app.getIsNewChatMsg()){
		    mChatMesRedPoing.setVisibility(View.VISIBLE);
		}else{
		     mChatMesRedPoing.setVisibility(View.GONE);
		}
		
		// This snapshot only sets the first label and portrait. Handlers that run later re-read
		// app.getUserInfo(), so they see logins made after this point.
		info = app.getUserInfo();
		setGender(info);
		userName = (TextView) view.findViewById(R.id.user_name);
		// Rows 1–3 and the portrait share one rule: if UserTypeHolder reports no login, they start
		// LoginActivity with USER_LOGIN instead of acting.
		mRelativeLayout1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!UserTypeHolder.isLogin())
				{
					centerToLogin();
				} else
				{
					ChatCommonHelper.toSessionListChat(getFragmentManager());
				}
			}
		});
		mRelativeLayout2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!UserTypeHolder.isLogin())
				{
					centerToLogin();
				} else
				{
					ActionPayListDialogFragment apld = new ActionPayListDialogFragment();
					// Any exception from showing the dialog is discarded, so a failed show leaves
					// the screen as it was.
					try{
						apld.show(getActivity().getSupportFragmentManager(),
								"apld");
					}catch (Exception e) {
					}
					
				}
			}
		});
		mRelativeLayout3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!UserTypeHolder.isLogin())
				{
					centerToLogin();
				} else
				{
					UserDetailSetDialogActivity dialog = new UserDetailSetDialogActivity();
					dialog.setUserBrief(UserTypeHolder.getMyUserBrief());
					dialog.show(getFragmentManager(), "userinfo");
				}
			}
		});
		mRelativeLayout4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Started with USER_SETTING so that onActivityResult repaints the header when it
				// returns, whatever its result code.
				Intent intent = new Intent(getActivity(),
						RadioSelfFragment.class);
				startActivityForResult(intent, USER_SETTING);

			}
		});

		mRelativeLayout5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				shareApp();
			}
		});
		mHeadImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (!UserTypeHolder.isLogin())
				{
					centerToLogin();
				} else
				{
					UserDetailSetDialogActivity dialog = new UserDetailSetDialogActivity();
					dialog.setUserBrief(UserTypeHolder.getMyUserBrief());
					dialog.show(getFragmentManager(), "userinfo");
				}
			}
		});

		// The button label follows whether the application holds user info, not
		// UserTypeHolder.isLogin(), which the rows use.
		if (info != null)
		{
			DebugHelper.d(TAG, "userinfo != null ");
			btnLogoff.setText("注销");

		} else
		{
			DebugHelper.d(TAG, "userinfo == null");
			btnLogoff.setText("登录");
		}
		btnLogoff.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Reads the current record at click time, so one button can act as both log in and
				// log off.
				UserInformation info = app.getUserInfo();
				if (info != null)
				{
					// Logging off replaces the authority with a fixed uid, then clears the stored
					// and saved user, and then resets the name, portrait and label. The gender
					// icon is left as it was.
					Authority authority = new Authority();
					authority.setUid("u000000");
					RadioApplication.setAuthority(authority);
					app.setUserInfo(null);
					app.saveLastLoginUser(null);
					userName.setText("登录/注册");
					ImageLoaderHolder.displayImage4RoundHead("", mHeadImage);
					btnLogoff.setText("登录");
				} else
				{
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("source", 1);
					startActivityForResult(intent, USER_LOGIN);
				}
			}
		});
		if (info != null)
		{
			showUserInformation(info, mHeadImage);
		}

	}

	/**
	 * Handles the profile-change actions registered in registerBoradcastReceiver. Each action
	 * re-reads the application's user record and updates only its own widget.
	 */
	private BroadcastReceiver mChangeBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// A null action makes equals throw, and this catch swallows that. Any error while
			// updating views is swallowed the same way.
			try
			{
				if (action.equals("changelogo"))
				{
					UserInformation userInfo = app.getUserInfo();
					if (userInfo != null)
					{
						showUserInformation(userInfo, mHeadImage);
					}
				}
				if (action.equals("changenick"))
				{
					UserInformation info = app.getUserInfo();
					if (info != null && info.getDetail() != null)
					{
						userName.setText(info.getDetail().getName());
					}
				}
				if (action.equals("changesex"))
				{
					UserInformation info = app.getUserInfo();
					if (info != null)
					{
						setGender(info);
					}
				}

			} catch (Exception e)
			{

			}

		}
	};

	/**
	 * Toggles the unread-chat dot. A read message sets it INVISIBLE, which keeps its layout space,
	 * while initView hides it with GONE.
	 */
	private BroadcastReceiver mNewChatBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            try
            {
                if (action.equals("newChatMsgCom"))
                {
                    mChatMesRedPoing.setVisibility(View.VISIBLE);
                }
                if (action.equals("newChatMsgRead"))
                {
                    mChatMesRedPoing.setVisibility(View.INVISIBLE);
                }
               

            } catch (Exception e)
            {

            }

        }
    };
	
	
	@Override
	public void onDestroyView()
	{

		// Both receivers are created with the fragment, so these checks always pass. Each
		// onCreateView registers once and each onDestroyView unregisters once, which keeps the two
		// calls paired.
		if (mChangeBroadcastReceiver != null)
		{
			getActivity().unregisterReceiver(mChangeBroadcastReceiver);
		}
		if (mNewChatBroadcastReceiver != null)
        {
            getActivity().unregisterReceiver(mNewChatBroadcastReceiver);
        }

		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
		case USER_LOGIN:
			// RESULT_OK with no stored user changes nothing on screen.
			if (resultCode == Activity.RESULT_OK)
			{
				UserInformation info = app.getUserInfo();
				if (info != null)
				{

					showUserInformation(info, mHeadImage);
					btnLogoff.setText("注销");
				}

			} else if (resultCode == Activity.RESULT_CANCELED)
			{
				UserInformation info = app.getUserInfo();
				if (info != null)
				{
					showUserInformation(info, mHeadImage);
				} else
				{
					userName.setText("登录/注册");
					userSexIcon.setVisibility(View.GONE);
					ImageLoaderHolder.displayImage4RoundHead("", mHeadImage);
				}

			}
			break;

		case USER_SETTING:
			// Unlike USER_LOGIN, this branch ignores resultCode, because settings may have logged
			// the user out or edited the profile.
			UserInformation info = app.getUserInfo();
			if (info != null)
			{
				showUserInformation(info, mHeadImage);
			} else
			{
				userName.setText("登录/注册");
				userSexIcon.setVisibility(View.GONE);
				ImageLoaderHolder.displayImage4RoundHead("", mHeadImage);
			}
			break;		
		default:
			break;
		}
	}

	/**
	 * Uploads portrait bytes for the current uid. Callbacks run on the main looper. On success the
	 * stored detail takes the returned id, or filename if that id is empty: for example,
	 * portraitId "" with filename "a.jpg" stores "a.jpg". The record is then written back through
	 * setUserInfo.
	 */
	void setPortrait(final String filename, byte[] image)
	{

		UserPortraitHandler handler = new UserPortraitHandler(
				new UserPortraitListener()
				{

					@Override
					public void setUserPortraitSuccess(String portraitId)
					{

						RadioApplication app = RadioApplication
								.getApplication();
						UserInformation info = app.getUserInfo();
						if (info != null)
						{
							UserDetail detail = info.getDetail();
							if (detail != null)
							{
								detail.setPortrait(StringUtils.isEmpety(portraitId) ? filename
										: portraitId);
							}
							app.setUserInfo(info);

						}

					}

					@Override
					public void setUserPortraitFailed(int errorcode)
					{
						// A failure only shows an error toast; the stored portrait stays
						// unchanged.
						ToastHolder.showErrorToast("遗憾，没修改成功！");

					}
				}, Looper.getMainLooper());
		handler.setUserPortrait(RadioApplication.getAuthority().getUid(),
				RadioApplication.Version, RadioApplication.PTYPE_PORTRAIT,
				image);
	}

	/**
	 * info must not be null, since getDetail is called on it directly; every caller checks this
	 * first. A null detail leaves the header unchanged, and view errors are swallowed.
	 */
	public void showUserInformation(UserInformation info, ImageView headIcon)
	{
		UserDetail detail = info.getDetail();
		if (detail != null)
		{
			try
			{
				userName.setText(detail.getName());
				ImageLoaderHolder.displayImage4RoundHeadMid(
						detail.getPortrait(), mHeadImage);
				setGender(info);
			} catch (Exception e)
			{
			}
		}

	}

	/**
	 * Gender 1 shows the male icon, 2 shows the female icon, and any other value hides the icon. A
	 * null info or detail leaves the icon in its current state.
	 */
	private void setGender(UserInformation info)
	{
		if (info != null)
		{
			if (info.getDetail() != null)
			{
				if (info.getDetail().getGender() == 1)
				{
					userSexIcon.setVisibility(View.VISIBLE);
					userSexIcon
							.setBackgroundResource(R.drawable.commondetail_male);

				} else if (info.getDetail().getGender() == 2)
				{
					userSexIcon.setVisibility(View.VISIBLE);
					userSexIcon
							.setBackgroundResource(R.drawable.commondetail_female);

				} else
				{
					userSexIcon.setVisibility(View.GONE);
				}

			}
		}
	}
	
	
	protected void shareApp()
	{
		ShareCommon mShareCommon = new ShareCommon(getActivity());
		// Share type 0 is passed straight to ShareCommon.
		mShareCommon.setmShareType(0);
		mShareCommon.ShareCommonBy();
	}
	
	
	
	
	/**
	 * A failed check does nothing. A successful check goes to showPrompt on the activity's main
	 * looper.
	 */
	public void checkVersion()
	{

		VersionHandler handler = new VersionHandler(new VersionListener()
		{
			@Override
			public void checkVersionFailed(int error)
			{
			}
			@Override
			public void checkVersionSuccess(AppInformation info)
			{
				showPrompt(info);
			}
		}, getActivity().getMainLooper());
		handler.check();
	}
	
	private void showPrompt(final AppInformation appInfo)
	{
		final boolean fHasNew;
		// The dialog defaults to the up-to-date text with OK and Cancel. A newer server code
		// switches it to the upgrade text and the upgrade and later buttons.
		boolean hasNew = false;
		String msg = "当前已是最新版本";
		String okText = "确定";
		String cancelText = "取消";
		if (VersionHolder.hasNewVersion(getActivity()
				.getApplicationContext(), appInfo.getCode()))
		{ // 检测到新版本
			hasNew = true;
			msg = "检测到有新版本:" + appInfo.getName();
			okText = "升级";
			cancelText = "下次再说";
		}

		// A final copy is made so the OK listener can read the result.
		fHasNew = hasNew;

		final AlertDialogFragment alert = new AlertDialogFragment();
		alert.setTitle_str("版本检测");
		alert.setMessage_str(msg);
		alert.setOKText(okText);
		alert.setCancelText(cancelText);
		alert.setBtnOkListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (alert != null)
				{
					alert.dismiss();
				}
				// OK only starts UpdateActivity, carrying the AppInformation as the "version"
				// extra, when a newer version was found; otherwise it just dismisses.
				if (fHasNew)
				{
					Intent intent = new Intent(getActivity(),
							UpdateActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("version", appInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		});
		alert.setBtnCancelListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (alert != null)
				{
					alert.dismiss();
				}
			}
		});

		// Shown through MainActivity's fragment manager rather than this fragment's, so it depends
		// on that instance existing.
		alert.show(MainActivity.getInstance().getSupportFragmentManager(),
				"checkversion");
	}
	
	/**
	 * Same login launch as the logged-out button: source extra 1 and request code USER_LOGIN, so
	 * the result reaches onActivityResult.
	 */
	private void centerToLogin() {
		Intent intent = new Intent(getActivity(),
				LoginActivity.class);
		intent.putExtra("source", 1);
		startActivityForResult(intent, USER_LOGIN);
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	
	@SuppressLint({ "NewApi", "InflateParams" })
	public void LoginDialog()
	{
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		final View textEntryView = (View) inflater.inflate(R.layout.debugdialog, null);
		
		
		auto_play = (CheckBox) textEntryView.findViewById(R.id.usersetting_rl1_checkbox);
		boolean z = RadioApplication.isDegub == "1" ? true : false;
		auto_play.setChecked(z);
		auto_play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (RadioApplication.isDegub == "1")
				{
					RadioApplication.isDegub = "0";

				} else
				{
					RadioApplication.isDegub = "1";

				}

			}
		});
		AlertDialog dlg = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle("DEBUG")
				.setView(textEntryView).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
			
						EditText debugPwd = (EditText) textEntryView.findViewById(R.id.username_edit);
						EditText URLPwd = (EditText) textEntryView.findViewById(R.id.password_edit);
						// OK only acts when the first field matches a fixed keyword. If the second
						// field is longer than 4 characters (say 5), it opens that text as a URL
						// in ActionDetailActivity with back and share enabled. In every matching
						// case it toasts the current flag; otherwise it shows an error for 1000.
						if(debugPwd.getText().toString().equals("appdebug")){
							if(URLPwd.getText().toString().length()>4){
								Action mAction = new Action();
								Intent intent = new Intent(getActivity(),ActionDetailActivity.class);
								Bundle bundle = new Bundle();
								mAction.setUrl(URLPwd.getText().toString());
								mAction.setTitle("测试开发");
								bundle.putSerializable("action", mAction);
								bundle.putBoolean("isBack", true);
								bundle.putBoolean("isShare", true);
								intent.putExtras(bundle);
								getActivity().startActivity(intent);
							}
							Toast.makeText(getActivity(),"isDegub=="+RadioApplication.isDegub, Toast.LENGTH_SHORT).show();
						}
						else{
							ToastHolder.showErrorToast("请输入正确的密码和地址",1000);
						}	
						
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create();
		dlg.show();
	}
	/**
	 * Registers on the host activity, so getActivity() must not be null; onCreateView calls this
	 * and onDestroyView undoes it.
	 */
	public void registerNewChatBoradcastReceiver()
    {
        IntentFilter chatIntentFilter = new IntentFilter();
        chatIntentFilter.addAction("newChatMsgCom");
        chatIntentFilter.addAction("newChatMsgRead");
        this.getActivity().registerReceiver(mNewChatBroadcastReceiver, chatIntentFilter);
    }
	
	/**
	 * Actions must match the strings tested in mChangeBroadcastReceiver, or those broadcasts will
	 * not reach it.
	 */
	public void registerBoradcastReceiver()
	{
		IntentFilter myIntentFilter = new IntentFilter();
		// 注册广播
		myIntentFilter.addAction("changelogo");
		myIntentFilter.addAction("changesex");
		myIntentFilter.addAction("changenick");
		this.getActivity().registerReceiver(mChangeBroadcastReceiver,
				myIntentFilter);
	}

}
