package com.drarazo.pta.other;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.widget.BuActionBar;

public class TextEdit extends PtaActivity implements TextEditMaster {

  private TextEditMaster.Logic logic;
  private BuActionBar          actionBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The keyboard is shown on entry and the window resizes around it, so the editor stays visible
    // above it.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    initActionBar(savedInstanceState, R.layout.pta_text_edit);
    logic = new TextEditMaster.Logic(this, new TextEditMaster.ViewHolder());
    // initUI must run before setValue, because setValue writes into the EditText that initUI looks
    // up.
    logic.initUI();
    if (getIntent() != null && getIntent().getExtras() != null) {
      logic.setValue(getIntent().getExtras());
      // Replaces the default prompt_edit title set in initActionBar with the caller's "title"
      // extra.
      actionBar.setTitle(getIntent().getExtras().getString("title"));
    }
  }

  @Override
  public void initActionBar(BuActionBar actionBar) {
    this.actionBar = actionBar;
    super.initActionBar(actionBar);
    actionBar.setTitle(R.string.prompt_edit);
    actionBar.addAction(new SaveAction());
  }

  /**
   * Action-bar button labelled with prompt_confirm; pressing it ends the screen through
   * Logic.response.
   */
  class SaveAction extends BuActionBar.AbstractAction {

    public SaveAction() {
      super(TextEdit.this.getString(R.string.prompt_confirm));
    }

    @Override
    public void performAction(View view) {
      logic.response();
    }

  }
}
