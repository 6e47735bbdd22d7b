/*
 * Lists the apps that accept plain-text ACTION_SEND intents in a four-column grid and sends a
 * piece of text to the one the user taps. ShareToLocalAppHolder.share starts ShareToLocalApp with
 * the text under the "text" extra. Logic.initUI takes the text from its first parameter, attaches
 * the grid to an AppInfoAdatepter and posts a query for matching activities. When the posted query
 * runs, it filters the results and swaps them into the adapter. A tap reads the adapter's item at
 * that position and sends an explicit ACTION_SEND to that activity, so the grid and the click
 * handler share the adapter's list.
 */
package com.drarazo.pta.other;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarazo.pta.R;
import com.drarazo.pta.app.PtaActivity;
import com.calrelor.pta.lib.app.PtaUI;
import com.calrelor.pta.lib.app.UILogic;
import com.calrelor.pta.lib.misc.StartHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface ShareToLocalAppMaster {

  /**
   * Grid adapter in which each item is one ResolveInfo, drawn as the icon and label loaded through
   * the PackageManager given at construction.
   */
  public class AppInfoAdatepter extends BaseAdapter {
    private Context                context     = null;
    private PackageManager         pkgManager  = null;
    private List<ResolveInfo>      launchables = new ArrayList<ResolveInfo>();
    private ViewHolder             holder      = null;

    @SuppressWarnings("unchecked")
    public AppInfoAdatepter(Context context, PackageManager packageManager, List<ResolveInfo> apps) {
      this.context = ((WeakReference<Context> )new WeakReference(context)).get();
      this.pkgManager = packageManager;
      this.launchables = apps;
    }

    /**
     * Stores the given list as it is, without copying it, then tells the attached grid to redraw;
     * Logic's posted query calls this with the filtered results.
     */
    public void setLaunchables(List<ResolveInfo> apps) {
      this.launchables = apps;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return launchables.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
      return launchables.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The id is just the position, so it no longer refers to the same app once setLaunchables
      // replaces the list.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ResolveInfo appInfo = launchables.get(position);
      // A recycled view already carries its ViewHolder in its tag, so the child views are looked
      // up by id only when a cell is first inflated.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.pta_more_share_app_gd_item, null);
        holder = new ViewHolder();
        holder.app_icon = (ImageView) convertView.findViewById(R.id.bu_icon);
        holder.app_des = (TextView) convertView.findViewById(R.id.app_des);
        convertView.setTag(holder);
      }
      else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Icon and label are loaded on every bind, recycled cells included, so a reused cell never
      // keeps the previous app's image or text.
      holder.app_icon.setImageDrawable(appInfo.loadIcon(pkgManager));
      holder.app_des.setText(appInfo.loadLabel(pkgManager));
      return convertView;
    }

    class ViewHolder {
      ImageView app_icon = null;
      TextView  app_des  = null;
    }

  }

  public class ShareToLocalAppHolder {
    /**
     * Builds an explicit intent for ShareToLocalApp with the title under "title" and the content
     * under "text", then starts it through StartHelper.
     */
    public static void share(PtaActivity mActivity, String title, String content) {
      @SuppressWarnings("unchecked")
      PtaActivity activity = ((WeakReference<PtaActivity>) new WeakReference<PtaActivity>(mActivity)).get();
      final Intent intent = new Intent(activity, ShareToLocalApp.class);
      Bundle bundle = new Bundle();
      bundle.putString("title", title);
      bundle.putString("text", content);
      intent.putExtras(bundle);
      StartHelper.startActivity(activity, intent);
    }
  }

  public class ViewHolder {
    GridView gridView;
  }

  public class Logic extends UILogic<PtaActivity, ViewHolder> implements PtaUI, AdapterView.OnItemClickListener {

    /**
     * Created while Logic is constructed, so posted runnables run on that thread's looper.
     */
    private Handler           handler     = new Handler();
    List<ResolveInfo>         launchables = new ArrayList<ResolveInfo>();
    private String            shareAppContent = "";
    /**
     * Instance initializers run after the UILogic constructor returns, so this reads the mActivity
     * that constructor stored.
     */
    PackageManager            pkgManager  = mActivity.getPackageManager();
    /**
     * The adapter starts with the empty launchables list, so the grid shows nothing until
     * handlePost's runnable supplies results.
     */
    AppInfoAdatepter appAdapter = new AppInfoAdatepter(mActivity, pkgManager, launchables);

    public Logic(PtaActivity moreShareApp, ViewHolder viewHolder) {
      super(moreShareApp, viewHolder);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initUI(Object... params) {
      // Only the first parameter is used, turned into text with toString; with no parameters the
      // shared text stays "".
      if (params != null && params.length > 0) {
        shareAppContent = params[0].toString();
      }
      mViewHolder.gridView = (GridView) mActivity.findViewById(R.id.common_gridView);
      mViewHolder.gridView.setNumColumns(4);
      mViewHolder.gridView.setAdapter(appAdapter);
      mViewHolder.gridView.setOnItemClickListener(this);
      // Runs last so that the adapter and click listener are in place before any results arrive.
      handlePost();
    }

    private void handlePost() {
      // The query is posted rather than run inline, so initUI returns first and the results arrive
      // on a later turn of the same looper.
      handler.post(new Runnable() {
        @Override
        public void run() {
          final Intent main = new Intent(Intent.ACTION_SEND);
          main.setType("text/plain");
          launchables = pkgManager.queryIntentActivities(main, 0);
          List<ResolveInfo> targetInfos = new ArrayList<ResolveInfo>();
          for (Iterator<ResolveInfo> iter = launchables.iterator(); iter.hasNext();) {
            ResolveInfo info = iter.next();
            ActivityInfo activity = info.activityInfo;
            // Uses contains, not equals, so any package whose name includes either substring
            // anywhere is dropped.
            if (!activity.packageName.contains("com.android.bluetooth") && !activity.packageName.contains("com.sec.android.app")) {
              targetInfos.add(info);
            }
          }
          appAdapter.setLaunchables(targetInfos);
        }
      });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The position indexes the adapter's filtered list, which is the same list the grid
      // displays.
      final ResolveInfo launchable = appAdapter.getItem(position);
      final ActivityInfo activity = launchable.activityInfo;
      // Naming the exact component sends the intent straight to the tapped activity instead of
      // letting the system choose a handler.
      final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
      final Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, shareAppContent);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      intent.setComponent(name);
      StartHelper.startActivity(mActivity, intent);
    }
  }

}
