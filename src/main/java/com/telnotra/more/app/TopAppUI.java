/*
 * Shows a full-screen dialog with a web page of other apps and routes taps on that page's links.
 * The page address comes from an application meta-data entry, or a built-in default when the entry
 * is missing or empty. A WebView client checks each navigation in this order. Store links open a
 * store app, falling back to a package download. Links ending in the package suffix are downloaded
 * only when their host matches the page's host. Anything else goes to the system, except short
 * links under one prefix, which stay in the WebView. A chrome client maps page progress onto a
 * thin bar that onCreate lays over the page.
 */
package com.telnotra.more.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solrelix.ads.downloadhelper.DownloadManager;
import com.solrelix.ads.downloadhelper.DownloadManager.DownloadListener;
import com.solrelix.ads.downloadhelper.DownloadManager.DownloadTask;
import com.solrelix.ads.downloadhelper.StorageUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class TopAppUI extends Dialog {
	/**
	 * Used to build a download address from a package id when no store app takes a store link;
	 * downloadFile strips it off again to name the file.
	 */
	private static final String WEB_ADDRESS_PREFIX = "http://www.package-host.example/package?id=";
	private static final String APK_FILE_SUFFIX = ".apk";
	private static final String MARKET_ADDRESS_PREFIX = "https://market.android.com/details?id=";
	/**
	 * Loaded when the meta-data entry is absent or empty.
	 */
	private static final String DEFAULT_MORE_APP_URL = "http://www.apps-host.example/static/moreapps.html";
	/**
	 * URLs starting with this prefix are left for the WebView itself to follow.
	 */
	private static final String HTTP_BIT_LY = "http://bit.ly";
	/**
	 * Meta-data name read from the application's manifest entry by initTopAppUrl.
	 */
	private static final String KEY_TOP_APP_URL = "com.telnotra.more.app.url";
	
	private WebView mWebView;
	/**
	 * Set once in the constructor; its host also decides which package links may be downloaded.
	 */
	private String mUrl = null;
	/**
	 * Created in onCreate, so it is null until the dialog has been created.
	 */
	private ProgressBar mProgressBar;

	public TopAppUI(Context ctx) {
		// The theme gives a full-screen dialog with no title bar.
		super(ctx, android.R.style.Theme_Black_NoTitleBar);
		initTopAppUrl(ctx);
	}

	private void initTopAppUrl(Context ctx) {
		mUrl = readMetaData(ctx,KEY_TOP_APP_URL);
		if(mUrl == null || mUrl.length() == 0 ) {
			mUrl = DEFAULT_MORE_APP_URL;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWebView = createWebView(mUrl);
		setContentView(mWebView);
		
		// Add a horizontal progress bar for supported android api
		try {
			// If the styled constructor throws, the bar is inflated from a layout looked up by
			// name instead.
			mProgressBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleHorizontal);
		} catch (Exception e) {
			Context ctx = getContext();
			int id = getLayoutProgressBar(ctx);
			mProgressBar = (ProgressBar)View.inflate(ctx, id, null);
		}
		// A range of 10000 takes the page's 0 to 100 progress scaled by 100, so 37 percent shows
		// as 3700.
		mProgressBar.setMax(10000);
		// Full width and 8 pixels high; FrameLayout stacks it over the top edge of the WebView.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,8);
		FrameLayout rootView = (FrameLayout)findViewById(android.R.id.content);
		rootView.addView(mProgressBar, params);

	}

	@Override
	public void onBackPressed() {
		// Back first walks the page history and closes the dialog only when there is nothing left
		// to go back to.
		if(mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			dismiss();
		}
	}

	private WebView createWebView(String url) {

		WebView webView = new WebView(getContext());
		
		webView.setVerticalScrollbarOverlay(true);
        
		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        
        webSettings.setLightTouchEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);

		webView.setWebViewClient(new TopAppUI.MyWebViewClient());
		webView.setWebChromeClient(new WebCustomChromeClient(this));
		webView.loadUrl(url);
		return webView;
	}

	/**
	 * Takes a value already scaled to the 0 to 10000 range set in onCreate.
	 */
	private void setWebLoadProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	/**
	 * 设置进度条是否显示
	 * 
	 * @param isVisible
	 */
	public void setWebLoadProgressVisibility(boolean isVisible) {
		// INVISIBLE keeps the bar's 8-pixel slot, so the page does not shift when it hides.
		mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown again on every page start because the chrome client hides it once progress
			// reaches 100.
			setWebLoadProgressVisibility(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		/**
		 * Returning true means the dialog took the URL and the WebView does not load it; false
		 * lets the WebView load it, and a null URL gives false.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean success = true;
			if(url == null) {
				success = false;
				return success;
			}
			
			// The suffix test is case-insensitive, so a link ending in .APK whose host equals
			// mUrl's host is downloaded.
			if (handleMarketUrl(url)) {
				success = true;
			} else if (url.toLowerCase().endsWith(APK_FILE_SUFFIX)) {
				// Packages are taken only from the host of the more-apps page itself.
				String host = Uri.parse(url).getHost();
				// A URL without a host fails the test. equalsIgnoreCase also gives false when mUrl
				// has no host.
				if (host != null && host.equalsIgnoreCase(Uri.parse(mUrl).getHost())) {
					downloadFile(url);
				}
				// True even when the host differs, so the WebView never loads a package link
				// itself.
				success = true;
			} else {
				success = handleUrlWithSystem(url);
			}
			return success;
		}

	}
	
	/**
	 * Builds a file name from the URL, queues the download in external storage, starts the
	 * download service, and installs the file when the listener reports completion.
	 */
	private void downloadFile(String url) {

		File fileDir = StorageUtil.getExternalStorageDirectory();
		String fileName = null;

		// Unlike the caller's check, this suffix test is case-sensitive.
		if (url.endsWith(APK_FILE_SUFFIX)) {
			int pos = url.lastIndexOf("/");
			if (pos != -1) {
				// A URL ending in /files/demo.apk gives the name demo.apk.
				fileName = url.substring(pos + 1);
			}
		} else if (url.startsWith(WEB_ADDRESS_PREFIX)) {
			// Handles addresses from handleMarketUrl's fallback: an id of pkg.name becomes
			// pkg.name.apk.
			fileName = url.substring(WEB_ADDRESS_PREFIX.length()) + APK_FILE_SUFFIX;
		} else {
			fileName = url;
		}

		final DownloadManager manager = DownloadManager.getInstance(getContext());
		final File file = new File(fileDir,fileName);
		manager.appendDownloadLink(url,true,file);
		manager.startDownloadService();
		manager.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadTaskChange(DownloadTask downloadTask) {
				// NOTE : you can manage your download task here.
			}
			
			@Override
			public void onDownloadComplete() {
				// Installs the file captured by this call once the download finishes.
				manager.installApk(file);
			}
			
			@Override
			public void onDownloadBegin() {
				// NOTE : you can perform  some initalize operation here
			}
		});
	}

	/**
	 * Returns true for both store URL forms whether or not an app opened them, and false for
	 * everything else.
	 */
	private boolean handleMarketUrl(String url) {

		boolean isHandled;
		Context ctx = getContext();

		if (url.startsWith(MARKET_ADDRESS_PREFIX)) {
			// Everything after the prefix becomes the id, including any further query text.
			String id = url.substring(MARKET_ADDRESS_PREFIX.length());
			Uri uri = Uri.parse("market://details?id=" + id);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// BROWSABLE limits the match to activities that accept links opened from a browser.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);

			try {
				ctx.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				String webUrl = WEB_ADDRESS_PREFIX + id;
				// The built URL does not end in the package suffix, so downloadFile names the file
				// by its prefix branch.
				downloadFile(webUrl);
			}
			isHandled = true;

		} else if (url.startsWith("market://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// With no store app the link does nothing.
			try {
				ctx.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
			}
			isHandled = true;
		} else {
			isHandled = false;
		}

		return isHandled;
	}
	
	private boolean handleUrlWithSystem(String url) {

		boolean isHandled;
		// False sends short links back to the WebView, which follows them itself.
		if (url.startsWith(HTTP_BIT_LY)) {
			isHandled = false;
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// A scheme that no app handles does nothing.
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException ex) {
			}
			isHandled = true;
		}
		return isHandled;
	}
	
	/**
	 * 显示更多应用Dialog
	 * 
	 * @param ctx
	 */
	public static void showMoreApp(Context ctx) {
		// Dialog.show needs a context that can host a window, such as an Activity.
		TopAppUI dlgMoreApp = new TopAppUI(ctx);
		dlgMoreApp.show();
	}
	
	private int getLayoutProgressBar(Context ctx) {
		// getIdentifier gives 0 when no layout has this name.
		int id = ctx.getResources().getIdentifier("topapp_web_load_progressbar", "layout", ctx.getPackageName());
		return id;
	}

	/**
	 * Returns null when the meta-data is missing, the key is absent or not a string, or the lookup
	 * throws.
	 */
	public static String readMetaData(Context ctx, String key) {
		String value = null;
		try {
			ApplicationInfo info = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				value = metaData.getString(key);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public class WebCustomChromeClient extends WebChromeClient {
		/**
		 * setProgress checks this reference before using the dialog.
		 */
		private final WeakReference<TopAppUI> mTopAppUI;

		public WebCustomChromeClient(TopAppUI MoresAppUI) {
			mTopAppUI = new WeakReference<TopAppUI>(MoresAppUI);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			setProgress(newProgress);
		}

		private void setProgress(int progress) {
			TopAppUI MoresAppUI = mTopAppUI.get();
			if (MoresAppUI != null) {
				// Integer math: progress 37 becomes 10000 * 37 / 100 = 3700.
				MoresAppUI.setWebLoadProgress(10000 * progress / 100);
				if (progress >= 100) {
					MoresAppUI.setWebLoadProgressVisibility(false);
				}
			}
		}
	}

}
