/*
 * An activity screen where the user composes a traffic report and queues it for sending. The user
 * picks a road condition from one of two radio groups, ticks direction boxes, and types a
 * description and a position. Position suggestions come from one of two sources. In answer mode
 * they come from the intent extras. Otherwise they come from addresses looked up for the current
 * location. Either way they land in spinPositionItems and are shown by setSpinPosition in a popup
 * dropdown. On send, isSubValidate gates the input, then a sender entity is handed to
 * MainActivity's message sender runner and the screen finishes.
 */
package com.drarazo.jglh.traffic;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarazo.fm.protocol.prize.PrizeRecord;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.common.taskpool.TrafficCacheSenderPrizeEntity;
import com.drarazo.jglh.location.Point;
import com.drarazo.jglh.misc.AMapLocationHolder;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.traffic.adapter.DropdownAdapter;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.protocol.ErrorCode;
import com.drarazo.protocol.traffic.TrafficMessageSendPrizeListener;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The send result arrives later through a listener on the main looper, after this screen has
 * already finished.
 */
public class TrafficShareWord extends BaseActivity {

	public static final int MAX_TRAFFIC_TEXT_LENGTH = 200;

	/**
	 * Also the key under which address listeners are added to and removed from location holders,
	 * so each add has a matching removal.
	 */
	static final String TAG = TrafficShareWord.class.getSimpleName();

	protected  static int save_reportTag = -1;
	private EditText mShareContentEx;

	private EditText mPositionEX;

	/**
	 * OriRaBtn1 to OriRaBtn4 map in order to mOrientationArray indices 0 to 3 in getOrient.
	 */
	private CheckBox OriRaBtn1;
	private CheckBox OriRaBtn2;
	private CheckBox OriRaBtn3;
	private CheckBox OriRaBtn4;

	/**
	 * Two groups share one report-type slot; mIsCongestion records which group was changed last,
	 * and getReportType reads only that group.
	 */
	private RadioGroup mRadioGroupCon;
	private RadioGroup mRadioGroupIco;

	private Button mShareConfirmBtn;

	private ImageView imgbtn;

	protected RadioButton RadioButtonMegic1,RadioButtonMegic2;

	protected RadioButton mRadioButton1, mRadioButton2, mRadioButton3;

	protected ImageButton btnBack;

	protected TrafficShareWord self;

	// 地址提示列表
	private DropdownAdapter adapter;
	private PopupWindow pop;
	private View pop_posion_cutline;
	/**
	 * Backs the dropdown; it is replaced rather than cleared by isAnswerLocation and
	 * updateAddressInfo. Outside answer mode its last entry is the manual-input prompt.
	 */
	private List<String> spinPositionItems = new ArrayList<String>();

	protected boolean userOrientSelected = false;
	private BuLoadingTip bu_load_tip;
	/**
	 * Set from the intent extras by isAnswerLocation; it selects the point, road map and dropdown
	 * behaviour used on send.
	 */
	private boolean isAnswer = false;

	/**
	 * Created per lookup by checkAndUpdateAddressOnce; in answer mode its road map resolves
	 * roadId.
	 */
	private AMapLocationHolder answerLocationHolder = null;

	private Point answerPoint = null;
	boolean isRecord = false;

	protected String savePttFilePath = "";

	private String spinPosition = "";
	private String spinOrientation = "";
	private String mConditionContent = "";

	/**
	 * roadName is set from the first road info in updateAddressInfo and used as the key to look up
	 * roadId when sending.
	 */
	private String roadName = null, roadId = null;

	private String[] mOrientationArray = new String[] {"北向南","南向北","西向东","东向西"};
	private boolean mIsCongestion = false;
	/**
	 * Passed unchanged into the sender entity; nothing in this class changes them.
	 */
	private int MsgType = 0;
	private String MsgTip = "";
	
	private Bundle bundle = new Bundle();

