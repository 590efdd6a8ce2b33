/*
 * Puts the cp.server system property into the app's manifest meta-data through Robolectric's
 * package manager shadow before the activity is built, because setup runs onCreate at once. Each
 * wait is a poll of sleeps and main-looper idles, capped at about 5 seconds, and the run goes on
 * whether or not the wait succeeded. The overlay is found as a RelativeLayout among the window
 * manager's root views.
 */
package com.zaldeto.crosspromotion.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.crosspromotion.ConfigUrls;
import com.zaldeto.crosspromotion.CrossPromotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the example, since Robolectric is the host here: it gives the app the server
 * setting (-Dcp.server), creates the Activity, waits for the data, presses back and prints what the
 * overlay shows. Not a test: example/run.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString(ConfigUrls.SERVER_URL_KEY, System.getProperty("cp.server"));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Polls at most 100 times, 50 ms apart. Each idle of the main looper lets posted callbacks
		// run.
		for (int i = 0; i < 100 && !CrossPromotion.hasCachedPopItem(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("pop promotions cached: " + CrossPromotion.hasCachedPopItem());

		// Activity handles back on key up after a tracked key down, so both events are needed to
		// reach onBackPressed.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ViewGroup overlay = null;
		// Keeps the last RelativeLayout among the root views. It stays null when no such window
		// was added.
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view instanceof RelativeLayout) {
				overlay = (ViewGroup) view;
			}
		}
		if (overlay == null) {
			System.out.println("no exit dialog");
			return;
		}
		// the promotion area says "Loading..." until the image is cached
		ViewGroup cpLayout = overlay.findViewWithTag(1000);
		// Polls the same way until the first child of the tag-1000 area is an ImageView, then
		// prints whatever is there.
		for (int i = 0; i < 100 && !(cpLayout.getChildAt(0) instanceof ImageView); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("exit dialog:");
		print(overlay, "  ");
	}

	/**
	 * Walks the tree depth-first. It prints every TextView's text and every ImageView with a
	 * String tag, together with that tag. The indent is passed on unchanged, so the output is
	 * flat.
	 */
	private static void print(View view, String indent) {
		if (view instanceof TextView) {
			System.out.println(indent + "text: " + ((TextView) view).getText());
		} else if (view instanceof ImageView && view.getTag() instanceof String) {
			// Identity comparison: only an ImageView holding the very bitmap getYesBitmap returns
			// is labelled as the yes button.
			boolean yes = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() == CrossPromotion.getYesBitmap();
			System.out.println(indent + (yes ? "yes button: " : "promotion image: ") + view.getTag());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
