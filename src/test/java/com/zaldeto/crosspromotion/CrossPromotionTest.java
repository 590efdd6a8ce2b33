/*
 * Runs the library under Robolectric against a MockWebServer. setUp serves one PNG for any /img/
 * path and canned bodies for the exit, pop and click paths under /cp. It then points the manifest
 * meta-data at the server, calls init with a set-up activity and loads the button images. Tests
 * wait for image files to appear in ImageCache by polling the main looper. They find the overlay
 * among the window manager's root views and check it through view tags, texts and bitmaps.
 * tearDown dismisses any open overlay and stops the server.
 */
package com.zaldeto.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
	private static final String EXIT_TAG = "market://details?id=com.example.exit";
	private static final String POP_TAG = "market://details?id=com.example.pop";

	private final MockWebServer server = new MockWebServer();
	/**
	 * Maps a request path to its reply. Tests replace entries before fetching, and a path neither
	 * here nor under /img/ gets 404.
	 */
	private final Map<String, MockResponse> answers = new HashMap<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Read once. Each /img/ reply gets a clone because writing a Buffer to a response drains
		// it.
		final Buffer png = new Buffer().readFrom(
				getClass().getResourceAsStream("/com/zaldeto/crosspromotion/resimage/ic_popok.png"));
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getRequestUrl().encodedPath();
				MockResponse answer = path.startsWith("/img/") ? new MockResponse().setBody(png.clone()) : answers.get(path);
				return answer != null ? answer : new MockResponse().setResponseCode(404);
			}
		});
		server.start();
		// The exit reply is one JSON object with clickTag and imageUrl. The pop reply is an array
		// of two items with portrait and landscape urls and no imageUrl.
		answers.put("/cp/exit.json", new MockResponse().setBody(
				"{\"clickTag\":\"" + EXIT_TAG + "\",\"imageUrl\":\"" + server.url("/img/exit.png") + "\"}"));
		answers.put("/cp/pop.json", new MockResponse().setBody("["
				+ popItem(POP_TAG, 1) + "," + popItem(POP_TAG + "2", 2) + "]"));
		answers.put("/cp/click", new MockResponse());

		// the host app's part: its manifest meta-data names the server
		Bundle metaData = new Bundle();
		// The base url ends in /cp, so exit.json, pop.json and click requests hit the /cp entries
		// above.
		metaData.putString(ConfigUrls.SERVER_URL_KEY, server.url("/cp").toString());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		CrossPromotion.init(activity);
		CrossPromotion.loadButtonImages();
	}

	@After
	public void tearDown() throws Exception {
		CrossPromotion.dismissIfShowing();
		server.shutdown();
	}

	private String popItem(String clickTag, int n) {
		return "{\"clickTag\":\"" + clickTag + "\",\"backgroundColor\":\"#203040\",\"portraitUrl\":\""
				+ server.url("/img/port" + n + ".png") + "\",\"landscapeUrl\":\"" + server.url("/img/land" + n + ".png") + "\"}";
	}

	/**
	 * True once a file exists under the hashed name of the url's full text, the same lookup
	 * CpActivity makes.
	 */
	private boolean cached(String imgPath) {
		return ImageCache.contains(ImageUtils.getImagePath(server.url(imgPath).toString()));
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper so posted UI
	 * updates run. It then asserts the condition.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * In the default portrait configuration, only the two portrait images are expected.
	 */
	private void fetchPop() throws InterruptedException {
		CrossPromotion.fetchPopData();
		await(() -> cached("/img/port1.png") && cached("/img/port2.png"));
	}

	private void fetchExit() throws InterruptedException {
		CrossPromotion.fetchExitData();
		await(() -> cached("/img/exit.png"));
	}

	/** the library's overlay in the window manager, null when none */
	private static ViewGroup overlay() {
		// Returns the first RelativeLayout root. The activity's decor, a FrameLayout, is skipped.
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (view instanceof RelativeLayout) {
				return (ViewGroup) view;
			}
		}
		return null;
	}

	/**
	 * Lists the view and all its descendants in preorder, root first.
	 */
	private static List<View> all(View view) {
		List<View> views = new ArrayList<>();
		views.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views.addAll(all(((ViewGroup) view).getChildAt(i)));
		}
		return views;
	}

	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (View view : all(root)) {
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Compares with tag.equals, so an Integer tag 1 matches only Integer tags equal to 1, never
	 * the String "1".
	 */
	private static List<View> tagged(View root, Object tag) {
		List<View> views = new ArrayList<>();
		for (View view : all(root)) {
			if (tag.equals(view.getTag())) {
				views.add(view);
			}
		}
		return views;
	}

	private static Bitmap bitmap(View imageView) {
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	/**
	 * Expects the next started activity to be a VIEW intent for exactly this uri. It then skips
	 * recorded requests until the first POST and checks that the POST went to /cp/click with the
	 * form body key= followed by the encoded tag.
	 */
	private void assertOpenedAndReported(String clickTag) throws InterruptedException {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(clickTag), intent.getData());
		// Lets anything the click posted to the main looper run before requests are read.
		shadowOf(Looper.getMainLooper()).idle();
		RecordedRequest request;
		do {
			request = server.takeRequest(5, TimeUnit.SECONDS);
		} while (!"POST".equals(request.getMethod()));
		assertEquals("/cp/click", request.getRequestUrl().encodedPath());
		assertEquals("key=" + Uri.encode(clickTag), request.getBody().readUtf8());
	}

	@Test
	public void exitDialogShowsTheFetchedPromotionAndNoDismissesIt() throws Exception {
		fetchExit();
		// The first recorded request is the exit.json fetch, and its info parameter must include
		// the package name.
		RecordedRequest request = server.takeRequest();
		assertTrue(request.getRequestUrl().queryParameter("info").contains(app.getPackageName()));

		CrossPromotion.showExitDialog();
		ViewGroup overlay = overlay();
		assertTrue(texts(overlay).containsAll(List.of("You May Like", "Do you want to quit now?")));
		// Tag 1000 marks the promotion area. Child 0 is the image tagged with the exit click tag,
		// and child 1 holds the shared yes bitmap.
		ViewGroup cpLayout = overlay.findViewWithTag(1000);
		assertEquals(EXIT_TAG, cpLayout.getChildAt(0).getTag());
		assertTrue(shadowOf(bitmap(cpLayout.getChildAt(0))).getCreatedFromPath()
				.endsWith(ImageUtils.getImagePath(server.url("/img/exit.png").toString())));
		assertSame(CrossPromotion.getYesBitmap(), bitmap(cpLayout.getChildAt(1)));

		// Exactly two views carry tag 1. Clicking the second removes the overlay, after which
		// dismissIfShowing reports false.
		List<View> closeAndNo = tagged(overlay, 1);
		assertEquals(2, closeAndNo.size());
		closeAndNo.get(1).performClick();
		assertNull(overlay());
		assertFalse(CrossPromotion.dismissIfShowing());
	}

	@Test
	public void exitDialogShowsLoadingUntilTheImageIsCached() throws Exception {
		// Shown before any fetch, the area starts with a Loading... TextView, which is replaced in
		// place once the image is cached.
		CrossPromotion.showExitDialog();
		final ViewGroup cpLayout = overlay().findViewWithTag(1000);
		assertEquals("Loading...", ((TextView) cpLayout.getChildAt(0)).getText().toString());

		CrossPromotion.fetchExitData();
		await(() -> cpLayout.getChildAt(0) instanceof ImageView);
		assertEquals(EXIT_TAG, cpLayout.getChildAt(0).getTag());
	}

	@Test
	@Config(qualifiers = "land")
	public void popupShowsTheFirstItemInItsOrientationAndCloses() throws Exception {
		// With land qualifiers, the landscape images are downloaded and the portrait ones are not.
		// The popup shows only the first item, whose tag appears on two views. Tag 10 closes it.
		CrossPromotion.fetchPopData();
		await(() -> cached("/img/land1.png") && cached("/img/land2.png"));
		assertFalse(cached("/img/port1.png"));
		assertTrue(CrossPromotion.hasCachedPopItem());

		CrossPromotion.showCpPopup();
		ViewGroup overlay = overlay();
		assertEquals(2, tagged(overlay, POP_TAG).size());
		assertTrue(tagged(overlay, POP_TAG + "2").isEmpty());
		tagged(overlay, 10).get(0).performClick();
		assertNull(overlay());
	}

	@Test
	public void popItemWithoutAnImageForTheOrientationLeavesTheOthersShown() throws Exception {
		// The first item has only a landscape url, so in portrait it has no image. The second item
		// must still be cached and shown.
		answers.put("/cp/pop.json", new MockResponse().setBody("[{\"clickTag\":\"" + POP_TAG + "\",\"landscapeUrl\":\""
				+ server.url("/img/land1.png") + "\"}," + popItem(POP_TAG + "2", 2) + "]"));
		CrossPromotion.fetchPopData();
		await(() -> cached("/img/port2.png"));
		assertTrue(CrossPromotion.hasCachedPopItem());

		CrossPromotion.showCpPopup();
		assertEquals(2, tagged(overlay(), POP_TAG + "2").size());
	}

	@Test
	public void tapOnAPromotionOpensItsLinkReportsTheClickAndDismisses() throws Exception {
		fetchPop();
		CrossPromotion.showCpPopup();
		tagged(overlay(), POP_TAG).get(0).performClick();

		assertOpenedAndReported(POP_TAG);
		assertNull(overlay());
	}

	@Test
	public void serverErrorsLeaveNothingToShow() throws Exception {
		// Covers an HTTP 500 and a body that is not JSON. After the pop request, no other request
		// may arrive, so no image download starts and the popup adds no overlay.
		for (MockResponse bad : List.of(new MockResponse().setResponseCode(500), new MockResponse().setBody("not json"))) {
			answers.put("/cp/pop.json", bad);
			CrossPromotion.fetchPopData();
			// Consumes the pop.json request, so the zero-wait takeRequest below only sees later
			// requests.
			server.takeRequest();
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(server.takeRequest(0, TimeUnit.SECONDS));
			assertFalse(CrossPromotion.hasCachedPopItem());
			CrossPromotion.showCpPopup();
			assertNull(overlay());
		}
	}

	@Test
	public void cpActivityShowsTheCachedPromotionAndYesOpensIt() throws Exception {
		fetchPop();
		// showCpActivity must start CpActivity with display_play true. The test then builds the
		// page from that same intent.
		CrossPromotion.showCpActivity();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CpActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("display_play", false));

		CpActivity page = Robolectric.buildActivity(CpActivity.class, intent).setup().get();
		// Children follow CpActivity's order: 0 is the image, 1 is close and 2 is yes.
		ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(bitmap(layout.getChildAt(0))).getCreatedFromPath()
				.endsWith(ImageUtils.getImagePath(server.url("/img/port1.png").toString())));
		View yes = layout.getChildAt(2);
		assertSame(CrossPromotion.getYesBitmap(), bitmap(yes));
		yes.performClick();

		assertOpenedAndReported(POP_TAG);
		assertTrue(page.isFinishing());
	}

	@Test
	public void moreGamePageLoadsItsUrlOpensOtherLinksAndHides() throws Exception {
		// Needs no fetched data. The WebView loads getMoreGameUrl, and any other url it is sent to
		// becomes a VIEW intent, with shouldOverrideUrlLoading returning true.
		CrossPromotion.showMoreGame();
		ViewGroup overlay = overlay();
		assertTrue(texts(overlay).contains("MoreGame"));
		WebView webView = null;
		for (View view : all(overlay)) {
			if (view instanceof WebView) {
				webView = (WebView) view;
			}
		}
		assertEquals(ConfigUrls.getMoreGameUrl(), shadowOf(webView).getLastLoadedUrl());

		String other = "market://details?id=com.example.more";
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, other));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(other), intent.getData());

		// hideMoreLayout only hides the WebView's parent. The overlay stays until dismissIfShowing
		// returns true.
		CrossPromotion.hideMoreLayout();
		assertEquals(View.GONE, ((View) webView.getParent()).getVisibility());
		assertTrue(CrossPromotion.dismissIfShowing());
		assertNull(overlay());
	}

	@Test
	public void exitYesCallsTheExitCallback() {
		// The callback throws so the test can see it ran, since the exception escapes
		// performClick. Tag 0 marks the exit dialog's yes button.
		CrossPromotion.setExitCallback(() -> {
			throw new IllegalStateException("exit confirmed");
		});
		CrossPromotion.showExitDialog();
		View yes = tagged(overlay(), 0).get(0);
		assertEquals("exit confirmed", assertThrows(IllegalStateException.class, yes::performClick).getMessage());
	}
}
