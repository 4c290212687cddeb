/*
 * Pages through the ads that the LoadData singleton holds, drawing one entry's title, text, font
 * sizes and three pictures at a time. onCreate wires the arrows and the buy picture to onClick. It
 * then either shows a dialog whose only button finishes the screen, or creates a Cache and draws
 * entry 0. Arrow clicks move a wrapping index and redraw, and the buy click opens the current
 * entry's url with ACTION_VIEW.
 */
package com.mivinia.advertise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinia.advertise.util.Cache;
import com.mivinia.advertise.util.Info;

import java.util.List;

/**
 * Shows the loaded ads one at a time; the arrows step through them and the buy picture opens the
 * ad's url. With no ads loaded it tells that the network is needed.
 */
public class InfoActivity extends Activity implements View.OnClickListener {
	/**
	 * The list object LoadData held at create time; a later loadDataUrl gives LoadData a new list
	 * and leaves this one as it was.
	 */
	private List<Info> infos;
	private Cache cache;
	private int index = 0;
	private TextView header, text;
	private ImageView icon, mainImage, buyImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frameinfo);

		header = (TextView) findViewById(R.id.header);
		text = (TextView) findViewById(R.id.text);
		icon = (ImageView) findViewById(R.id.icon);
		mainImage = (ImageView) findViewById(R.id.main_image);
		buyImage = (ImageView) findViewById(R.id.buy_image);
		buyImage.setOnClickListener(this);
		findViewById(R.id.left_arrow).setOnClickListener(this);
		findViewById(R.id.right_arrow).setOnClickListener(this);

		infos = LoadData.getInstance().getInfos();
		// With no ads, cache stays null and showInfo is never called; setCancelable(false) leaves
		// the button as the only way out.
		if (infos.isEmpty()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.com_mivinia_advertise_network_title)
					.setMessage(R.string.com_mivinia_advertise_network_mes)
					.setCancelable(false)
					.setNegativeButton(R.string.com_mivinia_advertise_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							}).show();
		} else {
			cache = new Cache(this);
			showInfo();
		}
	}

	private void showInfo() {
		Info info = infos.get(index);
		header.setText(info.getTitle());
		header.setTextSize(info.title_font_size);
		text.setText(info.getDesc());
		text.setTextSize(info.desc_font_size);
		icon.setImageBitmap(cache.getBitmap(info.getIconURL()));
		mainImage.setImageBitmap(cache.getBitmap(info.getImageURL()));
		buyImage.setImageBitmap(cache.getBitmap(info.getImageBuyURL()));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.left_arrow) {
			// Adding size first keeps the operand non-negative, because Java's % keeps the
			// dividend's sign: with 2 ads, index 0 gives (0+2-1)%2 = 1.
			index = (index + infos.size() - 1) % infos.size();
			showInfo();
		} else if (v.getId() == R.id.right_arrow) {
			index = (index + 1) % infos.size();
			showInfo();
		} else if (v == buyImage) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(infos.get(index).getUrl())));
		}
	}
}
