package com.drarazo.pta.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StringUtils;

interface TextEditMaster {

  public class ViewHolder {
    EditText comment_edit;
  }

  public class Logic extends UILogic<PtaActivity, ViewHolder> implements PtaUI {

    public Logic(PtaActivity more, ViewHolder viewHolder) {
      super(more, viewHolder);
    }

    @Override
    public void initUI(Object... params) {
      mViewHolder.comment_edit = (EditText) mActivity.findViewById(R.id.comment_edit);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns the text with RESULT_OK and finishes, so the caller receives it in its
     * activity-result callback.
     */
    public void response() {
      final Intent intent = new Intent();
      final Bundle bundle = new Bundle();
      bundle.putString("text", mViewHolder.comment_edit.getText().toString());
      intent.putExtras(bundle);
      mActivity.setResult(Activity.RESULT_OK, intent);
      mActivity.finish();
    }

    public void setValue(Bundle bundle) {
      String text = bundle.getString("text");
      mViewHolder.comment_edit.setText(text);
      // When StringUtils.isEmpety reports the text as non-empty, the cursor goes after its last
      // character; for "hello" the cursor is placed at 5.
      if(!StringUtils.isEmpety(text)){
        Selection.setSelection(mViewHolder.comment_edit.getText(), text.length());
      }
    }
  }
}
