package com.drarazo.pta;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.drarazo.pta.Protocol.Auth.Authority;
import com.drarazo.pta.Protocol.Auth.IRegisterView;
import com.drarazo.pta.Protocol.Auth.RegisterHandler;
import com.drarazo.pta.account.CheckExistedMaster;
import com.drarazo.pta.account.VerificationCodeMaster;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.db.AccoutInfoHolder;
import com.drarazo.pta.main.Main;
import com.drarazo.pta.misc.ToastHolder;
import com.drarazo.pta.mode.AccoutInfo;
import com.drarazo.pta.widget.BuValidateView;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.RegExpValidator;
import com.calrelor.pta.lib.misc.StartHelper;
import com.calrelor.pta.lib.misc.StringUtils;
import com.calrelor.pta.lib.widget.LabelEditText;

public interface Register4PwdMaster
{
    public class Register4Pwdlogic extends UILogic<PtaActivity, Register4PwdViewHolder> implements OnClickListener, PtaUI,VerificationCodeMaster,CheckExistedMaster{
	static final String TAG = Register4Pwdlogic.class.getName();
	private String phoneNumber = "";	
	/**
	 * Field initializers run after the super(...) call, so mActivity here already holds the value
	 * set by UILogic's constructor.
	 */
	private CheckExistedLogic checkExistedLogic = new CheckExistedLogic(mActivity);
	public Register4Pwdlogic( PtaActivity login)
	{
	    super( login, new Register4PwdViewHolder() );
	}

	@Override
	public void onClick( View v )
	{
	    if ( v.getId() == mViewHolder.submit.getId() )
	    {
		if(validate()){
			doRegister();
		}
	    }
	}
	
	// An entered e-mail must not be registered yet before the account is created
	private void doRegister(){
		if(!StringUtils.isEmpety( getEmail())){
			mActivity.showLoading();
			checkExistedLogic.checkExisted_Email(getEmail(), new CheckExistedListener() {
				
				@Override
				public void onSuccess(int isExisted) {
					mActivity.dismissLoading();
					// A result of 1 means the e-mail is taken and goes down the failure path; any
					// other value counts as free, marks the e-mail view valid and continues.
					if(isExisted==1){
						onFail(isExisted);
					}else{
						mViewHolder.bu_email_vv.validatePass();
						todoRegister();
					}
					
				}
				
				@Override
				public void onFail(int errcode) {
					mActivity.dismissLoading();
					mViewHolder.bu_email_vv.validateError();
					ToastHolder.showErrorToast( mActivity, R.string.register_email_error_registed );		
				}
			});		
		}else{
			todoRegister();
		}	
		
	}
	
	   void todoRegister(){
		   mActivity.showLoading();
			// The e-mail sent may be empty, since validate lets an empty e-mail through; the
			// handler is given the main looper.
			new RegisterHandler( new IRegisterView()
			{

			    @Override
			    public void registeSuccess( Authority result )
			    {
				mActivity.dismissLoading();				
				// The stored account uses the phone number as user name, the server's uid and
				// token, and the typed password; finishing afterwards keeps Back from returning to
				// this form.
				AccoutInfo accoutInfo = new AccoutInfo();
				accoutInfo.setUid( result.getUid() );
				accoutInfo.setUserName( getPhone() );
				accoutInfo.setToken(  result.getToken() );
				accoutInfo.setPassword( getPwd() );
				AccoutInfoHolder.saveOrUpdate( accoutInfo );
				StartHelper.startActivity( mActivity, Main.class );
				mActivity.finish();
			    }

			    @Override
			    public void registeFailed( int errorcode )
			    {
				mActivity.dismissLoading();
				ToastHolder.showErrorToast( mActivity, "遗憾，账号已被注册!" );
				
			    }

			}, mActivity.getMainLooper() ).registe(mActivity.cuid, getPhone(), getPwd(), getNick(), getEmail()   );
	   }
	   
	   
	   /**
	    * Checks in a fixed order and stops at the first failure, showing its toast. Phone must be
	    * non-empty and pass isHandlerPhone, nick must be non-empty, and password must be non-empty
	    * and pass IsPassword. E-mail is optional, so only a non-empty one must pass isEmail, and
	    * only that case marks the e-mail view.
	    */
	   private boolean validate(){
		   boolean flag = false;
		   
		   if(StringUtils.isEmpety( getPhone()) || !RegExpValidator.isHandlerPhone( getPhone()) ){
			   ToastHolder.showErrorToast( mActivity, R.string.register_phone_error );		   
		   }else if(StringUtils.isEmpety( getNick())){
			   ToastHolder.showErrorToast( mActivity, R.string.register_nick_error );		  
		   }else if(StringUtils.isEmpety( getPwd()) || !RegExpValidator.IsPassword( getPwd()) ){
			   ToastHolder.showErrorToast( mActivity, R.string.register_pwd_error );		   
		   }else if(!StringUtils.isEmpety(getEmail())&& !RegExpValidator.isEmail( getEmail()) ){
			   ToastHolder.showErrorToast( mActivity, R.string.register_email_error );		
			   mViewHolder.bu_email_vv.validateError();
		   }else{	
			   flag = true;
		   }   
		   return flag;
	   }
	   
	   public String getPhone(){
		   return phoneNumber;
	   }
	   public String getNick(){
		   return  mViewHolder.let_nick.getEdit();
	   }
	   public String getPwd(){
		   return mViewHolder.let_pwd.getEdit();
	   }
	   public String getEmail(){
		   return mViewHolder.let_email.getEdit();
	   }

	@Override
	public void initUI( Object... objs )
	{
		try {
			// Any failure, such as no arguments (index out of range) or a null extra (toString on
			// null), leaves the phone number empty.
			phoneNumber = objs[ 0 ].toString();
		} catch (Exception e) {
			phoneNumber = "";
		}		
		
	    mViewHolder.let_nick = (LabelEditText) mActivity.findViewById( R.id.let_nick );
	    mViewHolder.let_pwd = (LabelEditText) mActivity.findViewById( R.id.let_pwd );
	    mViewHolder.let_email = (LabelEditText) mActivity.findViewById( R.id.let_email );
	    mViewHolder.bu_email_vv = (BuValidateView)mActivity.findViewById( R.id.bu_email_vv);
	    mViewHolder.submit = (Button) mActivity.findViewById( R.id.b_submit );
	    mViewHolder.submit.setOnClickListener( this );	    
	}

	

    }

    class Register4PwdViewHolder
    {
	LabelEditText let_nick;
	LabelEditText let_pwd;
	LabelEditText let_email;
	BuValidateView bu_email_vv;
	Button submit;
    }
}
