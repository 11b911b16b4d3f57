/*
 * Hosts Android WebViews over the Unity view and reports their events to a named Unity object.
 * Init builds one WebView per instance inside a FrameLayout that is static and shared by all
 * instances, and wires load, error, navigation and fullscreen-video callbacks plus a bridge to
 * page scripts. Each public method needs that WebView and does nothing before Init or after
 * Destroy. The FromUnity variants, Init(String) and OnApplicationPause post their work to the
 * activity's UI thread. The load methods set clearHistory_ and mHeaderHost, which the callbacks
 * use to reset back/forward state and to pick which GET requests get the custom headers.
 */
package com.valvirio.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

/**
 * ウェブビュー管理をUnityに提供するクラス.
 */
public class CWebView 
{
	/**
	 * URLs with this scheme are not loaded but sent to Unity as CallOpenURL; being static, it
	 * applies to every instance.
	 */
	private static String				s_customScheme_ = "idealcall";				/**< カスタムスキーマ. */
	/**
	 * URLs on these hosts are likewise passed to Unity instead of loaded, for every instance.
	 */
	private static HashSet<String>		s_broserHosts_ = new HashSet<String>();		/**< ブラウザで開くホスト. */
	/**
	 * Created by the first Init and added to the activity once; later instances add their WebViews
	 * to the same layout, and fullscreen video is shown in it.
	 */
	private static FrameLayout			layout_ = null;								/**< フレームレイアウト. */
	
	private WebView						webView_ = null;							/**< ウェブビュー. */
	private CWebViewPluginInterface		pluginInterface_ = null;					/**< プラグインインターフェイス. */
	private int							backGroundColor_ = Color.WHITE;				/**< バックグランドカラー. */
	/**
	 * Set by each load. While it is true the callbacks report no back/forward, and onPageFinished
	 * then clears the history and resets it, so the loaded page becomes the first entry.
	 */
	private boolean						clearHistory_ = false;						/**< 履歴をリセットするか. */
	/**
	 * Cached from the WebView in each callback; GoBack checks this cached value, not the WebView.
	 */
	private boolean						canGoBack_ = false;							/**< 戻るリンクが出るか. */
	private boolean						canGoForward_ = false;						/**< 進むリンクが出るか. */
	/**
	 * Created in Init, so the header methods ignore calls made before it.
	 */
	private Hashtable<String, String>	mCustomHeaders;
	/**
	 * User agent read from the WebView's default settings in Init and sent on rewritten requests.
	 */
	private String						mWebViewUA;
	/**
	 * Host of the last loaded URL or HTML base URL; only GET requests to exactly this host are
	 * rewritten with custom headers.
	 */
	private String						mHeaderHost;								/**< カスタムヘッダを送るホスト. */
	private ViewTreeObserver.OnGlobalLayoutListener	layoutListener_;				/**< キーボード表示の監視. */
	private int							progress;
	/**
	 * カスタムスキーマ設定.
	 * @param customScheme	カスタムスキーマ.
	 */
	public static void SetCustomScheme( final String customScheme )
	{
		s_customScheme_ = customScheme;
	}
	
	/**
	 * クリア.
	 */
	public static void ClearBroserHosts()
	{
		s_broserHosts_.clear();
	}
	
	/**
	 * 追加.
	 * @param host	ホスト.
	 */
	public static void AddBrowserHosts( final String host )
	{
		s_broserHosts_.add( host );
	}
	
	/**
	 * ウェブビューインスタンス作成.
	 */
	public CWebView()
	{
		webView_ = null;
		canGoBack_ = false;
		canGoForward_ = false;
	}
	
	/**
	 * 初期化済みか.
	 * @return	初期化済みならtrue.
	 */
	public boolean IsInitialized()
	{
		return ( webView_ != null );
	}

