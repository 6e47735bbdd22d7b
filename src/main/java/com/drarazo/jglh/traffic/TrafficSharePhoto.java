/*
 * Runs the screen where a user reports a traffic condition with a photo, a short description,
 * checked driving directions and a position. After the layout is built, initView reads the intent
 * extras. In answer mode the position list and point come from those extras, and a delayed handler
 * message opens the dropdown. Otherwise the location holder listeners fill the list through
 * updateAddressInfo, and setSpinPosition then opens the photo picker. A picked photo is shown,
 * recompressed on a worker thread and uploaded, and its resource id is kept in imgres. The send
 * button validates the form, queues a cache sender entity on MainActivity's sender runner and
 * closes the screen.
 */
package com.drarazo.jglh.traffic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.drarazo.fm.protocol.prize.PrizeRecord;
import com.drarazo.jglh.MainActivity;
import com.drarazo.jglh.RadioApplication;
import com.drarazo.jglh.chat.common.ChatMessageUtils;
import com.drarazo.jglh.common.BaseActivity;
import com.drarazo.jglh.common.image.ImageCompressUtil;
import com.drarazo.jglh.common.image.ImageUtils;
import com.drarazo.jglh.common.takepicture.SelectPhotoActivity;
import com.drarazo.jglh.common.taskpool.TrafficCacheSenderPrizeEntity;
import com.drarazo.jglh.location.Point;
import com.drarazo.jglh.misc.AMapLocationHolder;
import com.drarazo.jglh.misc.AMapLocationHolder.AddressListener;
import com.drarazo.jglh.misc.KeyboardUtil;
import com.drarazo.jglh.misc.DebugHelper;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.misc.GenerallyHolder;
import com.drarazo.jglh.misc.GraphicUtils;
import com.drarazo.jglh.misc.JRunnable;
import com.drarazo.jglh.misc.ToastHolder;
import com.drarazo.jglh.misc.UserTypeHolder;
import com.drarazo.jglh.traffic.adapter.DropdownAdapter;
import com.drarazo.jglh.widget.BuLoadingTip;
import com.drarazo.protocol.ErrorCode;
import com.drarazo.protocol.resource.ResourceUploadHandler;
import com.drarazo.protocol.resource.ResourceUploadListener;
import com.drarazo.protocol.traffic.TrafficMessageSendPrizeListener;
import com.drarazo.pta.R;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrafficSharePhoto extends BaseActivity {

	/**
	 * Used as the log tag, and also as the key under which address listeners are added to and
	 * removed from location holders.
	 */
	static final String TAG = TrafficSharePhoto.class.getSimpleName();

	/**
	 * Passed to the cache sender entity as the argument right after the user id.
	 */
	public static int UP_IMAGE_TYPE = 5;

	boolean isInputMethodVisible = false;

	protected TrafficSharePhoto self;

	protected ImageButton btnBack;

	/**
	 * Starts true and is only read in this class; the photo bytes are loaded at send time only
	 * when this flag is set and photoPath is non-null.
	 */
	protected boolean isPhotoTaken = true;

	/**
	 * Set from the "isAnswer" extra by isAnswerLocation. It decides whether the point and road map
	 * come from the answer data or from the app-wide location holder. It also decides whether the
	 * last dropdown row acts as manual entry.
	 */
	private boolean isAnswer = false;

	/**
	 * Created by checkAndUpdateAddressOnce for a one-shot address lookup. When it exists in answer
	 * mode, its road map supplies roadId.
	 */
	private AMapLocationHolder answerLocationHolder = null;

	boolean isCountDownPermitted = false;

	protected String savePttFilePath = "";

	private ImageView btnCamera;

	JRunnable jr;

	/**
	 * Resource ids sent with the message; imgres is set by a successful upload and cleared when
	 * the user declines a retry.
	 */
	private String audiores = "";
	private String imgres = "";
	/**
	 * The four boxes match mOrientationArray in order, and getOrient combines their states into
	 * one label.
	 */
	private CheckBox OriRaBtn1;
	private CheckBox OriRaBtn2;
	private CheckBox OriRaBtn3;
	private CheckBox OriRaBtn4;
	private String mConditionContent = "";
	/**
	 * Set from the first road info in updateAddressInfo and used as the key into a road map to
	 * look up roadId at send time.
	 */
	private String roadName = null;

	private String roadId = null;
	/**
	 * Rows of the position dropdown. Answer mode and address updates replace the list, and item
	 * clicks index into it.
	 */
	private List<String> spinPositionItems = new ArrayList<String>();
	private Point answerPoint = null;
	private Button mShareConfirmBtn;
	private String spinPosition = "";
	private String spinOrientation = "";
	private EditText mShareContentEx;
	private EditText mPositionEX;

	/**
	 * Raw bytes of the photo file, read at send time. A null array or a one-byte array is sent as
	 * null.
	 */
	private byte[] images = null;
	private DropdownAdapter adapter;

	private View pop_posion_cutline;

	private PopupWindow pop;
	private ImageView imgbtn;

	int topBarHeight;

	/**
	 * Request code for the photo picker; onActivityResult only acts on results carrying it.
	 */
	private final int FIRST_REQUEST_CODE = 1;

	private BuLoadingTip bu_load_tip;

	/**
	 * Direction labels in checkbox order, concatenated by getOrient.
	 */
	private String[] mOrientationArray = { "北向南", "南向北", "西向东", "东向西" };

	private int MsgType = 1;

	private String MsgTip = "";

	/**
	 * Replaced by the intent extras in initView; when the activity has no extras it is null, and
	 * isAnswerLocation then returns false.
	 */
	private Bundle bundle = new Bundle();

	/**
	 * Set once the layout exists and cleared in onDestroy; setUpdateAddressByCurrentPosition does
	 * nothing while it is false.
	 */
	private boolean isViewValidated = false;

	/**
	 * Path returned by the picker. The compression thread overwrites this same file before
	 * uploading it.
	 */
	protected String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initChildView(savedInstanceState, R.layout.view_rtt_share_photo, false);
		isViewValidated = true;
		initView();
	}

	private void initView() {
		bu_load_tip = (BuLoadingTip) findViewById(R.id.bu_load_tip);
		this.OriRaBtn1 = (CheckBox) findViewById(R.id.share_con_word_btn4);
		this.OriRaBtn2 = (CheckBox) findViewById(R.id.share_con_word_btn5);
		this.OriRaBtn3 = (CheckBox) findViewById(R.id.share_con_word_btn6);
		this.OriRaBtn4 = (CheckBox) findViewById(R.id.share_con_word_btn7);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		this.pop_posion_cutline = findViewById(R.id.posion_cutline);
		this.btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.btnCamera = (ImageView) findViewById(R.id.report_camera);
		this.btnCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePic();
			}
		});

		this.mShareContentEx = (EditText) findViewById(R.id.share_con_wordtext);
		// Moves the hint into the view tag while the field has focus and puts it back on blur, so
		// the hint disappears while typing.
		this.mShareContentEx
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText _v = (EditText) v;
						if (!hasFocus) {
							_v.setHint(_v.getTag().toString());
						} else {
							String hint = _v.getHint().toString();
							_v.setTag(hint);
							_v.setHint("");
						}
					}
				});
		this.mShareConfirmBtn = (Button) findViewById(R.id.share_sent_btn);
		this.mShareConfirmBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareTrafficMessage();
			}
		});

		this.imgbtn = (ImageView) findViewById(R.id.spinner_position_slt);
		this.mPositionEX = (EditText) findViewById(R.id.spinner_position);
		
		// Must be read before isAnswerLocation, which takes all of its answer data from this
		// bundle.
		bundle = getIntent().getExtras();
		
		if(!isAnswerLocation()){
			setUpdateAddressByCurrentPosition();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The picker reports a path with two result codes, each under its own extra key, and
			// both paths are handled the same way. Any exception is swallowed, so a malformed
			// result leaves the form unchanged.
			if (requestCode == FIRST_REQUEST_CODE && resultCode == RESULT_OK) {
				if (data != null) {
					setAndUpImage(data.getExtras().getString("SelectPhotoPath"));
					photoPath = data.getExtras().getString("SelectPhotoPath");
				}
			} else if (requestCode == FIRST_REQUEST_CODE
					&& resultCode == 1001) {
				if (data != null) {
					setAndUpImage(data.getExtras().getString(
							"SelectPhotoPathCam"));
					photoPath = data.getExtras().getString("SelectPhotoPathCam");
				}

			}
		} catch (Exception e) {

		}
	}

	public List<String> getData() {

		return spinPositionItems;

	}

	/**
	 * Builds a popup list from spinPositionItems and shows it under the cutline view. The arrow
	 * icon tracks whether the popup is open. The method ends by opening the photo picker. With an
	 * empty list it only shows an error toast.
	 */
	private void setSpinPosition() {
		if (getData() != null && getData().size() > 0) {
			adapter = new DropdownAdapter(this, getData());
			ListView listView = new ListView(this);
			listView.setDivider(new ColorDrawable(R.color.pop_window_cutline));
			listView.setDividerHeight(1);
			listView.setAdapter(adapter);
			// Address updates can call this more than once, so the old popup is closed before a
			// new one replaces it.
			if (pop != null) {
				pop.dismiss();
			}
			pop = new PopupWindow(listView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			pop.setAnimationStyle(R.style.PopupAnimation);
			pop.update();
			pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			pop.setTouchable(true);
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new BitmapDrawable());
			topBarHeight = pop_posion_cutline.getBottom();
			try {
				// Vertical offset example: a cutline bottom of 120 and an arrow button 40 high
				// give (120 - 40) / 2 = 40.
				pop.showAsDropDown(pop_posion_cutline, 0,
						(topBarHeight - imgbtn.getHeight()) / 2);
				imgbtn.setImageResource(R.drawable.navigationbar_arrow_down);
			} catch (Exception e) {

			}

			pop.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					imgbtn.setImageResource(R.drawable.navigationbar_arrow_up);
				}
			});

			imgbtn.setOnClickListener(new OnClickListener() {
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
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Outside answer mode, the last item is treated as the manual-entry row,
					// whatever its text. updateAddressInfo appends that row last.
					if (!isAnswer && position + 1 == spinPositionItems.size()) {
						inputPosition(mPositionEX);
					} else {
						chosePosition(mPositionEX,
								spinPositionItems.get(position).toString());
					}
					pop.dismiss();
					imgbtn.setImageResource(R.drawable.navigationbar_arrow_up);
				}
			});

			// Opens the photo picker automatically once the position list is shown; failures are
			// ignored.
			try {
				btnCamera.performClick();
			} catch (Exception ex) {
			}
		} else {
			ToastHolder.showErrorToast("抱歉，无法获取您的准确位置，请手动填写位置信息!");

		}

	}

	/**
	 * Puts the chosen address into the position field and hides the keyboard.
	 */
	private void chosePosition(EditText PositionEX, String choseStr) {
		mPositionEX.setText(choseStr);
		KeyboardUtil.hideIme(TrafficSharePhoto.this);
	}

	/**
	 * Clears and focuses the position field, then toggles the soft keyboard so the user can type
	 * an address.
	 */
	private void inputPosition(EditText PositionEX) {
		mPositionEX.setText("");
		mPositionEX.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 分享路况图片信息
	 */
	protected void shareTrafficMessage() {
		try {
			String ptype = RadioApplication.PTYPE_TRAFFIC;
			mConditionContent = mShareContentEx.getText().toString();
			spinPosition = mPositionEX.getText().toString();

			// The bytes are read here, at send time, so they contain whatever the compression
			// thread has written to the file by then.
			if (isPhotoTaken && photoPath != null) {
				images = FileHolder.getBytesFromFile(new File(photoPath));
			}

			// Before a message is built, isSubValidate must pass; it also shows the toast for the
			// first failed check.
			if (isSubValidate()) {
				Point lastPoint;
				if (!isAnswer) {
					lastPoint = MainActivity.getAMapLocationInstance(this)
							.getLastPoint();
				} else {
					lastPoint = answerPoint;
				}
				if (!isAnswer) {
					roadId = MainActivity.getAMapLocationInstance(this)
							.getRoadMap().get(roadName);
				} else {
					if (answerLocationHolder != null) {
						roadId = answerLocationHolder.getRoadMap().get(roadName);
					}
				}
				// The int cast keeps the low 32 bits of the millisecond time. For example,
				// 4294967301 (0x100000005) becomes 5.
				int tmpId = (int) (RadioApplication.getCurrentTimeInMillis() & 0xFFFFFFFF);

				TrafficCacheSenderPrizeEntity trafficCacheSenderPrizeEntity = new TrafficCacheSenderPrizeEntity(
						new TrafficMessageSendPrizeListener() {

							@Override
							public void sendTrafficMessageSuccess(int tmpId,
									PrizeRecord message) {
								// A success carrying a non-zero prize type sends a logged-out user
								// to the login screen.
								if (message != null && message.getType() != 0) {
									if (!UserTypeHolder.isLogin()) {
										UserTypeHolder.gotoLogin(TrafficSharePhoto.this);
									}
								}
							}

							@Override
							public void sendTrafficMessageFailed(int tmpId,
									int errorcode) {
								// Only the unsupported-zone error is reported here; other failures
								// show nothing from this listener.
								if (errorcode == ErrorCode.UNSUPPORT_ZONE_ERROR) {
									ToastHolder.showErrorToast("分享失败:本地区未开通路况分享功能");
								}
							}
						}, getMainLooper(), tmpId,
						RadioApplication.getAuthority().getUid(),
						UP_IMAGE_TYPE, images == null || images.length == 1 ? null : images, null,
						imgres, audiores, mConditionContent, lastPoint.x,
						lastPoint.y, 0, roadId, spinPosition, getOrient(), 0,
						1, 5000, MsgType,
						MsgTip, "", ptype);

				// The message is only queued, so the success toast and finish happen before any
				// server reply arrives.
				MainActivity.getInstance().getMessageSenderRunner()
						.addCacheSender(trafficCacheSenderPrizeEntity);
				finish();
				ToastHolder.showSuccessToast("分享成功");
			}
		} catch (Exception ex) {
			DebugHelper.e(TAG,
					"sharemessage error"
							+ DebugHelper.createStackTrackMessage(ex, 12));
		}

	}

	/**
	 * 开启采集新的画面
	 */
	private void takePic() {
		Intent mIntentToSelectPhoto = new Intent();
		mIntentToSelectPhoto.setClass(this, SelectPhotoActivity.class);
		startActivityForResult(mIntentToSelectPhoto, FIRST_REQUEST_CODE);
	}

	private void setAndUpImage(String path) {

		// Decodes a preview of at most about 480 by 480 pixels and shows it with rounded corners
		// and a grey border.
		Bitmap bmp = ImageUtils.decodeSampledBitmapFromFile(path, 480, 480);
		btnCamera.setImageBitmap(GraphicUtils.getRoundedCornerBitmap(bmp, 18,
				0xffa8acb5));

		final ResourceUploadListener resourceUploadListener = new ResourceUploadListener() {

			@Override
			public void uploadResourceSuccess(String resourceId) {
				imgres = resourceId;
			}

			@Override
			public void uploatResourceFailed(int errorcode) {
				// The retry reuses this same listener, so each failed retry asks the user again.
				final ResourceUploadListener retryListener = this;
				GenerallyHolder.showConfirm(getSupportFragmentManager(),
						"上传图片失败，确定重试吗？", new OnClickListener() {

							@Override
							public void onClick(View v) {
								uploadResource(1, path,
										retryListener);
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								imgres = "";
								btnCamera
										.setImageResource(R.drawable.upload_pic);
							}
						});
			}
		};

		compsessImage(path, resourceUploadListener);
	}

	/**
	 * Listens for address changes on the app-wide holder and also starts a one-shot lookup. It
	 * runs only when the views exist and a last location is known.
	 */
	protected void setUpdateAddressByCurrentPosition() {
		if (this.isViewValidated) {
			AMapLocationHolder mAMapLocation = MainActivity
					.getAMapLocationInstance(this);

			if (mAMapLocation.getLastLocation() != null) {
				mAMapLocation.addAddressListener(TAG,
						new AddressListener() {

							@Override
							public void onAddressChange(AMapLocationHolder holder) {
								bu_load_tip.dismiss();
								updateAddressInfo(holder);
							}

						});
				try {
					bu_load_tip.loding("正在定位");
				} catch (Exception exp) {
				}
				// The one-shot lookup fills the list from the last point without waiting for the
				// next location update. Both listeners call updateAddressInfo, so the list and
				// popup can be rebuilt twice.
				checkAndUpdateAddressOnce(mAMapLocation.getLastPoint());
			} else {
				ToastHolder.showErrorToast("抱歉，无法获取位置信息");
			}
		}
	}

	/**
	 * Besides returning the mode, in answer mode this stops the location listener. It then sets
	 * answerPoint and builds the list as the "address" extra followed by every "addressList"
	 * entry. It fills the field with the first entry and posts message 0 with a one-second delay.
	 */
	public boolean isAnswerLocation() {

		if (this.bundle != null) {

			this.isAnswer = bundle.getBoolean("isAnswer", false);
			if (!this.isAnswer) {
				return false;
			}
			DebugHelper.d(TAG, "Get ACTION_GOTO_SHARE_FRG");
			unsetUpdateAddressByCurrentPosition();
			this.bu_load_tip.dismiss();
			this.bundle = getIntent().getExtras();
			// Bundle.getDouble returns 0.0 for a missing key, so a missing coordinate becomes 0
			// rather than -1.
			Point newLocation = new Point(-1d, -1d);
			newLocation.setX(bundle.getDouble("pointX"));
			newLocation.setY(bundle.getDouble("pointY"));
			this.answerPoint = newLocation;

			List<String> addressList = this.bundle
					.getStringArrayList("addressList");
			this.spinPositionItems = new ArrayList<String>();
			this.spinPositionItems.add(this.bundle.getString("address"));
			this.spinPositionItems.addAll(addressList);
			if (addressList.size() > 0) {
				this.spinPosition = addressList.get(0);
				this.mPositionEX.setText(addressList.get(0));
				this.myHandler.sendEmptyMessageDelayed(0, 1000);
			}
			if (bundle.getString("orientation") != null) {
				this.spinOrientation = bundle.getString("orientation");
			}

		}

		return this.isAnswer;
	}

	protected void unsetUpdateAddressByCurrentPosition() {
		MainActivity.getAMapLocationInstance(this).removeAddressListener(TAG);
	}

	@Override
	public void onDestroy() {
		this.pop = null;
		this.adapter = null;
		this.isViewValidated = false;
		// Removes the listener added under TAG so the app-wide holder stops calling back into this
		// activity.
		unsetUpdateAddressByCurrentPosition();
		super.onDestroy();
	}

	/**
	 * Runs the checks in a fixed order and toasts the first failure: authority, current point,
	 * description over 50 characters, direction, position, then photo bytes. The point check uses
	 * the app-wide holder even in answer mode.
	 */
	private boolean isSubValidate() {
		boolean valid = false;
		if (RadioApplication.getAuthority() == null) {
			ToastHolder.showErrorToast("登录失败。。。");
		} else {
			Point lastPoint = MainActivity.getAMapLocationInstance(this)
					.getLastPoint();
			if (lastPoint == null) {
				ToastHolder.showErrorToast("获取位置信息中，请稍后再试。。。");
			} else {
				if (this.mShareContentEx.getText().toString().length() > 50) {
					ToastHolder.showErrorToast("描述字数过长，请限制在50个字以内");
				} else {
					if (getOrient().equals("")) {
						ToastHolder.showErrorToast("请选择方向...");

					} else {
						if (this.spinPosition == null || this.spinPosition.length() <= 0) {
							ToastHolder.showErrorToast("请输入位置信息");

						} else {
							if (this.images == null) {
								ToastHolder.showErrorToast("图片获取失败，请重新拍照");

							} else {
								valid = true;
							}
						}
					}
				}
			}
		}
		return valid;
	}

	/**
	 * Three combinations map to fixed labels: boxes 1 and 2 only, boxes 3 and 4 only, and all
	 * four. Any other combination concatenates the checked labels in order, so boxes 1 and 3 give
	 * "北向南西向东". No checked box gives an empty string. Each call overwrites spinOrientation,
	 * including any value taken from the extras.
	 */
	private String getOrient() {
		spinOrientation = "";
		final String returnStr;
		if (OriRaBtn1.isChecked() && OriRaBtn2.isChecked()
				&& !OriRaBtn3.isChecked() && !OriRaBtn4.isChecked()) {
			returnStr = "南北双向";
		} else if (!OriRaBtn1.isChecked() && !OriRaBtn2.isChecked()
				&& OriRaBtn3.isChecked() && OriRaBtn4.isChecked()) {
			returnStr = "东西双向";
		} else if (OriRaBtn1.isChecked() && OriRaBtn2.isChecked()
				&& OriRaBtn3.isChecked() && OriRaBtn4.isChecked()) {
			returnStr = "四个方向";
		} else {
			if (OriRaBtn1.isChecked()) {
				spinOrientation += mOrientationArray[0];
			}
			if (OriRaBtn2.isChecked()) {
				spinOrientation += mOrientationArray[1];
			}
			if (OriRaBtn3.isChecked()) {
				spinOrientation += mOrientationArray[2];
			}
			if (OriRaBtn4.isChecked()) {
				spinOrientation += mOrientationArray[3];
			}
			returnStr = spinOrientation;
		}
		return returnStr;
	}

	/**
	 * With at least two addresses, the first row joins the first two addresses. Every address
	 * follows, and the manual-entry row comes last. For example, ["A","B","C"] gives
	 * ["AB","A","B","C", manual row]. The second field of the first road info fills both the
	 * position field and roadName.
	 */
	protected void updateAddressInfo(AMapLocationHolder holder) {
		final String[] addressList = holder.getAddressList();
		if (addressList != null) {
			this.spinPositionItems = new ArrayList<String>();

			if (addressList.length > 1) {
				this.spinPositionItems
						.add(addressList[0] + addressList[1] + "");
			}

			for (int i = 0; i < addressList.length; i++) {
				this.spinPositionItems.add(addressList[i]);
			}

			this.spinPositionItems.add("点击此处手动输入");

			String[] rinfo = holder.getCurrentFirstRoadInfo();
			mPositionEX.setText(rinfo[1]);
			roadName = rinfo[1];
			setSpinPosition();
		}
	}

	/**
	 * The listener removes itself on its first callback, so this holder delivers at most one
	 * update.
	 */
	protected void checkAndUpdateAddressOnce(Point point) {
		this.answerLocationHolder = new AMapLocationHolder(this, point);
		this.answerLocationHolder.addAddressListener(TAG,
				new AddressListener() {

					@Override
					public void onAddressChange(AMapLocationHolder holder) {
						holder.removeAddressListener(TAG);
						updateAddressInfo(holder);
						bu_load_tip.dismiss();
					}

				});
		this.answerLocationHolder.checkAndUpdateAddressOnce(point);
	}

	/**
	 * The file extension is the text after the last dot: "/a/img.jpg" gives "jpg", and a path with
	 * no dot, or a dot only at index 0, gives "". The whole file is read into memory for the
	 * upload.
	 */
	protected void uploadResource(int type, String path,
			ResourceUploadListener listener) {

		ResourceUploadHandler ruh = new ResourceUploadHandler(listener, getMainLooper());

		int idx = path.lastIndexOf('.');
		String postfix = "";
		if (idx > 0) {
			postfix = path.substring(idx + 1, path.length());
		}
		ruh.upload(FileHolder.getBytesFromFile(new File(path)), type, 0,
				postfix, RadioApplication.Version, RadioApplication.PTYPE_TRAFFIC);
	}

	private void compsessImage(final String path,
			final ResourceUploadListener resourceUploadListener) {

		// Runs off the main thread. The photo is decoded at the chat image size and rotated by its
		// stored orientation. It is then re-encoded at quality 90 over the original file. The
		// upload runs even when decoding fails, in which case the untouched file is sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap resizeBimap = ImageUtils.decodeSampledBitmapFromFile(
						path, ChatMessageUtils.ImageWth,
						ChatMessageUtils.ImageHei);
				int degree = ImageUtils.readPictureDegree(path);
				resizeBimap = ImageUtils.rotaingImageView(degree, resizeBimap);
				if (resizeBimap != null) {
					ImageUtils
							.saveFileFromBytes(ImageCompressUtil
									.Bitmap2Bytes(resizeBimap, 90), path);
					resizeBimap.recycle();
				}
				uploadResource(1, path, resourceUploadListener);
			}
		}).start();
	}

	private static final int ARG_SUCCESS = 0;

	/**
	 * Handles message 0 posted by isAnswerLocation to show the dropdown one second later.
	 * setSpinPosition reads the cutline's getBottom, which is zero before layout.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ARG_SUCCESS:
				setSpinPosition();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		// The shake-feedback manager is registered only when this flag equals 1, but onPause
		// always unregisters it.
		if (RadioApplication.isShakeCrash == 1) {
			PgyFeedbackShakeManager.register(this, "YOUR_PGYER_APP_ID");
		}
		super.onResume();
		
	}

	@Override
	public void onPause() {
		PgyFeedbackShakeManager.unregister();
		super.onPause();
	}
}
