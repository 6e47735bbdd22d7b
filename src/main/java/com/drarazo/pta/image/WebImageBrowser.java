/*
 * Screen that hosts WebImageBrowserLogic and hands it the launching intent's extras so it can show
 * an image page.
 */
package com.drarazo.pta.image;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class WebImageBrowser extends PtaActivity implements WebImageBrowserMaster{
	private WebImageBrowserLogic webImageBrowserLogic;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initActionBar(savedInstanceState, R.layout.web_image_browser);
        
        webImageBrowserLogic = new WebImageBrowserLogic(this);
        
        // Without extras, initUI is skipped, so the web view is never bound or loaded and the
        // screen stays empty.
        if(null ==getIntent() || null==getIntent().getExtras()){
        	return;
        }            
        
    	webImageBrowserLogic.initUI(getIntent().getExtras());
    }
    
    @Override
    public void initActionBar(BuActionBar actionBar) {
    	super.initActionBar(actionBar);    	
        actionBar.setTitle(R.string.img_view);
    } 
}
