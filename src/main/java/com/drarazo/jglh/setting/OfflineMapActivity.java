/*
 * Points the map library's static offline folder at the app's own folder, then lists that folder's
 * top-level entries in a plain list with an empty view. Each entry shows its name, two spaces and
 * its formatted size. The cache screen uses getSdCacheDir to measure and clear the same folder.
 */
package com.drarazo.jglh.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.amap.api.maps.MapsInitializer;
import com.drarazo.jglh.misc.FileHolder;
import com.drarazo.pta.R;
import com.drarazo.pta.misc.FileSizeHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline maps: the city maps the map keeps in its offline folder (getSdCacheDir, which
 * MapsInitializer.sdcardDir names), each with its size.
 */
public class OfflineMapActivity extends FragmentActivity {

	/** The offline map folder, ending with a separator. */
	public static String getSdCacheDir(Context context) {
		// Built like FileHolder's folders: created when missing and returned with a trailing
		// separator.
		File dir = new File(FileHolder.getDirRoot(context), "offlinemap");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// MapsInitializer.sdcardDir is static, so this setting holds for the whole process.
		MapsInitializer.sdcardDir = getSdCacheDir(this);
		List<String> maps = new ArrayList<String>();
		// listFiles is null if the folder cannot be read; the list then stays empty and the empty
		// view shows. Entries keep listFiles order, which is not sorted.
		File[] files = new File(MapsInitializer.sdcardDir).listFiles();
		if (files != null) {
			for (File f : files) {
				maps.add(f.getName() + "  " + FileSizeHolder.formatFileSize(FileSizeHolder.getFileSizes(f)));
			}
		}
		ListView list = (ListView) findViewById(R.id.lv_offline_maps);
		list.setEmptyView(findViewById(R.id.no_mesg_info));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, maps));
	}
}
