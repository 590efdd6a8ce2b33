/*
 * Shows cross-promotion content over the host Activity: an exit-confirmation dialog with one
 * promoted image, a pop-up for one promoted item, a web page of more games, and a separate
 * CpActivity. init stores the Context, which the overlay methods and dismissExit later cast to an
 * Activity, and loadButtonImages must run before any dialog reads the button bitmaps.
 * fetchExitData and fetchPopData download JSON and images on OkHttp worker threads into static
 * fields and ImageCache, and the show methods read those fields on the calling thread. Each
 * overlay is a full-screen RelativeLayout added straight to the Activity's WindowManager and held
 * in overlayView until dismissExit removes it. Clicks on promoted items open the link, report the
 * click and dismiss.
 */
package com.zaldeto.crosspromotion;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldeto.crosspromotion.model.CpItem;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * All state is static, so the class serves one Context at a time; calling init again replaces the
 * Context for every later call.
 */
public class CrossPromotion {

	/**
	 * Set by init and null until then; showExitDialog, showMoreGame, showPopWindow and dismissExit
	 * cast it to Activity, so it has to be one for them to work.
	 */
	private static Context context = null;

	/**
	 * The overlay currently attached to the window manager, or null. Each show method overwrites
	 * it and dismissExit detaches only the view it references; redrawCpImage reads its tag 999 to
	 * recognise the exit dialog.
	 */
	private static RelativeLayout overlayView;

	/**
	 * Exit-dialog artwork filled by loadButtonImages: each image comes from the bundled resimage
	 * folder, else ImageUtils.loadBitmap, else a raw resource.
	 */
	private static Bitmap closeIcon,topBackground,bottomBackground,yesIcon,noIcon;

	private static LinearLayout moreLayout;

	/**
	 * Alpha 0x77 over black, giving a translucent dim behind each of the three overlays.
	 */
	private static int overlayColor = Color.parseColor("#77000000");

	/**
	 * Pop items from fetchPopData, written on an OkHttp callback thread; each item's imageUrl is
	 * overwritten there with the portrait or landscape URL matching the orientation at fetch time.
	 */
	private static List<CpItem> popItems;

	/**
	 * Exit-dialog item from fetchExitData; while it is null showExitDialog leaves its Loading text
	 * in place.
	 */
	private static CpItem cpItem;

	/**
	 * Keyed by Yes and Cancel only, since the loading loop skips More. Null until loadButtonImages
	 * runs, so getYesBitmap, getCancelBitmap and both dialogs need that call first.
	 */
	private static HashMap<ButtonType, Bitmap> buttonBitmaps;

	/**
	 * Created during class initialisation with the no-argument constructor, so it is bound to the
	 * Looper of the thread that first touches the class; redraws, click reports and dismissals
	 * posted here run on that thread.
	 */
	private static Handler handler = new Handler();

	/**
	 * Stores ctx for all later calls, then hands the DeviceInfo description to ConfigUrls before
	 * ConfigUrls.init runs, keeping that order.
	 */
	public static void init(Context ctx) {
		context = ctx;
		ConfigUrls.setDeviceInfo( new DeviceInfo(ctx).getInfo().toString());

		ImageCache.init(ctx);
		ConfigUrls.init(ctx);
	}

    /**
     * Lets the host run its own work when the user confirms leaving; ExitButtonListener calls it
     * just before System.exit(0).
     */
    public interface ExitCallback {
        void onExitConfirmed();
    }
    /**
     * Entry point for the callbacks in fetchExitData; redrawCpImage itself decides whether an exit
     * dialog is showing and posts the view change to handler.
     */
    static void refreshCpImage() {
        redrawCpImage();
    }

    /**
     * Optional; while null the exit button ends the process with no host notification.
     */
    private static ExitCallback exitCallback;

