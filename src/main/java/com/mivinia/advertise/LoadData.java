package com.mivinia.advertise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mivinia.advertise.util.Alert;
import com.mivinia.advertise.util.Cache;
import com.mivinia.advertise.util.Info;
import com.mivinia.advertise.util.SAXPars;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * One shared holder of the advertising data: the ads and alerts of the last info.xml loaded, and
 * their pictures in the app's cache.
 */
public class LoadData {
	private static final String TAG = "LoadData";
	private static LoadData instance = null;
	private Context context = null;
	private Cache cache = null;
	private String language = "en";
	private String display = "WVGA";
	private List<Info> infos = new ArrayList<Info>();
	private List<Alert> alerts = new ArrayList<Alert>();

	private LoadData() {
	}

	public static synchronized LoadData getInstance() {
		if (instance == null) {
			instance = new LoadData();
		}
		return instance;
	}

	/**
	 * Reads the language and the screen's name (display_size and display are parallel arrays,
	 * "480x800" is "WVGA"); a size not listed counts as WVGA.
	 */
	public void getDeviceInfo(Context ctx) {
		context = ctx.getApplicationContext();
		cache = new Cache(context);
		language = context.getResources().getConfiguration().locale.getLanguage();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		String size = dm.widthPixels + "x" + dm.heightPixels;
		String[] sizes = context.getResources().getStringArray(R.array.display_size);
		String[] names = context.getResources().getStringArray(R.array.display);
		display = "WVGA";
		for (int i = 0; i < sizes.length; i++) {
			if (sizes[i].equals(size)) {
				display = names[i];
			}
		}
	}

	/**
	 * Gets the file through the cache and keeps its ads and alerts; without a file both are empty.
	 */
	public void loadDataUrl(String url) {
		final List<Info> newInfos = new ArrayList<Info>();
		final List<Alert> newAlerts = new ArrayList<Alert>();
		try {
			File f = cache.getXML(url);
			if (f != null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// SAXPars matches element names by their local name.
				factory.setNamespaceAware(true);
				factory.newSAXParser().parse(f, new SAXPars(language, display) {
					public void addAppInfo(Info info) {
						newInfos.add(info);
					}

					public void addAlert(Alert alert) {
						newAlerts.add(alert);
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, "loadDataUrl() " + e);
		}
		infos = newInfos;
		alerts = newAlerts;
	}

	public void loadingPic() {
		for (Info info : infos) {
			cache.setFile(info.getImageURL());
			cache.setFile(info.getIconURL());
			cache.setFile(info.getImageBuyURL());
		}
	}

	public List<Info> getInfos() {
		return infos;
	}

	/**
	 * Shows the first loaded alert; its button opens the alert's url.
	 */
	public void showDialog(final Activity act) {
		if (alerts.isEmpty() || act == null) {
			return;
		}
		final Alert alert = alerts.get(0);
		new AlertDialog.Builder(act)
				.setTitle(alert.getTitle())
				.setMessage(alert.getMsg())
				.setPositiveButton(alert.getButton(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alert.getUrl())));
					}
				})
				.setNegativeButton(act.getString(R.string.com_mivinia_advertise_cancel), null)
				.show();
	}
}
