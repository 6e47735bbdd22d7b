/*
 * Drives the verification-code screen: initUI binds the views, shows the phone number and starts a
 * one-minute countdown before a new code may be requested. Submit checks that a code was typed,
 * sends it with validate4Mobile, and on success forwards the phone number to Register4Pwd. The
 * countdown ticks on a java.util.Timer thread and posts each view update through a Handler; when
 * it ends, the tip becomes a link whose tap requests a new code and restarts the countdown.
 */
package com.drarazo.pta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drarazo.pta.account.VerificationCodeMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.ToastHolder;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.LabelEditText;

import java.util.Timer;
import java.util.TimerTask;

public interface Register4ValidateMaster
{
    public class Register4Validatelogic extends UILogic<PtaActivity, Register4ValidateViewHolder> implements OnClickListener, PtaUI,VerificationCodeMaster{
	static final String TAG = Register4Validatelogic.class.getName();
	private final long ONE_SECOND = 1000;
	private final long ONE_MINUTE = 1 * 60 * 1000;	
	/**
	 * Milliseconds left in the countdown; written on the timer thread, read on the UI thread, and
	 * reset to ONE_MINUTE when it reaches zero.
	 */
	long waitTimes = ONE_MINUTE;
	/**
	 * Built together with this object in onCreate, so it uses the UI thread's looper and posted
	 * runnables may touch views.
	 */
	final Handler handler = new Handler();
	private String phoneNumber = "";	
	
	
	public Register4Validatelogic( PtaActivity login)
	{
	    super( login, new Register4ValidateViewHolder() );
	}

	@Override
	public void onClick( View v )
	{
	    if ( v.getId() == mViewHolder.next_submit.getId() )
	    {	
		if(goNextValidate()){
			validateValidateCodeIsCorrect();
		}		
	    }
	}
	
	private void validateValidateCodeIsCorrect(){
		mActivity.showLoading();
		VerificationCodeLogic verificationCodeLogic = new VerificationCodeLogic(mActivity);
		verificationCodeLogic.validate4Mobile( getPhone(), getValidateCode(), new ValidateVerfityCodeListener() {			
			@Override
			public void onSuccess(int result,int type) {
				mActivity.dismissLoading();
				toNextPage();				
			}
			
			@Override
			public void onFail(int errorcode,int type) {
				mActivity.dismissLoading();
				ToastHolder.showErrorToast( mActivity, "验证码输入错误!" );		
			}
		});
	}
	
	
	final void toNextPage(){
		// Passes the verified phone number under the same "phone_number" key that Register4Pwd
		// reads, and finishing keeps Back from returning to the code step.
		Intent intent = new Intent( mActivity, Register4Pwd.class );						
		Bundle bundle = new Bundle();		
		bundle.putString( "phone_number", getPhone() );
		intent.putExtras( bundle );		
		StartHelper.startActivity( mActivity, intent );
		mActivity.finish();
	}
	
	
	final void getVidalteCodeAgain(){
		VerificationCodeLogic verificationcodeLogic = new VerificationCodeLogic(mActivity);
		// Both callbacks are empty, so the countdown restarts as soon as the request is sent,
		// whatever its outcome.
		verificationcodeLogic.request4Mobile( getPhone(), new RequestVerfityCodeListener() {
			
			@Override
			public void onSuccess(int result) {		
				
			}
			
			@Override
			public void onFail(int errcode) {
				
			}
			
		});	
		waitingValidateCode();
	}
	
	
	// Counts down once per second; when the time is up, shows a link to request a new code
	private void waitingValidateCode(){
		// With delay 0 and period ONE_SECOND the first tick runs at once, so the tip starts at 59;
		// after 60 ticks waitTimes is 0 and the else branch runs.
		new Timer().schedule(new TimerTask() {			
			@Override
			public void run() {
				waitTimes = waitTimes - ONE_SECOND;
				handler.post(new Runnable() {					
					@Override
					public void run() {
						if(waitTimes>0){
							// waitTimes/1000 gives whole seconds, e.g. 45000 becomes 45.
							mViewHolder.validate_tip_get_validate.setText( mActivity.getString( R.string.register_validate_waiting_label ,mActivity.getString( R.string.register_verification_code_wating , waitTimes/1000+""  ) ));
						}else{
							// This cancel belongs to the enclosing TimerTask, since Runnable has
							// none, so no further ticks are scheduled.
							cancel();
							mViewHolder.validate_tip_get_validate.setEnabled( true );
							// The anchor exists only so Html.fromHtml yields a URLSpan over the
							// refresh text; resetValidateTip swaps it for a ClickableSpan, so its
							// href is never followed.
							mViewHolder.validate_tip_get_validate.setText( Html.fromHtml( mActivity.getString( R.string.register_validate_waiting_label, "<a href=999><u>"+ mActivity.getString( R.string.register_verification_code_refresh ) ) + "</u></a>" ) );							
							waitTimes = ONE_MINUTE;
							resetValidateTip();
						}
						
					}
				});
			
			}
		}, 0, ONE_SECOND);	
	}
	
