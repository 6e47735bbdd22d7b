/*
 * Hosts the verification-code step of registration: it forces the soft keyboard open, inflates the
 * layout through the base activity, and passes the "phone_number" extra to a
 * Register4Validatelogic, whose initUI binds the views and starts the resend countdown.
 */
package com.drarazo.pta;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class Register4Validate extends PtaActivity implements Register4ValidateMaster
{
    static final String TAG = Register4Validate.class.getName();
    private Register4ValidateMaster.Register4Validatelogic register4ValidateLogic;
    
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {    
	getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );	
	super.onCreate( savedInstanceState );	
	initActionBar( savedInstanceState , R.layout.pta_register_4_validate);
	
	// Created after the layout is set because initUI finds views by id; without extras initUI is
	// never called, so no views are bound and no countdown starts.
	register4ValidateLogic = new Register4ValidateMaster.Register4Validatelogic( this );
	if( getIntent() != null && getIntent().getExtras() != null )
	{
	    register4ValidateLogic.initUI( getIntent().getExtras().getString( "phone_number" ));
	}
    }
    
  
    @Override
    public void initActionBar( BuActionBar actionBar )
    {
        super.initActionBar( actionBar );
        
        actionBar.setTitle( R.string.register_verification_code_title );
    }
}