    public static void setExitCallback(ExitCallback callback) {
        exitCallback = callback;
    }
	// trust manager backed by the system certificate store
	static final X509TrustManager trustManager = systemTrustManager();
	/**
	 * Built in the static block below from COMPATIBLE_TLS, narrowed to TLS 1.0 to 1.2 and four
	 * ECDHE suites with AES-GCM.
	 */
	static final ConnectionSpec tlsSpec;
	private final static OkHttpClient httpClient;
	static {
		// Runs after trustManager is assigned because static initialisers execute in textual
		// order; placing this block above that field would hand null to the socket factory.
		ConnectionSpec.Builder tlsSpecBuilder = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS);
		tlsSpecBuilder.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0);
		tlsSpecBuilder.cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
				CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
				CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
				CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384);
		tlsSpec = tlsSpecBuilder.build();

		OkHttpClient.Builder httpBuilder = new  OkHttpClient.Builder();
		// OkHttp tries the specs in list order: the narrowed spec first, then MODERN_TLS and
		// COMPATIBLE_TLS as fallbacks, while CLEARTEXT lets plain http URLs through.
		httpBuilder.connectionSpecs(Arrays.asList(tlsSpec, ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
		// OkHttp needs the matching trust manager whenever a custom socket factory is supplied;
		// the factory here is built from the same system trust manager.
		httpBuilder.sslSocketFactory(new TrustManagerSocketFactory(trustManager), trustManager);
		// One shared client for data, image and click requests, so all of them share its
		// connection pool and dispatcher.
		httpClient = httpBuilder.build();
	}

	/**
	 * TrustManagerFactory.init with a null KeyStore loads the platform default CA store, and the
	 * first X509TrustManager it yields is returned. Any failure throws IllegalStateException while
	 * the class initialises, which surfaces as ExceptionInInitializerError and leaves the class
	 * unusable.
	 */
	private static X509TrustManager systemTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
		throw new IllegalStateException("No system X509TrustManager");
	}

	/**
	 * load button bitmaps
	 * 
	 */
	public static void loadButtonImages() {
		// Rebuilt on each call, replacing bitmaps from any earlier call; context must already be
		// set by init because the fallbacks use it.
		buttonBitmaps = new HashMap<ButtonType, Bitmap>();

		Map<ButtonType, String> buttonImages = new HashMap<ButtonType, String>();
		buttonImages.put(ButtonType.Yes, "ic_popok.png");
		buttonImages.put(ButtonType.Cancel, "ic_popcanel.png");

		// Three-step lookup per button: classpath resource under resimage, then
		// ImageUtils.loadBitmap with the same path minus its leading slash, then the raw resource
		// from ResourceIds. A null bitmap from one step moves on to the next; More is skipped
		// because buttonImages has no file name for it.
		for (ButtonType type : ButtonType.values()) {
			if (type == ButtonType.More) {
				continue;
			}

			String path = "/com/zaldeto/crosspromotion/resimage/"
					+ buttonImages.get(type);
			Bitmap bmp = ImageUtils.decodeStream(CrossPromotion.class
					.getResourceAsStream(path));
			if (bmp == null) {
				bmp = ImageUtils.loadBitmap(context, path.substring(1));
			}

			if (bmp == null) {
				// Only Yes and Cancel reach this point, so the else branch always loads the Cancel
				// artwork.
				if (type == ButtonType.Yes) {
					bmp = ImageUtils.decodeStream(context.getResources().openRawResource(
							ResourceIds.ic_popok));
				} else {
					bmp = ImageUtils.decodeStream(context.getResources().openRawResource(
							ResourceIds.ic_popcanel));
				}
			}

			buttonBitmaps.put(type, bmp);
		}
		// The five exit-dialog images use loadLocalBitmap for the first two steps and fall back to
		// their raw resources when it returns null.
		closeIcon = loadLocalBitmap("ic_newexit_close.png");
		if(closeIcon==null){
			closeIcon = ImageUtils.decodeStream(context.getResources().openRawResource(ResourceIds.ic_newexit_close));
		}
		topBackground = loadLocalBitmap("ic_newexit_topbg.png");
		if(topBackground==null){
			topBackground = ImageUtils.decodeStream(context.getResources().openRawResource(ResourceIds.ic_newexit_topbg));
		}
		bottomBackground = loadLocalBitmap("ic_newexit_bottombg.png");
		if(bottomBackground==null){
			bottomBackground = ImageUtils.decodeStream(context.getResources().openRawResource(ResourceIds.ic_newexit_bottombg));
		}
		yesIcon = loadLocalBitmap("ic_newexit_yes.png");
		if(yesIcon==null){
			yesIcon = ImageUtils.decodeStream(context.getResources().openRawResource(ResourceIds.ic_newexit_yes));
		}
		noIcon = loadLocalBitmap("ic_newexit_no.png");
		if(noIcon==null){
			noIcon = ImageUtils.decodeStream(context.getResources().openRawResource(ResourceIds.ic_newexit_no));
		}
	}

	/**
	 * hide the more page
	 * 
	 */
	public static void hideMoreLayout() {
		// moreLayout is set by showMoreGame, so before that this does nothing; it hides only the
		// page content and leaves the overlay window attached.
		if (moreLayout != null) {
			moreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Check if has cached pop window cps
	 * 
	 */
	public static boolean hasCachedPopItem() {
		// Returns true at the first item that has a non-empty clickTag and whose image is already
		// in ImageCache, since the click handlers read that tag. Example: items [empty tag,
		// cached], [tag x, not cached], [tag y, cached] return true at the third; null or empty
		// popItems return false.
		if (popItems != null) {
			for (int i = 0; i < popItems.size(); i++) {
				if (TextUtils.isEmpty(popItems.get(i).clickTag)) {
					continue;
				}

				String imgPath = ImageUtils.getImagePath(popItems
						.get(i).imageUrl);
				if (ImageCache.contains(imgPath)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Load Exit CP data
	 */
	public static void fetchExitData() {
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(ConfigUrls.getExitDataUrl());
		CacheControl.Builder cacheBuilder = new CacheControl.Builder();
		// noCache makes OkHttp revalidate with the server rather than serve an unvalidated cached
		// copy of the exit data.
		cacheBuilder.noCache();
		requestBuilder.cacheControl(cacheBuilder.build());
		final Request request = requestBuilder.build();

		// Both callbacks run on an OkHttp worker thread, not the UI thread; views change only
		// through refreshCpImage, which posts the work to handler.
		CrossPromotion.httpClient.newCall(request)
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						CpLog.error("ZYCrossPromotion",
								"Fetch Exit cp Data onFailure." + e.getMessage());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (response.isSuccessful()) {
							// string() reads the whole body and closes it, so the body is consumed
							// here once.
							String result = response.body().string();
							CpLog.info("ZYCrossPromotion", "Fetch Exit CP data secc.");
							CpLog.info("ZYCrossPromotion", "Data:" + result);

							try {
								// A parse error leaves the previous cpItem in place and stops;
								// JSON that parses to null leaves cpItem null and stops at the
								// check below.
								cpItem = new Gson().fromJson(
										result, new TypeToken<CpItem>() {
										}.getType());
							} catch (Exception ex) {
								CpLog.logException("ZYCrossPromotion", "Gson DataExit error.", ex);
								return;
							}

							if (cpItem == null) {
								return;
							}

							// Without an image URL there is nothing to draw, so an open dialog
							// keeps its Loading text.
							final String imgUrl = cpItem.imageUrl;
							if ( imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
								final String imgPath = ImageUtils.getImagePath(imgUrl);

								// When the image is already cached an open exit dialog is redrawn
								// at once; otherwise the image is fetched and the redraw waits for
								// it.
								if (ImageCache.contains(imgPath)) {
									refreshCpImage();
									CpLog.info("ZYCrossPromotion", "Cache in");
								} else {
									Request.Builder imageRequestBuilder = new Request.Builder();
									imageRequestBuilder.url(imgUrl);
									CacheControl.Builder imageCacheBuilder = new CacheControl.Builder();
									// maxStale of 365 days lets OkHttp's HTTP cache answer with a
									// copy up to a year past expiry instead of going to the
									// network.
									imageCacheBuilder.maxStale(365, TimeUnit.DAYS);
									imageRequestBuilder.cacheControl(imageCacheBuilder.build());

									CrossPromotion.httpClient
											.newCall(imageRequestBuilder.build())
											.enqueue(new Callback() {

												@Override
												public void onFailure(Call call, IOException e) {
													CpLog.error("ZYCrossPromotion","Load CPImage error." + e.getMessage());
													}

												@Override
												public void onResponse(Call call, Response response) throws IOException {
													if (response.isSuccessful()) {
														CpLog.info("ZYCrossPromotion","Cache =="+response.cacheResponse());
														InputStream inputStream = response.body().byteStream();
														// The image is saved under imgPath before the
														// redraw, which reads it back from ImageCache by the
														// same path.
														ImageCache.save(imgPath, inputStream);
														CpLog.info("ZYCrossPromotion", "Load Image Secc");
														refreshCpImage();
													} else {
														CpLog.error("ZYCrossPromotion","Load Image["
																+ call.request().url()+ "] fails");
														// This branch closes the response itself because its
														// body is never read.
														response.close();
													}
												}
											});
								}
							}
						} else {
							CpLog.error("ZYCrossPromotion",
									"Fetch Exit CP Data fails.Unexpected code " + response);
						}
					}
				});
	}

	/**
	 * Load pop window data
	 */
	public static void fetchPopData() {
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(ConfigUrls.getPopDataUrl());
		CacheControl.Builder cacheBuilder = new CacheControl.Builder();
		cacheBuilder.noCache();
		requestBuilder.cacheControl(cacheBuilder.build());
		final Request request = requestBuilder.build();
		CrossPromotion.httpClient.newCall(request)
				.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						CpLog.error("ZYCrossPromotion","Fetch PopWindow data fails. " + e.getMessage());
					}
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (response.isSuccessful()) {
							CpLog.info("ZYCrossPromotion", "Fetch PopWindow data secc.");
							String result = response.body().string();
							CpLog.info("ZYCrossPromotion", "Data:" + result);
							try {
								// parseJson returns a fixed-size list over the parsed array; a
								// parse error leaves the previous popItems in place.
								popItems = parseJson(result, CpItem[].class);
							} catch (Exception ex) {
								CpLog.logException("ZYCrossPromotion", "Gson PopWindow error.", ex);
								return;
							}
							Vector<String> imgs = new Vector<String>();
							// Orientation is read at fetch time, so rotating later does not switch
							// URLs until the next fetch. Each item's imageUrl is set even when the
							// chosen URL is null or empty, and only non-empty URLs are queued for
							// download.
							for (int i = 0; i < popItems.size(); i++) {
								String url = null;
								if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
									url = popItems.get(i).landscapeUrl;
								}else{
									url = popItems.get(i).portraitUrl;
								}
								popItems.get(i).imageUrl = url;
								if ( url == null || TextUtils.isEmpty(url)) {
									continue;
								}
								imgs.add(url);
							}
								// Downloads run independently and nothing is redrawn afterwards; a
								// pop window becomes available only once hasCachedPopItem finds a
								// saved image.
								downloadPopImages(imgs);
							} 
						else {
							CpLog.error("ZYCrossPromotion",
									"etch PopWindow Data fails.Unexpected code "
											+ response);
						}
					}
		});
	}

	/**
	 * Acts only when the current overlay carries tag 999, which only showExitDialog sets, and
	 * cpItem exists; the pop window and more-game overlays have no tag and are skipped.
	 */
	private static void redrawCpImage() {
        if (overlayView == null || overlayView.getTag() == null || cpItem == null) {
            return ;
        }
        // The tag is the Integer 999, compared as a number after toString and parseInt.
        if (Integer.parseInt(overlayView.getTag().toString()) != 999) {
            return;
        }

        // Finds the content column tagged 9991000 and, inside it, the promo area tagged 1000, the
        // same tags showExitDialog assigns.
        final View innerView = overlayView.findViewWithTag(9991000).findViewWithTag(1000);
        if (innerView != null) {
            try {
				// Posted to handler because callers run on OkHttp threads and views must be
				// changed on the thread that owns them. The Loading text is replaced by the image
				// only; unlike showExitDialog no Yes button is placed over it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						RelativeLayout paddingLayout = (RelativeLayout) innerView;
						paddingLayout.removeAllViews();

						String imgPath = ImageUtils
								.getImagePath(cpItem.imageUrl);

						ImageView image = new ImageView(context);
						Bitmap bmp = ImageCache.getBitmap(imgPath);
						image.setImageBitmap(bmp);
						image.setScaleType(ScaleType.FIT_XY);
						image.setTag(cpItem.clickTag);
						image.setOnClickListener(new CpClickListener());
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
								android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
						paddingLayout.addView(image, params);
					}

				});
            } catch (Exception ex) {
                CpLog.logException("ZYCrossPromotion", "redrawing cp image", ex);
            }
        }
    }

    /**
     * Returns true when an overlay was attached and has now been removed, so a caller can tell
     * whether anything was dismissed; otherwise returns false and changes nothing.
     */
    public static boolean dismissIfShowing() {
        if (overlayView != null) {
            dismissExit();
            return true;
        }

        return false;
    }

	

	/**
	 * show the exit dialog
	 */

	@SuppressLint("NewApi")
	public static void showExitDialog() {
		// context must be the Activity that hosts the window. Tag 999 marks this overlay so
		// redrawCpImage can later fill in the promoted image.
		final Activity act = (Activity) context;
		overlayView = new RelativeLayout(context);
		overlayView.setTag(999);
		overlayView.setBackgroundColor(overlayColor);
		overlayView.setFocusable(true);
		overlayView.requestFocus();

		// get resolution.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Swapping in landscape gives portrait-style dimensions in both orientations: a 1920x1080
		// landscape screen yields width 1080 and height 1920, the same as the portrait screen.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = dm.heightPixels;
			height = dm.widthPixels;
		}

		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setTag(9991000);
		contentLayout.setBackgroundColor(0xff00ff00);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Widths scale against 1080 and heights against 1920 from the swapped values. The column's
		// 750 splits into top bar 80, promo area 520 and bottom bar 150, so the children fill it
		// exactly in design units.
		int w = ImageUtils.scaleSize(1080, 1080, width);
		int h = ImageUtils.scaleSize(750, 1920, height);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				w, h);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		overlayView.addView(contentLayout, layoutParams);

		/**
		 * top bar
		 */
		RelativeLayout topBarLayout = new RelativeLayout(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			topBarLayout
					.setBackground(new BitmapDrawable(context.getResources(), topBackground));
		} else {
			topBarLayout
					.setBackgroundDrawable(new BitmapDrawable(context
							.getResources(), topBackground));
		}
		h = ImageUtils.scaleSize(80, 1920, height);
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(w, h);
		contentLayout.addView(topBarLayout, topParams);

		// top title
		TextView topTextView = new TextView(context);
		topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ImageUtils.scaleSize(42, 1920, height));
		topTextView.setText("You May Like");
		topTextView.setTextColor(0xFF000000);
		topTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBarLayout.addView(topTextView, titleTextParams);

		// close button
		ImageView closeButton = new ImageView(context);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setScaleType(ScaleType.FIT_XY);
		closeButton.setImageBitmap(closeIcon);
		ExitButtonListener closeListener = new ExitButtonListener();
		closeButton.setOnClickListener(closeListener);
		// Tag 1 routes this button to dismissExit in ExitButtonListener.
		closeButton.setTag(1);

		h = ImageUtils.scaleSize(75, 1920, height);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				h, h);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		topBarLayout.addView(closeButton, closeParams);

		/**
		 * center content
		 */
		RelativeLayout cpLayout = new RelativeLayout(context);
		// Tag 1000 is how redrawCpImage finds this area later; it starts with a Loading text that
		// the image replaces.
		cpLayout.setTag(1000);
		cpLayout.setBackgroundColor(Color.WHITE);
		
		h = ImageUtils.scaleSize(520, 1920, height);
		LinearLayout.LayoutParams cpParams = new LinearLayout.LayoutParams(w, h);
		contentLayout.addView(cpLayout, cpParams);

		TextView loadingText = new TextView(context);
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ImageUtils.scaleSize(80, 1920, height));
		loadingText.setText("Loading...");
		loadingText.setTypeface(Typeface.DEFAULT_BOLD);
		loadingText.setTextColor(Color.BLACK);
		
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		cpLayout.addView(loadingText, loadingParams);
		
		/**
		 * bottom layout
		 */
		LinearLayout bottomBarLayout = new LinearLayout(context);
		bottomBarLayout.setOrientation(LinearLayout.VERTICAL);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bottomBarLayout
					.setBackground(new BitmapDrawable(context.getResources(), bottomBackground));
		} else {
			bottomBarLayout
					.setBackgroundDrawable(new BitmapDrawable(context
							.getResources(), bottomBackground));
		}
		
		h = ImageUtils.scaleSize(150, 1920, height);
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(w, h);
		
		contentLayout.addView(bottomBarLayout, bottomParams);
		
		RelativeLayout introLayout = new RelativeLayout(context);
		// The 150-unit bottom bar holds a 70-unit prompt row and an 80-unit button row.
		h = ImageUtils.scaleSize(70, 1920, height);
		LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
		bottomBarLayout.addView(introLayout, introParams);
		
		TextView intro = new TextView(context); 
		intro.setTextSize(TypedValue.COMPLEX_UNIT_PX,ImageUtils.scaleSize(48, 1920, height));
		intro.setText("Do you want to quit now?");
		intro.setTextColor(Color.BLACK);
		intro.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		RelativeLayout.LayoutParams introTextParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		introTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		introLayout.addView(intro, introTextParams);

		LinearLayout buttonLayout = new LinearLayout(context);
		h = ImageUtils.scaleSize(80, 1920, height);
		LinearLayout.LayoutParams buttonbarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
		bottomBarLayout.addView(buttonLayout, buttonbarParams);
		
		// Two equal-weight cells: i 0 gets yesIcon and tag 0, which exits the app, and i 1 gets
		// noIcon and tag 1, which closes the dialog, matching the ExitButtonListener cases.
		for (int i = 0; i < 2; i++) {
			LinearLayout container = new LinearLayout(context);
			container.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			containerParams.weight = 1.0f;
			containerParams.gravity = Gravity.CENTER;

			// the button image
			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
					ImageUtils.scaleSize(193, 1080, width),  ImageUtils.scaleSize(70, 1920, height));
			btnParams.gravity = Gravity.CENTER;

			ImageView btnImage = new ImageView(context);
			btnImage.setBackgroundColor(Color.TRANSPARENT);
			btnImage.setScaleType(ScaleType.FIT_XY);
			
			if(i==0){
				btnImage.setImageBitmap(yesIcon);
			}else{
				btnImage.setImageBitmap(noIcon);
			}
			ExitButtonListener ebl = new ExitButtonListener();
			btnImage.setOnClickListener(ebl);
			btnImage.setTag(i);

			container.addView(btnImage, btnParams);
			buttonLayout.addView(container, containerParams);
		}
		// cp content.
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// When the exit item's image is already cached it is shown now; otherwise the Loading text
		// stays until fetchExitData finishes and calls refreshCpImage.
		if (cpItem != null) {
			String imgPath = ImageUtils.getImagePath(
					cpItem.imageUrl);

			if (ImageCache.contains(imgPath)) {
				cpLayout.removeAllViews();

				ImageView image = new ImageView(context);
				Bitmap bmp = ImageCache.getBitmap(imgPath);
				image.setImageBitmap(bmp);
				image.setScaleType(ScaleType.FIT_XY);
				image.setTag(cpItem.clickTag);
				image.setOnClickListener(new CpClickListener());
				cpLayout.addView(image, containerParams);

				 /**
				  *
				  * yes button 
				  */
				 int btnWidth =ImageUtils.scaleSize(360, 1080, width);
				 int btnHeight =ImageUtils.scaleSize(107, 1920, height);
				 ButtonType btnType = ButtonType.Yes;
				 ImageView yesButton = new ImageView(context);
				 yesButton.setImageBitmap(buttonBitmaps.get(btnType));
				 RelativeLayout.LayoutParams yesbtnParams = new RelativeLayout.LayoutParams(btnWidth,btnHeight);
				 yesbtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				 yesbtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				 yesButton.setTag(cpItem.clickTag);
				 yesButton.setOnClickListener(new CpClickListener());
				 cpLayout.addView(yesButton,yesbtnParams);
			}
		}

		// Scales the column from 0 to full size on both axes over 300 ms.
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(contentLayout, "scaleX", 0, 1),
				ObjectAnimator.ofFloat(contentLayout, "scaleY", 0, 1));
		animatorSet.setDuration(300).start();

		// present the dialog view
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				5,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);

		// The overlay is added to the Activity's WindowManager rather than its view tree, so
		// dismissExit removes it through the same manager. FLAG_NOT_FOCUSABLE keeps key events,
		// Back included, going to the Activity underneath.
		act.getWindowManager().addView(overlayView, params);
	}
	/**
	 * the close listener
	 * 
	 * 
	 */
	private static class ExitButtonListener implements View.OnClickListener {

		/**
		 * Tags are set as Integers and read back through toString and parseInt. Case 0 runs
		 * exitCallback and then ends the process with System.exit(0), so nothing after it runs;
		 * unlisted tags do nothing.
		 */
		@Override
		public void onClick(View v) {
            int clickId = Integer.parseInt(v.getTag().toString());
            switch (clickId) {
                case 0:
                    // exit
                    if (exitCallback != null) {
                        exitCallback.onExitConfirmed();
                    }
                    System.exit(0);
                    break;
                case 1:
                    dismissExit();
                    break;
                case 2:
                    dismissExit();
                    // Dismisses first because showMoreGame overwrites overlayView; otherwise the
                    // dialog would stay attached with nothing left referencing it.
                    showMoreGame();
                    break;
                case 10:
                    dismissExit();
                    break;
                default:
                    break;
            }
        }
	}

	private static class CpClickListener implements View.OnClickListener {

		/**
		 * The view's tag holds the item's clickTag, used both as the link to open and as the key
		 * sent to the click URL. The report and the dismissal are posted to handler, so they run
		 * after this click returns and in that order.
		 */
		public void onClick(View v) {
			if (v.getId() == 22332) {
				hideMoreLayout();
			}

			String clickTag = v.getTag().toString();
			CrossPromotion.openLink(clickTag);
			CrossPromotion.handler.post(new ClickReporter(clickTag));
			CrossPromotion.handler.post(new Runnable() {
				@Override
				public void run() {
					CrossPromotion.dismissExit();
				}
			});
		}
	}

	/**
	 * Dismiss the CP dialog
	 * 
	 */
	public static void dismissExit() {
		// Does nothing when no overlay is attached, so repeated calls are harmless.
		// removeViewImmediate detaches the view at once, and clearing overlayView afterwards lets
		// the next show method start from nothing; context must be the Activity that added the
		// view.
		CpLog.info("ZYCrossPromotion", " hideExitCP ");
		if (overlayView != null) {
			Activity act = (Activity) context;
			overlayView.removeAllViews();
			overlayView.destroyDrawingCache();
			overlayView.setVisibility(View.GONE);
			act.getWindowManager().removeViewImmediate(overlayView);
			overlayView = null;
		}
	}

	/**
	 * Display the More game
	 * 
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public static void showMoreGame() {
		// Builds a full-screen white page with a gradient title bar and a WebView showing
		// ConfigUrls.getMoreGameUrl(). moreLayout keeps the content column so hideMoreLayout can
		// hide it, and overlayView is overwritten by the new page.
		CpLog.info("ZYCrossPromotion", " showMorePage ");
		Context ctx = context;
		Activity act = (Activity) ctx;
		overlayView = new RelativeLayout(ctx);
		overlayView.setBackgroundColor(overlayColor);

		overlayView.setFocusable(true);
		overlayView.requestFocus();

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		LinearLayout contentLayout = new LinearLayout(ctx);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		moreLayout = contentLayout;

		// more content
		overlayView.addView(contentLayout, contentParams);

		RelativeLayout topLayout = new RelativeLayout(ctx);
		int[] colors = new int[] { Color.parseColor("#4dc4ff"),
				Color.parseColor("#177daf") };
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				colors);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ImageUtils.dpToPx(ctx,
						50F));
		layoutParams.gravity = Gravity.CENTER;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			topLayout.setBackground(gd);
		} else {
			topLayout.setBackgroundDrawable(gd);
		}
		topLayout.setGravity(Gravity.CENTER);
		contentLayout.addView(topLayout, layoutParams);

		// more text
		TextView moreTextView = new TextView(ctx);
		moreTextView.setText("MoreGame");
		moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		moreTextView.setTextColor(Color.parseColor("#003b58"));
		moreTextView.setGravity(Gravity.CENTER);
		moreTextView.setShadowLayer(1F, ImageUtils.dpToPx(ctx, 1F),
				ImageUtils.dpToPx(ctx, 1F), 0x68ffffff);

		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topLayout.addView(moreTextView, titleTextParams);

		// web view, display the url
		WebView webView = new WebView(ctx);

		contentLayout.addView(webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.setDrawingCacheEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);

		// use software render.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Method method = webView.getClass().getMethod("setLayerType",
						int.class, Paint.class);
				method.invoke(webView, 1, null);
			} catch (Throwable t) {
			}
		}

		webView.getSettings().setJavaScriptEnabled(true); // allow javascript
		webView.getSettings().setAppCacheEnabled(false); // disable web cache

		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new WebViewClient() {

			// Page start and finish defer to the default behaviour; load errors are logged with
			// URL, code and description.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String paramString,
					Bitmap paramBitmap) {
				super.onPageStarted(view, paramString, paramBitmap);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				CpLog.info("ZYCrossPromotion", failingUrl + ",errorCode="
						+ errorCode + ",description=" + description);
			}

			// Returns true for every URL, so the WebView never navigates by itself: the more-game
			// URL, compared ignoring case, is loaded in place and anything else opens externally
			// through openLink.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equalsIgnoreCase(ConfigUrls.getMoreGameUrl())) {
					view.loadUrl(url);
				} else {
					openLink(url);
				}

				return true;
			}

		});

		webView.loadUrl(ConfigUrls.getMoreGameUrl());

		// Same window setup as the dialogs but without FLAG_FULLSCREEN or outside-touch watching.
		WindowManager.LayoutParams wrapContentParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				5,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		act.getWindowManager().addView(overlayView, wrapContentParams);
	}

	/**
	 * Show pop window
	 */
	public static void showCpPopup() {
		// The guard repeats the same test the loop uses, and the loop shows the first item with a
		// tag and a cached image, so list order decides what appears. dismissExit clears any
		// current overlay before the pop window takes overlayView.
		if (hasCachedPopItem()) {
			dismissExit();
			for (int i = 0; i < popItems.size(); i++) {
				CpItem item = popItems.get(i);
				if (TextUtils.isEmpty(item.clickTag)) {
					continue;
				}

				String imgPath = ImageUtils.getImagePath(
						popItems.get(i).imageUrl);
				if (ImageCache.contains(imgPath)) {
					showPopWindow(item);
					break;
				}
			}
		}
	}

	/**
	 * Same first two steps as loadButtonImages; returns null when neither finds the file, leaving
	 * the raw-resource fallback to the caller.
	 */
	private static Bitmap loadLocalBitmap(String imgName) {
		String path = "/com/zaldeto/crosspromotion/resimage/" + imgName;
		Bitmap bmp = ImageUtils.decodeStream(CrossPromotion.class.getResourceAsStream(path));
		if(bmp==null){
			bmp = ImageUtils.loadBitmap(context, path.substring(1));
		}
		return bmp;
	}
 
	/**
	 * Unlike the exit dialog, the box is 75% of the raw, unswapped screen: a 1080x1920 portrait
	 * screen gives 810x1440. Button sizes, by contrast, scale from the swapped width and height.
	 */
	private static void showPopWindow(CpItem item) {
		final Activity act = (Activity) context;
		overlayView = new RelativeLayout(context);
		overlayView.setBackgroundColor(overlayColor);
		overlayView.setFocusable(true);
		overlayView.requestFocus();

		// get resolution
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = dm.heightPixels;
			height = dm.widthPixels;
		}

		int cpWidth = (int) (dm.widthPixels * 0.75);
		int cpHeight = (int) (dm.heightPixels * 0.75);

		RelativeLayout cpLayout = new RelativeLayout(context);
		// An empty backgroundColor leaves the box transparent; otherwise Color.parseColor reads it
		// and throws IllegalArgumentException on a string it cannot parse.
		if (!TextUtils.isEmpty(item.backgroundColor)) {
			cpLayout.setBackgroundColor(Color.parseColor(item.backgroundColor));
		}
		RelativeLayout.LayoutParams cpParams = new RelativeLayout.LayoutParams(
				cpWidth, cpHeight);
		cpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		overlayView.addView(cpLayout, cpParams);

		// padding space
		int imgPadding = ImageUtils.dpToPx(context, 2F);

		ImageView imgView = new ImageView(context);
		imgView.setScaleType(ScaleType.FIT_XY);
		Bitmap bmp = ImageCache
				.getBitmap(ImageUtils.getImagePath(item.imageUrl));
		imgView.setImageBitmap(bmp);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		imgParams.bottomMargin = imgPadding;
		imgParams.leftMargin = imgPadding;
		imgParams.rightMargin = imgPadding;
		imgParams.topMargin = imgPadding;
		cpLayout.addView(imgView, imgParams);

		imgView.setTag(item.clickTag);
		imgView.setOnClickListener(new CpClickListener());

		// Index 0 is the Cancel artwork used for the close button, index 1 the Yes artwork for the
		// bottom button.
		ButtonType[] buttons = new ButtonType[] { ButtonType.Cancel,
				ButtonType.Yes };

		// The square close button scales its side against an 800 reference width.
		int buttonWidth = ImageUtils.scaleSize(50, 800, width);
		int buttonMargin = ImageUtils.scaleSize(10, 800, width);

		// close button on top-right
		ImageView btnImage = new ImageView(context);
		btnImage.setImageBitmap(buttonBitmaps.get(buttons[0]));
		btnImage.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				buttonWidth, buttonWidth);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnImage.setOnClickListener(new ExitButtonListener());
		// Tag 10 sends ExitButtonListener to dismissExit.
		btnImage.setTag(10);
		cpLayout.addView(btnImage, btnParams);

		// yes button at the bottom
		int btnWidth =ImageUtils.scaleSize(450, 1080, width);
		int btnHeight =ImageUtils.scaleSize(134, 1920, height);
		int bp = ImageUtils.scaleSize(10, 800, width);
		ButtonType buttonType = buttons[1];

		ImageView yesImage = new ImageView(context);
		yesImage.setImageBitmap(buttonBitmaps.get(buttonType));
		RelativeLayout.LayoutParams yesbtnParams = new RelativeLayout.LayoutParams(btnWidth,btnHeight);
		yesbtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		yesbtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The image and this button both carry the item's clickTag, so either one opens the link
		// through CpClickListener.
		yesImage.setTag(item.clickTag);
		yesImage.setOnClickListener(new CpClickListener());
		cpLayout.addView(yesImage, yesbtnParams);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(cpLayout, "scaleX", 0, 1),
				ObjectAnimator.ofFloat(cpLayout, "scaleY", 0, 1));
		animatorSet.setDuration(300).start();

		// present the pop window view
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				5,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
						PixelFormat.TRANSLUCENT);

		act.getWindowManager().addView(overlayView, params);
	}

	/**
	 * Same as startCpActivity(true).
	 */
	public static void showCpActivity() {
		startCpActivity(true);
	}

	/**
	 * Display ads
	 */
	public static void startCpActivity(boolean isCloseml) {
		// Keeps only items with a clickTag and a cached image, the same test hasCachedPopItem
		// uses; with no items or none passing, nothing starts. isCloseml travels to CpActivity as
		// the boolean extra display_play.
		if (popItems == null || popItems.size() == 0) {
			return;
		}
		Vector<CpItem> popItemArr = new Vector<CpItem>();
		for (int i = 0; i < popItems.size(); i++) {
			CpItem item = popItems.get(i);
			if (TextUtils.isEmpty(item.clickTag)) {
				continue;
			}

			String imgPath = ImageUtils.getImagePath(popItems.get(i).imageUrl);
			if (ImageCache.contains(imgPath)) {
				popItemArr.add(item);
			}
		}

		if (popItemArr.size() <= 0) {
			return;
		} else {
			// onCpActivityClosed has an empty body, so this call changes nothing before the
			// activity starts.
			onCpActivityClosed(true);
		}

		Intent intent = new Intent(context, CpActivity.class);
		intent.putExtra("display_play", isCloseml);

		context.startActivity(intent);
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	public static void onCpActivityClosed(boolean isCloseml) {
	}

	/**
	 * Reads buttonBitmaps, so loadButtonImages must have run first.
	 */
	public static Bitmap getYesBitmap() {
		return buttonBitmaps.get(ButtonType.Yes);
	}

	public static Bitmap getCancelBitmap() {
		return buttonBitmaps.get(ButtonType.Cancel);
	}

	/**
	 * More has no image file and is skipped when bitmaps are loaded.
	 */
	private enum ButtonType {
		Yes, Cancel, More
	}

	/**
	 * Returns the shared list itself, fixed-size when set by parseJson, whose items carry the
	 * orientation-specific imageUrl chosen at fetch time.
	 */
	public static List<CpItem> getPopItems() {
		return popItems;
	}

	/**
	 * Used by CpClickListener and the more-game WebView; it forwards to openUrl.
	 */
	static void openLink(String url) {
		CrossPromotion.openUrl(url);
	}

	/**
	 * Goto the default Browser
	 */
	private static void openUrl(String url) {
		// ACTION_VIEW lets the system choose an app for the URL, and FLAG_ACTIVITY_NEW_TASK allows
		// starting it from a non-Activity context. When no app handles the URL, or the string is
		// null, the exception is logged and swallowed.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception ex) {
			CpLog.logException("ZYCrossPromotion", "Open Ad error. ", ex);
		}
	}

	/**
	 * Gson fills a T array from the JSON, and Arrays.asList wraps it without copying, so the list
	 * is fixed-size (add and remove throw UnsupportedOperationException) while set writes through
	 * to the array. Malformed JSON throws to the caller.
	 */
	public static <T> List<T> parseJson(String json, Class<T[]> clazz) {
		Gson gson = new Gson();
		T[] array = gson.fromJson(json, clazz);
		return Arrays.asList(array);
	}

	/**
	 * Each uncached URL gets its own asynchronous request, so downloads run in parallel and finish
	 * in any order; imgPath is a fresh final per iteration, so each callback saves under its own
	 * key. Cached URLs are skipped without any request.
	 */
	private static void downloadPopImages(Vector<String> imgs) {
		for (int i = 0; i < imgs.size(); i++) {
			String imgUrl = imgs.elementAt(i);
			final String imgPath = ImageUtils
					.getImagePath(imgUrl);
			if (ImageCache.contains(imgPath)) {
				CpLog.info("ZYCrossPromotion", "Local Image [" + imgUrl + "]");
				continue;
			}

			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(imgUrl);
			CacheControl.Builder cacheBuilder = new CacheControl.Builder();
			// A stale HTTP-cache copy up to 365 days past expiry is accepted instead of a network
			// fetch.
			cacheBuilder.maxStale(365, TimeUnit.DAYS);
			requestBuilder.cacheControl(cacheBuilder.build());
			Request request = requestBuilder.build();
			CrossPromotion.httpClient.newCall(request).enqueue(
					new Callback() {

						@Override
						public void onFailure(Call call,
								IOException e) {
							CpLog.error("ZYCrossPromotion",
									"Load PopWindow Image Fails. "
											+ e.getMessage());
						}

						@Override
						public void onResponse(Call call,
								Response response)
								throws IOException {
							if (response.isSuccessful()) {
								InputStream inputStream = response.body().byteStream();
								ImageCache.save(imgPath,
										inputStream);
								CpLog.info("ZYCrossPromotion", "Load Image["
										+ call.request().url() + "] Secc");
							} else {
								CpLog.error("ZYCrossPromotion", "Load Image["
										+ call.request().url() + "] fails");
								// Only this branch closes the response, since its body is never
								// read.
								response.close();
							}
						}
					});
		}
	}

	/**
	 * Posted to handler by CpClickListener; run only enqueues the request, so the posting thread
	 * is never held up by network I/O.
	 */
	public static class ClickReporter implements Runnable {
		private String clickTag;

		public ClickReporter(String clickTag) {
			this.clickTag = clickTag;
		}

		public void run() {
			FormBody.Builder formBuilder = new FormBody.Builder();
			// The clickTag is sent as a form field named key in a POST to
			// ConfigUrls.getClickUrl().
			formBuilder.add("key", this.clickTag);

			FormBody formBody = formBuilder.build();
			Request.Builder builder = new Request.Builder();
			builder.url( ConfigUrls.getClickUrl());
			builder.post(formBody);
			Request request = builder.build();

			CrossPromotion.httpClient.newCall(request)
					.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							CpLog.error("ZYCrossPromotion", "Post Click Data." + e.getMessage());
						}

						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// Both outcomes are only logged, and a failed report is not sent
							// again.
							if (response.isSuccessful()) {
								CpLog.info("ZYCrossPromotion",
										"send click secc.result===>"
												+ response.body().string());
							} else {
								CpLog.info("ZYCrossPromotion",
										"send click fails.Unexpected code ===>"
												+ response);
							}
						}
					});
		}
	}
}