	private boolean goNextValidate(){
		// Only checks that the code is non-empty; whether it is correct is left to
		// validate4Mobile.
		if(StringUtils.isEmpety( getValidateCode()) ){
			 ToastHolder.showErrorToast( mActivity, R.string.register_verification_code_error );			 
			 return false;
		   }else{
			  return true;
		   }
	}
	
	public String getPhone(){
		   return phoneNumber;
	   }
	   public String getValidateCode(){
		   return mViewHolder.let_verification_code.getEdit();
	   }

	@Override
	public void initUI( Object... objs )
	{
		try {
			// A missing argument or a null extra throws here and leaves the phone number empty.
			phoneNumber = objs[ 0 ].toString();
		} catch (Exception e) {
			phoneNumber = "";
		}
		
		mViewHolder.let_verification_code = (LabelEditText) mActivity.findViewById( R.id.let_verification_code );
	    mViewHolder.validate_tip_get_validate = (TextView) mActivity.findViewById( R.id.validate_tip_get_validate );
	    mViewHolder.validate_set_phone = (TextView) mActivity.findViewById( R.id.validate_set_phone );
	    mViewHolder.next_submit = (Button) mActivity.findViewById( R.id.b_submit );
	    mViewHolder.next_submit.setOnClickListener( this );	    
	    mViewHolder.validate_set_phone.setText( mActivity.getString(  R.string.register_validate_waiting_set_phone, getPhone() ) );
	    waitingValidateCode();	  
	}

	

	// Replaces the link spans in the tip with clickable spans that request a new code
	final void resetValidateTip(){
	    // LinkMovementMethod is what delivers taps to ClickableSpans; without it the link would
	    // not react.
	    mViewHolder.validate_tip_get_validate.setMovementMethod( LinkMovementMethod.getInstance() ); 		 
		 CharSequence text = mViewHolder.validate_tip_get_validate.getText(); 
		 if (text instanceof Spannable) {	   
			 int end = text.length(); 		 
			 Spannable sp = (Spannable)text;
		     URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
		     SpannableStringBuilder style = new SpannableStringBuilder(text); 
		     // The copy keeps the text but drops every span, so only the clickable spans added
		     // below remain; their positions are read from the original sp.
		     style.clearSpans(); 
		     for( URLSpan url:urls){
		    	   ClickableSpan click_span = new ClickableSpan(){
		    		   @Override
							public void onClick( View widget )
							{
								getVidalteCodeAgain();
							}
		    	   };
		    	   int start = sp.getSpanStart( url);
		    	   int e = sp.getSpanEnd( url);
		    	   style.setSpan(click_span, start, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				} 
		        mViewHolder.validate_tip_get_validate.setText(style);
		 } 
	}
    }

    class Register4ValidateViewHolder
    {
    	LabelEditText let_verification_code;
		TextView validate_tip_get_validate;
		TextView validate_set_phone;
		Button next_submit;
    }
}