	/**
	 * 初期化.
	 * @param activity	アクティビティ.
	 * @param objName	通知先オブジェクト名.
	 */
	public void Init( final Activity activity, final String objName )
	{
		// Repeated calls are ignored once webView_ is set; the WebView is configured fully first
		// and assigned last.
		if( webView_ == null )
		{

			mCustomHeaders = new Hashtable<String, String>();
			//WebView用意
			final WebView tmpWebView = new WebView( activity );
			// Stays hidden until SetVisibility(true).
			tmpWebView.setVisibility( View.GONE );
			tmpWebView.setFocusable( true );
			tmpWebView.setFocusableInTouchMode( true );
			tmpWebView.setWebChromeClient(new WebChromeClient() {
				View videoView;
				@Override public void onProgressChanged(WebView view, int newProgress) {
					progress = newProgress;
				}

				@Override
				public void onShowCustomView(View view, CustomViewCallback callback) {
					super.onShowCustomView(view, callback);
					// The fullscreen view is placed over the WebView in the shared layout with the
					// current background color; when the page leaves fullscreen it is removed and
					// the layout goes transparent.
					if (layout_ != null) {
						videoView = view;
						layout_.setBackgroundColor(backGroundColor_);
						layout_.addView(videoView);
					}
				}

				@Override
				public void onHideCustomView() {
					super.onHideCustomView();
					if (layout_ != null) {
						layout_.removeView(videoView);
						layout_.setBackgroundColor(Color.TRANSPARENT);
						videoView = null;
					}
				}
			});

			// Without an object name there is no bridge, so no events reach Unity and page scripts
			// get no Unity object.
			if( objName != null )
			{
				pluginInterface_ = new CWebViewPluginInterface( this, objName );
			}
			
			tmpWebView.setWebViewClient( new WebViewClient()
			{
				// ロードエラー時
				@Override
				@TargetApi(android.os.Build.VERSION_CODES.M)
				public void onReceivedError( final WebView view, final WebResourceRequest request, final WebResourceError error )
				{
					canGoBack_ = tmpWebView.canGoBack();
					canGoForward_ = tmpWebView.canGoForward();
					
					// Only failures of the main document are reported; errors of resources inside
					// the page are dropped. The message carries the code, description and URL
					// separated by tabs.
					if( pluginInterface_ != null && request.isForMainFrame() )
					{
						pluginInterface_.call( "CallOnError", error.getErrorCode() + "\t" + error.getDescription() + "\t" + request.getUrl() );
					}
				}
				
				@Override
				public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
				{
					if( clearHistory_ )
					{
						canGoBack_ = false;
						canGoForward_ = false;
					}
					else
					{
						canGoBack_ = tmpWebView.canGoBack();
						canGoForward_ = tmpWebView.canGoForward();
					}
				}
				
				// ロード完了時
				@Override
				public void onPageFinished( final WebView view, final String url )
				{
					// Clearing waits until the new page finishes, so the page loaded by LoadURL,
					// PostURL or LoadHTML becomes the first history entry and GoBack cannot leave
					// it.
					if( clearHistory_ )
					{
						tmpWebView.clearHistory();
						clearHistory_ = false;
					}
					
					canGoBack_ = tmpWebView.canGoBack();
					canGoForward_ = tmpWebView.canGoForward();
					
					if( pluginInterface_ != null )
					{
						pluginInterface_.call( "CallOnLoaded", url );
					}
				}
				
				@Override
				public void onLoadResource(final WebView view, final String url)
				{
					if( clearHistory_ )
					{
						canGoBack_ = false;
						canGoForward_ = false;
					}
					else
					{
						canGoBack_ = tmpWebView.canGoBack();
						canGoForward_ = tmpWebView.canGoForward();
					}
				}
				@Override
				public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request)
				{

					WebResourceResponse response = null;

					// カスタムヘッダがあるか、読み込んだホストへのGETかチェック
					if (mCustomHeaders == null || mCustomHeaders.isEmpty() || !"GET".equals(request.getMethod()) || mHeaderHost == null || !mHeaderHost.equals(request.getUrl().getHost())) {
						return super.shouldInterceptRequest(view, request);
					}
					try {
						// GETリクエストを作り直す

						final String url = request.getUrl().toString();
						// The request is rebuilt with HttpURLConnection, copying the WebView's
						// user agent and cookies so the server sees the same session plus the
						// custom headers.
						HttpURLConnection urlCon = (HttpURLConnection) new URL(url).openConnection();

						// User-Agent設定
						urlCon.setRequestProperty("User-Agent", mWebViewUA);

						// Cookie設定
						final String cookie = CookieManager.getInstance().getCookie(url);
						if (cookie != null) {
							urlCon.setRequestProperty("Cookie", cookie);
						}


						// ヘッダ設定
						for (Map.Entry<String, String> entry : mCustomHeaders.entrySet()) {
							urlCon.setRequestProperty(entry.getKey(), entry.getValue());
						}

						// 接続
						urlCon.connect();
						// 受け取ったCookieを保存
						for (int i = 1; urlCon.getHeaderFieldKey(i) != null; i++) {
							if ("Set-Cookie".equalsIgnoreCase(urlCon.getHeaderFieldKey(i))) {
								CookieManager.getInstance().setCookie(url, urlCon.getHeaderField(i));
							}
						}

						// Only the MIME part of the content type is kept, so text/html;
						// charset=UTF-8 becomes text/html. A missing content type throws, and the
						// request falls back to the default loader.
						response = new WebResourceResponse
								(
										urlCon.getContentType().split(";",2)[0],
										urlCon.getContentEncoding(),
										urlCon.getInputStream()
								);

					} catch (Exception e) {
						// 例外が発生したら構わず元の流れに戻す
						return super.shouldInterceptRequest(view, request);
					}

					return response;
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url)
				{
					// Returning true cancels the load in the WebView. The custom scheme or a
					// listed host is sent to Unity as CallOpenURL instead; any other URL is loaded
					// by the WebView itself.
					boolean	ret = false;
					if( clearHistory_ )
					{
						canGoBack_ = false;
						canGoForward_ = false;
					}
					else
					{
						canGoBack_ = tmpWebView.canGoBack();
						canGoForward_ = tmpWebView.canGoForward();
					}
					
					Uri uri = Uri.parse( url );
					if (s_customScheme_.equals( uri.getScheme() ) || s_broserHosts_.contains( uri.getHost( ) ))
					{
						if( pluginInterface_ != null )
						{
							pluginInterface_.call("CallOpenURL", uri.toString());
						}
						ret = true;
					}

					return ret;
				}
				
				@Override
				@TargetApi(android.os.Build.VERSION_CODES.N)
				public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request)
				{
					boolean	ret = false;
					if( clearHistory_ )
					{
						canGoBack_ = false;
						canGoForward_ = false;
					}
					else
					{
						canGoBack_ = tmpWebView.canGoBack();
						canGoForward_ = tmpWebView.canGoForward();
					}
					
					Uri uri = request.getUrl();
					if( s_customScheme_.equals( uri.getScheme() ) || s_broserHosts_.contains( uri.getHost() ) )
					{
						if( pluginInterface_ != null )
						{
							pluginInterface_.call( "CallOpenURL", uri.toString() );
						}
						ret = true;
					}
					
					return ret;
				}
			});
			
