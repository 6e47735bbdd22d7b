/*
 * Hosts the password step of registration: it forces the soft keyboard open, inflates the layout
 * through the base activity, and passes the "phone_number" extra to a Register4Pwdlogic, which
 * binds the views and runs validation and sign-up.
 */
package com.drarazo.pta;

import android.os.Bundle;
import android.view.WindowManager;

import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class Register4Pwd extends PtaActivity implements Register4PwdMaster
{
    static final String TAG = Register4Pwd.class.getName();
    private Register4PwdMaster.Register4Pwdlogic register4PwdLogic;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
	getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );	
	
	super.onCreate( savedInstanceState );
	
	initActionBar( savedInstanceState ,R.layout.pta_register_4_pwd);
	
	// The logic is created after the layout is set because its initUI finds views by id; views are
	// bound only when the intent has extras.
	register4PwdLogic = new Register4PwdMaster.Register4Pwdlogic( this );
		
	if( getIntent() != null && getIntent().getExtras() != null )
	{
	    register4PwdLogic.initUI( getIntent().getExtras().getString( "phone_number" ));
	}
    }
    
    
    @Override
    public void initActionBar( BuActionBar actionBar )
    {
        super.initActionBar( actionBar );
        
        actionBar.setTitle( R.string.register_pwd_title );
    }
}
