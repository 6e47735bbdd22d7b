/*
 * Full-screen activity for paging through images passed in the launching intent. It reads
 * "images", the starting "currentPage" and an optional "title" from the extras. It then hands the
 * list to ImagePagelogic, which builds the pager and its index dots and moves to the start page.
 */
package com.drarazo.pta.image;

import android.os.Bundle;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

import java.util.ArrayList;
import java.util.List;

public class ImagePageBrowser extends PtaActivity implements ImagePageBrowserMaster{

	
	private ImagePagelogic imagePageLogic;
	private List<String> images = new ArrayList<String>();
	private int currentPage = 0;
	private BuActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(savedInstanceState, R.layout.pta_image_page_brower);
		if (null != getIntent() && null != getIntent().getExtras()) {
			// If the extras lack "images", the list becomes null. The title override needs
			// actionBar, which initActionBar stores during the call above.
			images =  getIntent().getExtras().getStringArrayList("images");
			currentPage = getIntent().getExtras().getInt("currentPage",0);
			if(getIntent().getExtras().containsKey("title")){
				actionBar.setTitle(getIntent().getExtras().getString("title"));
			}
		}
		// setCurrentPage runs again after initUI, because only now does the pager have its adapter
		// and can move to the requested page.
		imagePageLogic = new ImagePagelogic(this, images);
		imagePageLogic.initUI();
		imagePageLogic.setCurrentPage(currentPage);
	}
	

	@Override
	public void initActionBar(BuActionBar actionBar) {
		super.initActionBar(actionBar);
		this.actionBar = actionBar;
		actionBar.setTitle(R.string.img_view);
	}

}
