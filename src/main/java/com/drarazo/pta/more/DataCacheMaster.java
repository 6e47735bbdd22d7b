/*
 * Measures and clears three cache folders, each shown as a row with its size. Sizes are computed
 * on background threads and posted to a main-looper Handler, which writes the text into the row
 * and ends that row's loading state. A confirmed delete also runs on a worker thread, then posts a
 * bare message with the row's code. The handler treats that message as a request to measure the
 * folder again, and the new measurement dismisses the activity loading indicator shown for the
 * delete. The IHandler codes tie each row to its folder throughout.
 */
package com.drarazo.pta.more;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.drarazo.pta.misc.FileDeleteHolder;
import com.drarazo.pta.misc.FileHolder;
import com.drarazo.pta.misc.FileSizeHolder;
import com.drarazo.pta.widget.BuAlertDailog;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.widget.BuLabelValueArrow;

import java.io.File;

interface DataCacheMaster {
    /**
     * The three *_WHAT values select the row through msg.what, and HAS_RST in arg1 marks a message
     * that carries a size string in obj.
     */
    interface IHandler {
        final int MAP_WHAT = 27;
        final int PIC_WHAT = 43;
        final int PTT_WHAT = 59;
        final int HAS_RST = 256;
    }

    class ViewHolder {
        BuLabelValueArrow data_cache_map;
        BuLabelValueArrow data_cache_pic;
        BuLabelValueArrow data_cache_ptt;
    }

    class Logic extends UILogic<PtaActivity, DataCacheMaster.ViewHolder> implements PtaUI, IHandler {
        /**
         * Field initializers run after the UILogic constructor, so this relies on mActivity
         * already being set there.
         */
        Handler handler = new Handler(mActivity.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages from sentMsg carry HAS_RST. The empty message from doDelete leaves arg1
                // at 0, so it falls to the else branch and reloads that row. A HAS_RST message
                // with an unknown what is ignored.
                if (msg.arg1 == HAS_RST)
                    switch (msg.what) {
                        case MAP_WHAT:
                            mViewHolder.data_cache_map.setDis(msg.obj.toString());
                            mViewHolder.data_cache_map.loadingOff();
                            break;
                        case PIC_WHAT:
                            mViewHolder.data_cache_pic.setDis(msg.obj.toString());
                            mViewHolder.data_cache_pic.loadingOff();
                            break;
                        case PTT_WHAT:
                            mViewHolder.data_cache_ptt.setDis(msg.obj.toString());
                            mViewHolder.data_cache_ptt.loadingOff();
                            break;
                    }
                else {
                    reload(msg.what);
                }
                return false;
            }
        });

        public Logic(PtaActivity more, DataCacheMaster.ViewHolder viewHolder) {
            super(more, viewHolder);
        }

        @Override
        public void initUI(Object... params) {
            mViewHolder.data_cache_map = (BuLabelValueArrow) mActivity.findViewById(R.id.data_cache_map);
            mViewHolder.data_cache_pic = (BuLabelValueArrow) mActivity.findViewById(R.id.data_cache_pic);
            mViewHolder.data_cache_ptt = (BuLabelValueArrow) mActivity.findViewById(R.id.data_cache_ptt);
            mViewHolder.data_cache_map.setOnClickListener(this);
            mViewHolder.data_cache_pic.setOnClickListener(this);
            mViewHolder.data_cache_ptt.setOnClickListener(this);
            initValues();
        }

        public void initValues() {
            reload(MAP_WHAT);
            reload(PIC_WHAT);
            reload(PTT_WHAT);
        }

        final void reload(final int what) {
            // This dismisses the indicator that doDelete showed; it is also called on the first
            // loads from initValues, before any delete has shown it.
            mActivity.dismissLoading();
            switch (what) {
                case MAP_WHAT:
                    // The row stays in its loading state until its size message arrives, and
                    // onClick ignores taps on it meanwhile.
                    mViewHolder.data_cache_map.loading();
                    lodingData(FileHolder.DIR_TMP, what);
                    break;
                case PIC_WHAT:
                    mViewHolder.data_cache_pic.loading();
                    lodingData(FileHolder.DIR_PIC, what);
                    break;
                case PTT_WHAT:
                    mViewHolder.data_cache_ptt.loading();
                    lodingData(FileHolder.DIR_PTT, what);
                    break;
            }
        }

        /**
         * Each call starts a new thread, and results come back only through sentMsg, because row
         * views must be changed on the main thread.
         */
        private void lodingData(final String path, final int what) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(path);
                    // A missing path or a plain file shows as "0", and so does any exception while
                    // the size is summed.
                    if (file == null || !file.exists() || !file.isDirectory())
                        sentMsg(what, "0");
                    else {
                        try {
                            sentMsg(what, FileSizeHolder.getFolderSize4M(file));
                        } catch (Exception e) {
                            sentMsg(what, "0");
                        }
                    }
                }
            }).start();
        }

        /**
         * Trace for the picture row: sentMsg(43, size) sets arg1 to 256, the handler matches case
         * PIC_WHAT, writes size into the row and turns its loading off.
         */
        final void sentMsg(final int what, final String text) {
            Message msg = new Message();
            msg.arg1 = HAS_RST;
            msg.what = what;
            msg.obj = text;
            handler.sendMessage(msg);
        }

        @Override
        public void onClick(View v) {
            // A tap on a row that is still measuring is ignored, so a delete cannot start while
            // that folder's size is being computed.
            if (v.getId() == mViewHolder.data_cache_map.getId()) {
                if (mViewHolder.data_cache_map.isLoading())
                    return;
                deleteDataCache(FileHolder.DIR_TMP, mViewHolder.data_cache_map.getLabel(), MAP_WHAT);
            } else if (v.getId() == mViewHolder.data_cache_pic.getId()) {
                if (mViewHolder.data_cache_pic.isLoading())
                    return;
                deleteDataCache(FileHolder.DIR_PIC, mViewHolder.data_cache_pic.getLabel(), PIC_WHAT);
            } else if (v.getId() == mViewHolder.data_cache_ptt.getId()) {
                if (mViewHolder.data_cache_ptt.isLoading())
                    return;
                deleteDataCache(FileHolder.DIR_PTT, mViewHolder.data_cache_ptt.getLabel(), PTT_WHAT);
            }
        }

        private void deleteDataCache(final String path, final String tip, final int what) {
            // The row's label becomes the dialog title; only onConfirm goes on to delete.
            BuAlertDailog.builder(mActivity, tip, "清除缓存，将有可能增加流量，确定删除？",
                    new BuAlertDailog.AlertOkAndCancelListener() {
                        @Override
                        public String getConfirmTxt() {
                            return mActivity.getString(R.string.prompt_delete);
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            doDelete(path, what);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                    }).show();
        }

        final void doDelete(final String path, final int what) {
            mActivity.showLoading();
            new Thread(new Runnable() {
                public void run() {
                    // Deletion errors are swallowed, and the reload message below is sent either
                    // way, so the row then shows whatever size remains.
                    try {
                        FileDeleteHolder.deleteFolderFile(path, false);
                    } catch (Exception e) {
                    }
                    // Worked path: a confirmed delete of DIR_PIC sends an empty message 43. The
                    // handler sees arg1 0 and calls reload(43), which dismisses the loading
                    // indicator and measures DIR_PIC again.
                    handler.sendEmptyMessage(what);
                }

            }).start();
        }

    }
}