	private boolean isViewValidated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set before initView because initView may call
		// setUpdateAddressByCurrentPosition, which returns early while the flag is false.
		this.initChildView(savedInstanceState, R.layout.view_rtt_share_word,
				false);
		isViewValidated = true;
		this.initView();

	}

	private void initView() {
		bu_load_tip = (BuLoadingTip) findViewById(R.id.bu_load_tip);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TrafficShareWord.this.finish();
			}
		});

		RadioButtonMegic1 = (RadioButton) findViewById(R.id.share_con_word_megic);
		RadioButtonMegic2 = (RadioButton) findViewById(R.id.share_con_word_megic2);

		mRadioGroupCon = (RadioGroup) findViewById(R.id.share_con_word_rg1);

		mRadioGroupIco = (RadioGroup) findViewById(R.id.share_con_word_rg3);


		OriRaBtn1 = (CheckBox) findViewById(R.id.share_con_word_btn4);
		OriRaBtn2 = (CheckBox) findViewById(R.id.share_con_word_btn5);
		OriRaBtn3 = (CheckBox) findViewById(R.id.share_con_word_btn6);
		OriRaBtn4 = (CheckBox) findViewById(R.id.share_con_word_btn7);
		pop_posion_cutline = findViewById(R.id.posion_cutline);

		mShareContentEx = (EditText) findViewById(R.id.share_con_wordtext);
		// While the field has focus its hint is moved into the view tag and cleared; on blur it is
		// restored from the tag. This relies on focus being gained before it is lost.
		mShareContentEx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v =  (EditText) v;
				 if(!hasFocus){
					 _v.setHint( _v.getTag().toString() );
				 
				 }else{
					 String hint = _v.getHint().toString();
					 _v.setTag( hint );
					 _v.setHint( "" );
				 }
			}
		});

		mShareConfirmBtn = (Button) findViewById(R.id.share_sent_btn);

		// A check in either group records its origin and calls setCongestionChose. That call ticks
		// the matching Megic button so the active group is shown.
		mRadioGroupCon.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mIsCongestion = true;
				setCongestionChose(checkedId);
			}
		});
		mRadioGroupIco.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mIsCongestion = false;
				setCongestionChose(checkedId);
			}
		});

		mShareConfirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				shareTrafficMessage();
			}
		});

		imgbtn = ((ImageView) findViewById(R.id.spinner_position_slt));
		mPositionEX = ((EditText) findViewById(R.id.spinner_position));

		((RadioButton) findViewById(R.id.share_con_word_btn1)).setChecked(true);
		
		// Extras must be read before isAnswerLocation, which reads them from the bundle field; in
		// answer mode no location listener is registered.
		bundle = getIntent().getExtras();
		
		if(!this.isAnswerLocation() ){
			setUpdateAddressByCurrentPosition();
		}

	}

	/**
	 * 显示/设置路段状态
	 */
	private void setCongestionChose(int chose) {
		// Re-checking the already checked id keeps the group state consistent while the Megic
		// button marks which group is in use.
		if (mIsCongestion) {
			RadioButtonMegic1.setChecked(true);
			mRadioGroupCon.check(chose);
		} else {
			RadioButtonMegic2.setChecked(true);
			mRadioGroupIco.check(chose);
		}
	}

	/**
	 * 
	 * 
	 * 路段状态
	 * 
	 */
	protected int getReportType() {
		// The checked button's tag holds the numeric type, so a tag of "3" returns 3. Zero comes
		// back when nothing is checked (id -1), the tag is missing or non-numeric, or any other
		// exception occurs. isSubValidate treats zero as no selection.
		try {
			int id = 0;
			if (mIsCongestion) {
				id = mRadioGroupCon.getCheckedRadioButtonId();
			} else {
				id = mRadioGroupIco.getCheckedRadioButtonId();
			}
			if (id > 0) {
				RadioButton rb = (RadioButton) findViewById(id);
				String tag = (String) rb.getTag();
				return Integer.parseInt(tag);
			}
		} catch (Exception e) {

		}

		return 0;
	}

	/**
	 * Message 0 rebuilds the dropdown; isAnswerLocation posts it with a 1000 ms delay because it
	 * runs during onCreate, before the anchor view is attached to a window.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setSpinPosition();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 设置下拉框
	 */
	private void setSpinPosition() {

		// Each call builds a fresh ListView and PopupWindow and dismisses the previous popup. An
		// empty list only shows an error toast.
		if (getData() != null && getData().size() > 0) {

			adapter = new DropdownAdapter(this, (List<String>) getData());
			ListView listView = new ListView(this);

			listView.setDivider(new ColorDrawable(
					R.color.pop_window_cutline));
			listView.setDividerHeight(1);
			listView.setAdapter(adapter);
			if (pop != null) {
				pop.dismiss();
			}
			pop = new PopupWindow(listView, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			pop.setAnimationStyle(R.style.PopupAnimation);
			pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			pop.setTouchable(true);
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			// The y offset centres against the arrow, e.g. cutline bottom 120 and arrow height 40
			// give (120 - 40) / 2 = 40 px below the anchor.
			int topBarHeight = pop_posion_cutline.getBottom();
			// If the anchor cannot show a popup yet, the exception is swallowed and the configured
			// popup stays available to the arrow button.
			try {
				pop.showAsDropDown(pop_posion_cutline, 0,
						(topBarHeight - imgbtn.getHeight()) / 2);
				imgbtn.setImageResource(R.drawable.navigationbar_arrow_down);
			} catch (Exception e) {

			}
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					imgbtn.setImageResource(R.drawable.navigationbar_arrow_up);
				}

			});

			// The arrow toggles the popup and flips its icon: down while shown, up once hidden.
			imgbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pop == null) {
						pop.showAsDropDown(pop_posion_cutline);
						imgbtn.setImageResource(R.drawable.navigationbar_arrow_down);
					} else if (pop.isShowing()) {
						pop.dismiss();
						imgbtn.setImageResource(R.drawable.navigationbar_arrow_up);
					} else {
						pop.showAsDropDown(pop_posion_cutline);
						imgbtn.setImageResource(R.drawable.navigationbar_arrow_down);
					}
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 最后一项为手动输入
					if (!isAnswer && position + 1 == spinPositionItems.size()) {
						inputPosition(mPositionEX);
					} else {
						chosePosition(
								mPositionEX,
								spinPositionItems
										.get(position).toString());
					}
					pop.dismiss();
					imgbtn.setImageResource(R.drawable.navigationbar_arrow_up);
				}
			});
		} else {
			ToastHolder.showErrorToast("抱歉，无法获取您的准确位置，请手动填写位置信息!");
		}

	}

	/**
	 * 选择位置
	 */
	private void chosePosition(EditText PositionEX, String choseStr) {
		// Fills the position field with the chosen text and hides the keyboard.
		mPositionEX.setText(choseStr);
		KeyboardUtil.hideIme(TrafficShareWord.this); 
	}

	/**
	 * 输入位置
	 */
	private void inputPosition(EditText PositionEX) {
		// Clears and focuses the position field, then toggles the soft keyboard so the user can
		// type a position.
		mPositionEX.setText("");
		mPositionEX.requestFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 下拉框选项
	 */
	public List<String> getData() {

		return spinPositionItems;
	}

	@Override
	public void onDestroy() {
		// Removing the listener from the shared location holder stops address callbacks from
		// reaching this destroyed screen.
		spinOrientation = null;
		spinPosition = null;
		pop = null;
		adapter = null;
		unsetUpdateAddressByCurrentPosition();
		isViewValidated = false;
		super.onDestroy();

	}

	/**
	 * Two paths both end in updateAddressInfo: a listener on the shared holder under TAG, and a
	 * one-off lookup on the last point. The loading tip is dismissed by whichever reports first.
	 */
	protected void setUpdateAddressByCurrentPosition() {
		if (!isViewValidated) {
			return;
		}

		final AMapLocationHolder mAMapLocation = MainActivity
				.getAMapLocationInstance(this);
		if (mAMapLocation.getLastLocation() != null) {
			mAMapLocation
					.addAddressListener(
							TAG,
							new AMapLocationHolder.AddressListener() {
								public void onAddressChange(
										AMapLocationHolder addressHolder) {
									bu_load_tip.dismiss();
									updateAddressInfo(addressHolder);

								}
							});
			try {
				bu_load_tip.loding("正在定位");
			} catch (Exception e) {
			}
			this.checkAndUpdateAddressOnce(mAMapLocation.getLastPoint());
		} else {
			ToastHolder.showErrorToast("抱歉，无法获取位置信息");
		}

	}

	/**
	 * Field values are captured before validation so isSubValidate can check spinPosition. Any
	 * exception is logged with 12 stack levels and the screen stays open.
	 */
	protected void shareTrafficMessage() {
		try {
			String ptype = "";

			mConditionContent = mShareContentEx.getText().toString();
			
			spinPosition = mPositionEX.getText().toString();

			if (!isSubValidate()) {
				return;
			}

			Point lastPoint = null;

			// Normal mode sends from the shared holder's last point; answer mode sends from the
			// point taken from the extras.
			if (!isAnswer) {

				lastPoint = MainActivity.getAMapLocationInstance(this)
						.getLastPoint();
			} else {
				lastPoint = answerPoint;
			}

			DebugHelper.d(TAG, "###send message, pos-> " + lastPoint.x + ","
					+ lastPoint.y + " text-> " );
			// roadId is looked up by roadName in the road map of the matching holder; a miss
			// leaves it null.
			if (!isAnswer) {
				roadId = (String) MainActivity.getAMapLocationInstance(this)
						.getRoadMap().get(roadName);
			} else {
				if (answerLocationHolder != null) {
					roadId = (String) answerLocationHolder.getRoadMap().get(roadName);
				}
			}
			// Keeps the low 32 bits of the current millisecond time and casts them to int, so the
			// id can be negative. For example, a low half of 0x80000000 becomes -2147483648.
			int tmpId = (int) (RadioApplication
					.getCurrentTimeInMillis() & 0x00000000ffffffffL);

			// On success, a prize record with a non-zero type sends a logged-out user to login. On
			// failure, only the unsupported-zone code produces a toast.
			TrafficMessageSendPrizeListener listener = new TrafficMessageSendPrizeListener() {

				@Override
				public void sendTrafficMessageSuccess(int id,
						PrizeRecord sendPrizeRecord) {

					if (sendPrizeRecord != null && sendPrizeRecord.getType() != 0) { // 中奖
						
						if (!UserTypeHolder.isLogin()) {
							UserTypeHolder
									.gotoLogin(TrafficShareWord.this);
						}

					}

				}

				@Override
				public void sendTrafficMessageFailed(int id, int errorcode) {
					if (errorcode == ErrorCode.UNSUPPORT_ZONE_ERROR) {
						ToastHolder.showErrorToast("分享失败:本地区未开通路况分享功能");
					}

				}
			};

			// getReportType and getOrient are evaluated again here, so the entity carries the
			// state at the moment of sending.
			final TrafficCacheSenderPrizeEntity trafficCacheSenderPrizeEntity = 
			 new TrafficCacheSenderPrizeEntity(
					listener,
					getMainLooper(), 
					tmpId,
					RadioApplication.getAuthority().getUid(), 
					getReportType(),
					null, 
					null, 
					"", 
					"",
					mConditionContent,
					lastPoint.x, 
					lastPoint.y, 
					0,
					roadId, 
					spinPosition, 
					getOrient(), 
					0,
					1,
					5000, 
					MsgType, 
					MsgTip, 
					"", 
					ptype);

			MainActivity.getInstance().getMessageSenderRunner()
					.addCacheSender(trafficCacheSenderPrizeEntity);
			// The success toast reflects only that the report was queued; the real outcome reaches
			// the listener later.
			this.finish();

			ToastHolder.showSuccessToast("分享成功");

		} catch (Exception e) {
			DebugHelper.e(TAG, "sharemessage error"
					+ DebugHelper.createStackTrackMessage(e, 12));
		}

	}

	/**
	 * 应答爱坐标
	 */

	public boolean isAnswerLocation() {
		// Answer mode removes the shared address listener and builds the point from pointX and
		// pointY. The dropdown becomes the "address" extra followed by addressList. The field is
		// prefilled with addressList's first entry and the dropdown is scheduled.
		if (bundle != null) {
			 isAnswer = bundle.getBoolean("isAnswer", false);

			if (isAnswer) {

				DebugHelper.d(TAG, "Get ACTION_GOTO_SHARE_FRG" );
				unsetUpdateAddressByCurrentPosition();
				
				bu_load_tip.dismiss();
				bundle = getIntent().getExtras();
				Point newLocation = new Point(-1.0, -1.0);
				newLocation.setX( bundle.getDouble("pointX"));
				newLocation.setY( bundle.getDouble("pointY"));
				answerPoint = newLocation;

				List<String> addressList = bundle
						.getStringArrayList("addressList");
				spinPositionItems = new ArrayList<String>();
				spinPositionItems.add(bundle.getString("address"));
				spinPositionItems.addAll(addressList);

				if (addressList.size() > 0) {
					spinPosition = (String) addressList.get(0);
					
					mPositionEX.setText((String) addressList.get(0));
					
					myHandler.sendEmptyMessageDelayed(0, 1000);

				}

				if (bundle.getString("orientation") != null) {
					spinOrientation = bundle.getString("orientation");

				}
			}
		}

		return isAnswer;
	}

	protected void unsetUpdateAddressByCurrentPosition() {

		final AMapLocationHolder mAMapLocation = MainActivity
				.getAMapLocationInstance(this);
		mAMapLocation.removeAddressListener(TAG);
	}

	/**
	 * 格式校验
	 */
	private boolean isSubValidate() {

		// Checks run in order and the first failure toasts and returns false: authority, then the
		// shared holder's last point (even in answer mode), then report type, then direction, then
		// a description of at most 50 characters, then a non-empty position.
		boolean ret = true;
		if (RadioApplication.getAuthority() == null) {
			ToastHolder.showErrorToast("登录失败。。。");
			ret = false;
			return ret;
		}
		Point lastPoint = MainActivity.getAMapLocationInstance(this)
				.getLastPoint();

		if (lastPoint == null) {
			ToastHolder.showErrorToast("获取位置信息中，请稍后再试。。。");
			ret = false;
			return ret;
		}

		if (getReportType() == 0) {
			ToastHolder.showErrorToast("请选择路况标示...");
			ret = false;
			return ret;
		}

		if (getOrient().equals("")) {
			ToastHolder.showErrorToast("请选择方向...");
			ret = false;
			return ret;
		}
		
		if(mShareContentEx.getText().toString().length() > 50){
			ToastHolder.showErrorToast("描述字数过长，请限制在50个字以内");
			ret = false;
			return ret;
		}

		if (spinPosition != null && spinPosition.length() > 0) {
			ret = true;
		} else {
			ToastHolder.showErrorToast("请输入位置信息");
			ret = false;
		}
		return ret;
	}

	private String getOrient() {
		// Resets spinOrientation on every call. Three exact combinations map to fixed labels: 1+2
		// only, 3+4 only, and all four.
		spinOrientation = "";
		if (OriRaBtn1.isChecked() && OriRaBtn2.isChecked()
				&& !OriRaBtn3.isChecked() && !OriRaBtn4.isChecked()) {
			return "南北双向";
		} else if (!OriRaBtn1.isChecked() && !OriRaBtn2.isChecked()
				&& OriRaBtn3.isChecked() && OriRaBtn4.isChecked()) {
			return "东西双向";
		} else if (OriRaBtn1.isChecked() && OriRaBtn2.isChecked()
				&& OriRaBtn3.isChecked() && OriRaBtn4.isChecked()) {

			return "四个方向";
		}

		// Otherwise the labels of the checked boxes are joined in box order; for example, boxes 1
		// and 3 give "北向南西向东". With none checked the result is "" and validation fails.
		if (OriRaBtn1.isChecked()) {

			this.spinOrientation += mOrientationArray[0];
		}
		if (OriRaBtn2.isChecked()) {

			this.spinOrientation += mOrientationArray[1];
		}
		if (OriRaBtn3.isChecked()) {

			this.spinOrientation += mOrientationArray[2];
		}
		if (OriRaBtn4.isChecked()) {

			this.spinOrientation += mOrientationArray[3];
		}

		return spinOrientation;
	}

	protected void updateAddressInfo(AMapLocationHolder addressHolder) {

		// With more than one address, the first item joins the first two, so ["A","B","C"] becomes
		// ["AB","A","B","C", prompt]. The manual prompt is always appended last. A null list
		// leaves everything unchanged.
		String[] addressList = addressHolder.getAddressList();
		if (addressList != null) {
			spinPositionItems = new ArrayList<String>();
			if(addressList.length>1){
				spinPositionItems
				.add(addressList[0] + addressList[1]);

			}
			for (int i = 0; i < addressList.length; i++) {

				spinPositionItems.add(addressList[i]);
			}
			spinPositionItems
					.add("点击此处手动输入");
			String[] rinfo = addressHolder.getCurrentFirstRoadInfo();
			// Index 1 of the first road info fills the position field before the list is shown, and
			// names the road whose id the message carries.
			mPositionEX.setText(rinfo[1]);
			roadName = rinfo[1];
			setSpinPosition();
		}
	}

	protected void checkAndUpdateAddressOnce(final Point point) {
		// A new holder is built for this point; its listener removes itself on the first callback,
		// so the lookup updates the screen once.
		answerLocationHolder = new AMapLocationHolder(this,point);
		answerLocationHolder.addAddressListener(TAG,
				new AMapLocationHolder.AddressListener() {
					public void onAddressChange(
							AMapLocationHolder addressHolder) {
						addressHolder.removeAddressListener(TAG);
						updateAddressInfo(addressHolder);
						bu_load_tip.dismiss();
					}
				});
		answerLocationHolder
				.checkAndUpdateAddressOnce(point);
	}

	@Override
	public void onResume() {
		// The shake feedback registration here is paired with the unregister in onPause, so it is
		// active only while the screen is in the foreground.
		if (RadioApplication.isShakeCrash == 1) {
			PgyFeedbackShakeManager
					.register(this, "YOUR_PGYER_APP_ID");
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		PgyFeedbackShakeManager.unregister();
		super.onPause();
	}

	   
}
