/*
 * onCreate scans CrossPromotion.getPopItems in order and shows the first item that has a non-empty
 * click tag and an image file already in ImageCache. If none qualifies, it finishes at once. The
 * layout stacks a full-screen image, a close button at top-right and, only when the intent's
 * display_play extra is true, a yes button at the bottom. Tapping the image or yes opens the click
 * tag's link, reports the click, then finishes.
 */
package com.zaldeto.crosspromotion;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.zaldeto.crosspromotion.model.CpItem;

import java.util.List;

/**
 * The full-screen ad page: the first pop item with a cached image.
 */
public class CpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CpItem item = null;
		List<CpItem> popItems = CrossPromotion.getPopItems();
		// A null list sits in the loop condition, so it just leaves item null and the activity
		// finishes.
		for (int i = 0; popItems != null && i < popItems.size(); i++) {
			// The file is looked up under the hashed name getImagePath gives for imageUrl.
			if (!TextUtils.isEmpty(popItems.get(i).clickTag)
					&& ImageCache.contains(ImageUtils.getImagePath(popItems.get(i).imageUrl))) {
				item = popItems.get(i);
				break;
			}
		}
		if (item == null) {
			finish();
			return;
		}

		RelativeLayout layout = new RelativeLayout(this);
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse. A value
		// such as #203040 works.
		if (!TextUtils.isEmpty(item.backgroundColor)) {
			layout.setBackgroundColor(Color.parseColor(item.backgroundColor));
		}

		ImageView imgView = new ImageView(this);
		imgView.setScaleType(ScaleType.FIT_XY);
		imgView.setImageBitmap(ImageCache.getBitmap(ImageUtils.getImagePath(item.imageUrl)));
		// CpClickListener reads the click tag back from the view's tag, so each clickable view
		// must carry it.
		imgView.setTag(item.clickTag);
		imgView.setOnClickListener(new CpClickListener());
		layout.addView(imgView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		// Sizes scale with the screen. On a 1080-pixel-wide screen the close button is 50*1080/800
		// = 67 pixels square (integer division), and yes is 450*1080/1080 = 450 wide.
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// close button on top-right
		int buttonWidth = ImageUtils.scaleSize(50, 800, dm.widthPixels);
		ImageView cancelImage = new ImageView(this);
		cancelImage.setImageBitmap(CrossPromotion.getCancelBitmap());
		cancelImage.setScaleType(ScaleType.FIT_XY);
		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(cancelImage, cancelParams);

		// yes button at the bottom
		if (getIntent().getBooleanExtra("display_play", false)) {
			ImageView yesImage = new ImageView(this);
			yesImage.setImageBitmap(CrossPromotion.getYesBitmap());
			yesImage.setTag(item.clickTag);
			yesImage.setOnClickListener(new CpClickListener());
			RelativeLayout.LayoutParams yesParams = new RelativeLayout.LayoutParams(
					ImageUtils.scaleSize(450, 1080, dm.widthPixels),
					ImageUtils.scaleSize(134, 1920, dm.heightPixels));
			yesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			yesParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(yesImage, yesParams);
		}

		setContentView(layout);
	}

	/**
	 * Shared by the image and the yes button. finish runs only after the link is opened and the
	 * click is reported.
	 */
	private class CpClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is never null here, because onCreate only picks items with a non-empty click
			// tag.
			String clickTag = v.getTag().toString();
			CrossPromotion.openLink(clickTag);
			new CrossPromotion.ClickReporter(clickTag).run();
			finish();
		}
	}
}