			if( pluginInterface_ != null )
			{
				// Page scripts can call Unity.call(method, message) to send a message to the Unity
				// object.
				tmpWebView.addJavascriptInterface( pluginInterface_, "Unity" );
			}
			
			// 基本設定
			WebSettings webSettings = tmpWebView.getSettings();
			mWebViewUA = webSettings.getUserAgentString();

			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDatabaseEnabled( true );
			webSettings.setDomStorageEnabled( true );
			// File pages may not read other files or other origins, on API levels where these
			// settings exist.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			{
				webSettings.setAllowUniversalAccessFromFileURLs( false );
				webSettings.setAllowFileAccessFromFileURLs( false );
			}
			
			//自動再生許可
			webSettings.setMediaPlaybackRequiresUserGesture(false);
			// 自動保存
			webSettings.setDatabaseEnabled( true );
			webSettings.setDomStorageEnabled( true );
			tmpWebView.getContext().getDir( "databases", Context.MODE_PRIVATE );
			tmpWebView.setBackgroundColor( backGroundColor_ );
			// With no cache, plus clearCache on each URL load, every page is fetched fresh.
			webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
			
			// 生成
			if( layout_ == null )
			{
				layout_ = new FrameLayout( activity );
				// The layout is added over the activity's existing content and fills the window.
				activity.addContentView( layout_, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
				layout_.setFocusable( true );
				layout_.setFocusableInTouchMode( true );
			}
			
			layout_.addView( tmpWebView, new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY ) );
			
			// 初期状態はキャッシュクリアで
			tmpWebView.clearCache( true );
			// Each new WebView starts with an empty cache and no cookies. The cookie manager is
			// shared by the process, so this also clears the cookies of other instances.
			CookieManager.getInstance().removeAllCookies( null );
			webView_ = tmpWebView;
		}
	}
	
	/**
	 * 初期化.
	 * @param objName	通知先オブジェクト名.
	 */
	public void Init( final String objName )
	{
		// Runs Init on the UI thread, then watches layout changes of the activity's root view to
		// tell Unity whether the soft keyboard is showing.
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable() 
		{
			@Override
			public void run() 
			{
				Init( activity, objName );
				final View activityRootView = activity.getWindow().getDecorView().getRootView();
				activityRootView.getViewTreeObserver().addOnGlobalLayoutListener( layoutListener_ = new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						Rect	r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame( r );

						Display			display = activity.getWindowManager().getDefaultDisplay();
						int				displayHeight;
						// getSize is missing on old API levels; the NoSuchMethodError fallback
						// reads getHeight instead.
						try {
							Point		point = new Point();
						    display.getSize( point );
							displayHeight = point.y;
						} catch ( java.lang.NoSuchMethodError error ) { 
							// cause NoSuchMethodError
							displayHeight = display.getHeight();
						}
						
						// The keyboard counts as shown when the hidden part of the root view
						// exceeds a third of the display. With a 1920 px display and root, a
						// visible frame of 1000 px gives 920 > 640, so true is sent.
						int				heightDiff = activityRootView.getRootView().getHeight() - ( r.bottom - r.top );
						if ( heightDiff > displayHeight / 3 )
						{
							UnityPlayer.UnitySendMessage( objName, "SetKeyboardVisible", "true" );
						}
						else
						{
							UnityPlayer.UnitySendMessage( objName, "SetKeyboardVisible", "false" );
						}
					}
				});
			}
		});
	}
	
	/**
	 * 破棄.
	 */
	public void Destroy()
	{
		if( webView_ != null )
		{
			// Removes the listener installed by Init(String), then detaches the WebView from the
			// shared layout before destroying it; the layout itself stays for later instances.
			webView_.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener( layoutListener_ );
			layout_.removeView( webView_ );
			webView_.stopLoading();
			webView_.destroy();
			webView_ = null;
		}
	}
	
	/**
	 * URL読み込み.
	 * @param url	URL.
	 */
	public void LoadURL( final String url )
	{
		if( webView_ != null )
		{
			// clearHistory_ is raised before loading, so the callbacks of this navigation report
			// no back/forward until it finishes.
			webView_.clearCache( true );
			clearHistory_ = true;
			// mHeaderHost switches to this URL's host, so custom headers follow the new site.
			mHeaderHost = Uri.parse( url ).getHost();
			webView_.loadUrl( url );
			Log.d("Plugin: LoadURL", url);
		}
	}

	/**
	 * URL読み込み(POST).
	 * @param url		URL.
	 * @param postData	POSTする値.
	 */
	public void PostURL( final String url, byte[] postData )
	{
		if( webView_ != null )
		{
			webView_.clearCache( true );
			clearHistory_ = true;
			mHeaderHost = Uri.parse( url ).getHost();
			webView_.postUrl( url, postData );
			Log.d("Plugin: PostURL", url);
		}
	}

	/**
	 * HTML読み込み.
	 * @param html	HTMLデータ.
	 * @param baseURL	リソース参照のベースURL.
	 */
	public void LoadHTML( final String html, final String baseURL )
	{
		if( webView_ != null )
		{
			clearHistory_ = true;
			// A null base URL leaves no header host, so no requests are rewritten.
			mHeaderHost = ( baseURL != null ) ? Uri.parse( baseURL ).getHost() : null;
			webView_.loadDataWithBaseURL( baseURL, html, "text/html", "UTF8", null );
		}
	}
	
	/**
	 * ウェブビューの位置調整.
	 * @param left		左マージン.
	 * @param top		上マージン.
	 * @param right		右マージン.
	 * @param bottom	下マージン.
	 */
	public void SetMargins( final int left, final int top, final int right, final int bottom )
	{
		if( webView_ != null )
		{
			// Margins are in pixels from the layout edges; the WebView fills what is left.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY );
			params.setMargins( left, top, right, bottom );
			webView_.setLayoutParams( params );
		}
	}
	
	/**
	 * 表示と非表示を切り替え.
	 * @param visibility	非表示にする場合はfalse.
	 */
	public void SetVisibility( boolean visibility )
	{
		if( webView_ != null )
		{
			if( visibility )
			{
				webView_.setVisibility( View.VISIBLE );
				// Focus goes to the layout and then to the WebView, so the page can take key
				// input.
				layout_.requestFocus();
				webView_.requestFocus();
			}
			else
			{
				// 非表示の際は一旦about:blankを挟む
				webView_.loadUrl( "about:blank" );
				// Loading about:blank before hiding replaces the current page, so its media and
				// scripts do not keep running while hidden.
				webView_.setVisibility( View.GONE );
			}
		}
	}
	
	/**
	 * 一時停止と再開.
	 * @param paused	一時停止するならtrue.
	 */
	public void OnApplicationPause( final boolean paused )
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run() 
			{
				if( webView_ != null )
				{
					if( paused )
					{
						// pauseTimers acts on every WebView in the process, not only this one.
						webView_.onPause();
						webView_.pauseTimers();
					}
					else
					{
						webView_.onResume();
						webView_.resumeTimers();
					}
				}
			}
		} );
	}
	
	/**
	 * カスタムヘッダの追加.
	 * @param headerKey		ヘッダ　キー.
	 * @param headerValue	ヘッダ　値.
	 */
	public void AddCustomHeader( final String headerKey, final String headerValue ) 
	{
		if( mCustomHeaders != null )
		{
			// Hashtable rejects a null key or value with a NullPointerException.
			mCustomHeaders.put( headerKey, headerValue );
		}
	}
	/**
	 * カスタムヘッダの値取得.
	 * @param headerKey		ヘッダ　キー.
	 * @return ヘッダ　値.
	 */
	public String GetCustomHeaderValue( final String headerKey )
	{
		if( mCustomHeaders != null && mCustomHeaders.containsKey( headerKey ) )
		{
			return mCustomHeaders.get( headerKey );
		}
		return null;
	}

	/**
	 * カスタムヘッダの削除.
	 * @param headerKey		ヘッダ　キー.
	 */
	public void RemoveCustomHeader( final String headerKey ) 
	{
		if( mCustomHeaders != null && mCustomHeaders.containsKey( headerKey ) )
		{
			mCustomHeaders.remove( headerKey );
		}
	}

	/**
	 * カスタムヘッダの全削除.
	 */
	public void ClearCustomHeader() 
	{
		if( mCustomHeaders != null )
		{
			mCustomHeaders.clear();
		}
	}	
	
	/**
	 * Cookieのクリアを行う.
	 */
	public void ClearCookies()
	{
		// Lollipop and later clear through CookieManager and flush to storage; older versions need
		// the CookieSyncManager sequence.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			CookieManager.getInstance().removeAllCookies( null );
			CookieManager.getInstance().flush();
		}
		else
		{
			Activity activity = UnityPlayer.currentActivity;
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance( activity );
			
			cookieSyncManager.startSync();
	
			CookieManager cookieManager = CookieManager.getInstance();
			
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			
			cookieSyncManager.stopSync();
			cookieSyncManager.sync();
		}
	}
	
	/**
	 * バックグランドカラー変更.
	 * @param color	カラー.
	 */
	public void SetBGColor( int color )
	{
		// Stored so that fullscreen video and a later Init use the same color.
		backGroundColor_ = color;
		if( webView_ != null )
		{
			webView_.setBackgroundColor( color );
		}
		// Logs the ARGB value, for example opaque black as 0xff000000.
		Log.d("Plugin: SetBGColor", String.format("0x%08x", color));
	}
	
	/**
	 * 戻るボタン.
	 */
	public void GoBack()
	{
		if( webView_ != null )
		{
			// Uses the flag cached by the callbacks, which is false while a fresh load is pending.
			if( canGoBack_ )
			{
				webView_.goBack();
			}
		}
	}
	
	/**
	 * 破棄（Unityから）.
	 */
	public void DestroyFromUnity()
	{
		// Like the other FromUnity methods, it defers the work to the UI thread, where the WebView
		// must be used.
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable() 
		{
			@Override
			public void run() 
			{
				Destroy();
			}
		} );
	}
	
	/**
	 * URL読み込み（Unityから）.
	 * @param url	URL.
	 */
	public void LoadURLFromUnity( final String url )
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable() 
		{
			@Override
			public void run() 
			{
				LoadURL( url );
			}
		} );
	}

	/**
	 * URL読み込み（Unityから）.
	 * @param url		URL.
	 * @param postData	POSTする値.
	 */
	public void PostURLFromUnity( final String url, byte[] postData )
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable() 
		{
			@Override
			public void run() 
			{
				PostURL( url, postData );
			}
		} );
	}

	/**
	 * HTML読み込み（Unityから）.
	 * @param html	HTMLデータ.
	 * @param baseURL	リソース参照のベースURL.
	 */
	public void LoadHTMLFromUnity( final String html, final String baseURL )
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable() 
		{
			@Override
			public void run() 
			{
				LoadHTML( html, baseURL );
			}
		} );
	}
	
	/**
	 * ウェブビューの位置調整.
	 * @param left		左マージン.
	 * @param top		上マージン.
	 * @param right		右マージン.
	 * @param bottom	下マージン.
	 */
	public void SetMarginsFromUnity( final int left, final int top, final int right, final int bottom )
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run() 
			{
				SetMargins( left, top, right, bottom );
			}
		} );
	}
	
	/**
	 * 表示と非表示を切り替え.
	 * @param visibility	非表示にする場合はfalse.
	 */
	public void SetVisibilityFromUnity( final boolean visibility )
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run() 
			{
				SetVisibility(visibility);
			}
		} );
	}
	
	/**
	 * バックグランドカラー変更.
	 * @param color	カラー.
	 */
	public void SetBGColorFromUnity( final int color )
	{
		final Activity activity = UnityPlayer.currentActivity;
		
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run() 
			{
				SetBGColor( color );
			}
		} );
	}
	
	/**
	 * 戻るボタン.
	 */
	public void GoBackFromUnity()
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable() 
		{
			@Override
			public void run() 
			{
				GoBack();
			}
		} );
	}
}
