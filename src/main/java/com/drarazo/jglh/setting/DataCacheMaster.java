/*
 * All three rows follow one path. initUI finds each row and calls reload, which shows the spinner,
 * measures the folder on a new thread and posts the formatted size to a Handler on the main
 * looper; there the row's text is set and the spinner hidden. A click on an idle row opens a
 * confirmation. On OK, doDelete empties the folder on another thread and sends a bare message,
 * which the Handler turns into a fresh reload. The what codes tie rows, folders and messages
 * together. initUI must run before any message or click arrives, because the rows start null.
 */
package com.drarazo.jglh.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.jglh.widget.AlertDialogFragment;
import com.drarazo.pta.R;
import com.drarazo.pta.misc.FileDeleteHolder;
import com.drarazo.pta.misc.FileSizeHolder;

import java.io.File;

/**
 * The cache screen's logic: the size of the offline map, picture and voice folders, each measured
 * on a worker thread, and the clearing of one of them after a confirmation.
 */
public interface DataCacheMaster {

	interface IHandler {
		/**
		 * These codes select the map, pic or ptt row; any code other than MAP_WHAT or PIC_WHAT
		 * falls to ptt.
		 */
		int MAP_WHAT = 27;
		int PIC_WHAT = 43;
		int PTT_WHAT = 59;
		/** arg1 of a size result; a message without it asks for a new measure of its row. */
		int HAS_RST = 256;
	}

	/** A row of bu_label_value_arrow: its label, its size and its spinner. */
	class ViewHolder {
		View row;
		TextView label;
		TextView size;
		ProgressBar loading;

		ViewHolder(View row) {
			this.row = row;
			label = (TextView) row.findViewById(R.id.label);
			size = (TextView) row.findViewById(R.id.dis);
			loading = (ProgressBar) row.findViewById(R.id.loading);
		}
	}

	class DataCacheLogic implements IHandler, View.OnClickListener {
		private final CacheActivity mActivity;
		private ViewHolder map, pic, ptt;

		private final Handler handler;

		public DataCacheLogic(CacheActivity activity) {
			mActivity = activity;
			// The main looper makes handleMessage run on the UI thread, where views may be
			// touched.
			handler = new Handler(activity.getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// doDelete's sendEmptyMessage leaves arg1 at 0, so it lands here and starts a
					// new measure.
					if (msg.arg1 != HAS_RST) {
						reload(msg.what);
					} else {
						ViewHolder row = row(msg.what);
						// obj is the formatted size text that reload's worker thread built.
						row.size.setText(msg.obj.toString());
						row.loading.setVisibility(View.GONE);
					}
					return true;
				}
			});
		}

		public void initUI() {
			map = init(R.id.data_cache_map, R.string.radio_cache_map);
			pic = init(R.id.data_cache_pic, R.string.radio_cache_pic);
			ptt = init(R.id.data_cache_ptt, R.string.radio_cache_ptt);
			// The three measures run on three threads at once, and each row updates when its own
			// result arrives, in any order.
			reload(MAP_WHAT);
			reload(PIC_WHAT);
			reload(PTT_WHAT);
		}

		private ViewHolder init(int id, int label) {
			ViewHolder row = new ViewHolder(mActivity.findViewById(id));
			row.label.setText(label);
			row.row.setOnClickListener(this);
			return row;
		}

		private ViewHolder row(int what) {
			return what == MAP_WHAT ? map : what == PIC_WHAT ? pic : ptt;
		}

		private String path(int what) {
			if (what == MAP_WHAT) {
				return OfflineMapActivity.getSdCacheDir(mActivity);
			}
			return what == PIC_WHAT ? FileHolder.getDirPic(mActivity) : FileHolder.getDirPtt(mActivity);
		}

		/** Measures the row's folder on a worker thread; the spinner turns until the size is shown. */
		final void reload(final int what) {
			row(what).loading.setVisibility(View.VISIBLE);
			final String path = path(what);
			// A fresh thread per call; it touches no views and only posts to the Handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage(what, HAS_RST, 0,
							FileSizeHolder.formatFileSize(FileSizeHolder.getFileSizes(new File(path))));
					handler.sendMessage(msg);
				}
			}).start();
		}

		@Override
		public void onClick(View v) {
			// Any view other than the map or pic row counts as ptt.
			int what = v == map.row ? MAP_WHAT : v == pic.row ? PIC_WHAT : PTT_WHAT;
			// a row still being measured is not cleared
			if (row(what).loading.getVisibility() != View.VISIBLE) {
				deleteDataCache(what);
			}
		}

		/** Nothing is deleted unless the user confirms. */
		private void deleteDataCache(final int what) {
			final AlertDialogFragment alert = new AlertDialogFragment();
			alert.setTitle_str(row(what).label.getText().toString());
			alert.setMessage_str(mActivity.getString(R.string.radio_cache_clear_prompt));
			alert.setBtnOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					doDelete(what);
				}
			});
			alert.setBtnCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			alert.show(mActivity.getSupportFragmentManager(), "clear");
		}

		/** Empties the folder on a worker thread, then measures it again. */
		final void doDelete(final int what) {
			// Showing the spinner first makes onClick ignore this row until the new size arrives.
			row(what).loading.setVisibility(View.VISIBLE);
			final String path = path(what);
			new Thread(new Runnable() {
				public void run() {
					FileDeleteHolder.deleteFolderFile(path, false);
					handler.sendEmptyMessage(what);
				}
			}).start();
		}
	}
}
