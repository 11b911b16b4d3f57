/*
 * Robolectric tests of CWebView driven as the game would. setUp resets the static overlay, scheme
 * and browser host list, starts the activity, calls Init("WebView") and drains the looper, so
 * every test starts from the same overlay. The overlay is found as the content view's second child
 * and the web view as its first child. Messages to the game are read back from the log under tag
 * "Unity", which the UnityPlayer stub writes as "object.method: message". Tests cover showing and
 * placing the view, loading and errors, URL routing, the page script bridge, custom headers
 * through a local HTTP server, going back, pause, cookies, keyboard and full-screen video.
 */
package com.valvirio.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * ゲームから操作したときのウェブビューのテスト.
 */
@RunWith( RobolectricTestRunner.class )
public class CWebViewTest
{
	private CUnityPlayerActivity	activity_;
	private CWebView				plugin_;
	
	@Before
	public void setUp() throws Exception
	{
		// 新しいプロセスと同じ状態に戻す
		Field layout = CWebView.class.getDeclaredField( "layout_" );
		// layout_ is static, so it outlives each test's activity; setting it to null restores the
		// state a new process starts with.
		layout.setAccessible( true );
		layout.set( null, null );
		// Scheme and browser hosts are static too, so each test starts with the idealcall scheme
		// and no hosts.
		CWebView.SetCustomScheme( "idealcall" );
		CWebView.ClearBroserHosts();
		
		activity_ = Robolectric.setupActivity( CUnityPlayerActivity.class );
		plugin_ = new CWebView();
		plugin_.Init( "WebView" );
		// Runs any work Init posted to the main looper before tests look up the overlay.
		idle();
	}
	
	private static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}
	
	private FrameLayout layout()
	{
		// Index 1 because the Unity player sits at index 0 of the content view.
		return ( FrameLayout )( ( ViewGroup )activity_.findViewById( android.R.id.content ) ).getChildAt( 1 );
	}
	
	private WebView web()
	{
		return ( WebView )layout().getChildAt( 0 );
	}
	
	private WebViewClient client()
	{
		return shadowOf( web() ).getWebViewClient();
	}
	
	/** Unity が受け取ったメッセージ. */
	private static List<String> unity()
	{
		List<String> messages = new ArrayList<String>();
		// SetKeyboardVisible messages are filtered out so tests compare only the messages they
		// provoke; the keyboard test reads the log directly.
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "Unity" ) )
		{
			if( !item.msg.contains( "SetKeyboardVisible" ) )
			{
				messages.add( item.msg );
			}
		}
		return messages;
	}
	
	/** ブラウザエンジンが渡すリクエスト. */
	private static WebResourceRequest request( final String url, final boolean mainFrame )
	{
		// Defaults to GET, the only method eligible for header interception in
		// customHeadersRemakeRequestWithUserAgent.
		return request( url, mainFrame, "GET" );
	}
	
	private static WebResourceRequest request( final String url, final boolean mainFrame, final String method )
	{
		return new WebResourceRequest()
		{
			@Override public Uri getUrl() { return Uri.parse( url ); }
			@Override public boolean isForMainFrame() { return mainFrame; }
			@Override public boolean isRedirect() { return false; }
			@Override public boolean hasGesture() { return true; }
			@Override public String getMethod() { return method; }
			@Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}
	
	/** ページのスクリプトから Unity.call を呼ぶ (エンジンと同じく @JavascriptInterface のメソッドだけ). */
	private void pageCalls( WebView view, String method, String message ) throws Exception
	{
		// getMethod only finds public methods, and the annotation check mirrors the engine's rule
		// that page scripts reach only @JavascriptInterface methods.
		Object unity = shadowOf( view ).getJavascriptInterface( "Unity" );
		Method call = unity.getClass().getMethod( "call", String.class, String.class );
		assertTrue( call.isAnnotationPresent( JavascriptInterface.class ) );
		call.invoke( unity, method, message );
		idle();
	}
	
	@Test
	public void overlayIsHiddenThenShownPlacedAndColoured()
	{
		assertTrue( plugin_.IsInitialized() );
		// Starts hidden, with an overlay that fills its parent's height.
		assertEquals( View.GONE, web().getVisibility() );
		assertEquals( ViewGroup.LayoutParams.MATCH_PARENT, layout().getLayoutParams().height );
		
		plugin_.SetVisibilityFromUnity( true );
		plugin_.SetMarginsFromUnity( 10, 20, 30, 40 );
		plugin_.SetBGColorFromUnity( Color.BLACK );
		idle();
		assertEquals( View.VISIBLE, web().getVisibility() );
		FrameLayout.LayoutParams params = ( FrameLayout.LayoutParams )web().getLayoutParams();
		// Margins arrive in left, top, right, bottom order.
		assertArrayEquals( new int[] { 10, 20, 30, 40 }, new int[] { params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin } );
		assertEquals( Color.BLACK, shadowOf( web() ).getBackgroundColor() );
		
		plugin_.SetVisibilityFromUnity( false );
		idle();
		assertEquals( View.GONE, web().getVisibility() );
		// Hiding also navigates to about:blank.
		assertEquals( "about:blank", shadowOf( web() ).getLastLoadedUrl() );
	}
	
	@Test
	public void loadsClearHistoryAndReportLoadedOrMainFrameError()
	{
		ShadowWebView shadow = shadowOf( web() );
		// Makes the shadow fire page started and finished callbacks for each load, standing in for
		// the engine so CallOnLoaded gets sent.
		shadow.performSuccessfulPageLoadClientCallbacks();
		
		Runnable[] loads =
		{
			() -> plugin_.LoadURLFromUnity( "https://example.com/a" ),
			() -> plugin_.LoadHTMLFromUnity( "<p>hi</p>", "https://example.com/base" ),
			() ->
			{
				plugin_.PostURLFromUnity( "https://example.com/post", "a=1".getBytes() );
				// postUrl はシャドウが何もしないのでエンジンの役で完了を通知する
				client().onPageFinished( web(), "https://example.com/post" );
			},
		};
		for( Runnable load : loads )
		{
			// Two fake history entries before each load; canGoBack being false afterwards proves
			// each of the three load kinds clears history.
			shadow.pushEntryToHistory( "https://example.com/old" );
			shadow.pushEntryToHistory( "https://example.com/older" );
			load.run();
			idle();
			assertFalse( web().canGoBack() );
		}
		
		WebResourceError error = new WebResourceError()
		{
			@Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			@Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
		};
		// A failed sub-resource (mainFrame false) is not reported; only the main frame failure
		// yields CallOnError.
		client().onReceivedError( web(), request( "https://example.com/img.png", false ), error );
		client().onReceivedError( web(), request( "https://bad.example/", true ), error );
		idle();
		// The HTML load reports its base URL; the error line is code, description and URL joined
		// by tabs, with ERROR_HOST_LOOKUP giving -2.
		assertEquals( Arrays.asList(
			"WebView.CallOnLoaded: https://example.com/a",
			"WebView.CallOnLoaded: https://example.com/base",
			"WebView.CallOnLoaded: https://example.com/post",
			"WebView.CallOnError: -2\tnet::ERR_NAME_NOT_RESOLVED\thttps://bad.example/" ), unity() );
	}
	
	@Test
	public void customSchemeAndBrowserHostsGoToUnityOthersLoad()
	{
		CWebView.SetCustomScheme( "game" );
		CWebView.AddBrowserHosts( "store.example.com" );
		// True means the web view does not load the URL; the custom scheme and listed hosts go to
		// the game as CallOpenURL.
		assertTrue( client().shouldOverrideUrlLoading( web(), request( "game://gift?id=3", true ) ) );
		assertTrue( client().shouldOverrideUrlLoading( web(), request( "https://store.example.com/item", true ) ) );
		assertFalse( client().shouldOverrideUrlLoading( web(), request( "https://example.com/page", true ) ) );
		
		CWebView.ClearBroserHosts();
		// Once the hosts are cleared the store URL loads normally and sends nothing, so only two
		// messages are expected.
		assertFalse( client().shouldOverrideUrlLoading( web(), request( "https://store.example.com/item", true ) ) );
		idle();
		assertEquals( Arrays.asList(
			"WebView.CallOpenURL: game://gift?id=3",
			"WebView.CallOpenURL: https://store.example.com/item" ), unity() );
		
		// 通知先の無いウェブビューでも落ちずに読み込まない
		new CWebView().Init( null );
		idle();
		// An Init with no game object adds a second web view to the same static overlay, picked as
		// its last child; it still blocks the custom scheme URL while having nobody to tell.
		WebView silent = ( WebView )layout().getChildAt( layout().getChildCount() - 1 );
		assertTrue( shadowOf( silent ).getWebViewClient().shouldOverrideUrlLoading( silent, request( "game://gift?id=4", true ) ) );
	}
	
	@Test
	public void pageCallsReachUnityUntilDestroyed() throws Exception
	{
		WebView view = web();
		// The message reaches the game unchanged, tab included.
		pageCalls( view, "OnReward", "gold\t100" );
		assertEquals( Collections.singletonList( "WebView.OnReward: gold\t100" ), unity() );
		
		plugin_.DestroyFromUnity();
		idle();
		assertFalse( plugin_.IsInitialized() );
		// Destroy both destroys the web view and removes it, leaving the overlay empty.
		assertTrue( shadowOf( view ).wasDestroyCalled() );
		assertEquals( 0, layout().getChildCount() );
		pageCalls( view, "OnReward", "late" );
		// A page call arriving after destroy sends nothing, so the count stays 1.
		assertEquals( 1, unity().size() );
	}
	
	@Test
	public void customHeadersRemakeRequestWithUserAgent() throws Exception
	{
		final List<Headers> received = new ArrayList<Headers>();
		// Port 0 picks a free port on the loopback address.
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", exchange ->
		{
			// Each hit's headers are kept so the test can count requests and inspect what the
			// plugin sent.
			received.add( exchange.getRequestHeaders() );
			byte[] body = "<p>ok</p>".getBytes( "UTF-8" );
			exchange.getResponseHeaders().add( "Content-Type", "text/html; charset=utf-8" );
			// Set-Cookie lets the test check that response cookies reach CookieManager.
			exchange.getResponseHeaders().add( "Set-Cookie", "seen=1" );
			exchange.sendResponseHeaders( 200, body.length );
			exchange.getResponseBody().write( body );
			exchange.close();
		} );
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
			// Loading first sets the page whose host gets custom headers; later, localhost on the
			// same port counts as a different host.
			plugin_.LoadURLFromUnity( url );
			idle();
			// Set after loading, this cookie must still be forwarded as the Cookie header of the
			// remade request.
			CookieManager.getInstance().setCookie( url, "session=1" );
			plugin_.AddCustomHeader( "X-Game-Id", "42" );
			plugin_.AddCustomHeader( "X-Token", "secret" );
			// A removed header is neither returned nor sent.
			plugin_.RemoveCustomHeader( "X-Token" );
			assertEquals( "42", plugin_.GetCustomHeaderValue( "X-Game-Id" ) );
			assertNull( plugin_.GetCustomHeaderValue( "X-Token" ) );
			
			// With headers set, a main-frame GET to the loaded host is fetched by the plugin and
			// handed back as a response whose mime type drops the charset parameter.
			WebResourceResponse response = client().shouldInterceptRequest( web(), request( url, true ) );
			assertEquals( "text/html", response.getMimeType() );
			assertEquals( "<p>ok</p>", read( response.getData() ) );
			assertEquals( 1, received.size() );
			// The remade request carries the web view's own user agent, not the HTTP library's.
			assertEquals( web().getSettings().getUserAgentString(), received.get( 0 ).getFirst( "User-Agent" ) );
			assertEquals( "42", received.get( 0 ).getFirst( "X-Game-Id" ) );
			assertFalse( received.get( 0 ).containsKey( "X-Token" ) );
			assertEquals( "session=1", received.get( 0 ).getFirst( "Cookie" ) );
			assertTrue( CookieManager.getInstance().getCookie( url ).contains( "seen=1" ) );
			
			// 外のホストと POST はウェブビュー自身に任せる
			assertNull( client().shouldInterceptRequest( web(), request( "http://localhost:" + server.getAddress().getPort() + "/ad.js", false ) ) );
			// POST is left to the web view: null response and no new request, so received stays at
			// 1.
			assertNull( client().shouldInterceptRequest( web(), request( url, true, "POST" ) ) );
			assertEquals( 1, received.size() );
			
			plugin_.ClearCustomHeader();
			// With no custom headers, interception is off even for the same URL.
			assertNull( client().shouldInterceptRequest( web(), request( url, true ) ) );
			assertEquals( 1, received.size() );
		}
		finally
		{
			server.stop( 0 );
		}
	}
	
	private static String read( InputStream in ) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1 at end of stream.
		for( int b; ( b = in.read() ) != -1; )
		{
			out.write( b );
		}
		return out.toString( "UTF-8" );
	}
	
	@Test
	public void goBackOnlyWhenHistoryAllows()
	{
		ShadowWebView shadow = shadowOf( web() );
		shadow.performSuccessfulPageLoadClientCallbacks();
		plugin_.LoadURLFromUnity( "https://example.com/a" );
		idle();
		plugin_.GoBackFromUnity();
		idle();
		// Only one page loaded, so there is no history and GoBack must not call goBack.
		assertEquals( 0, shadow.getGoBackInvocations() );
		
		// リンクを辿った後 (エンジンの役)
		shadow.pushEntryToHistory( "https://example.com/a" );
		shadow.pushEntryToHistory( "https://example.com/b" );
		// Engine callbacks for the followed link are replayed before asking to go back, which then
		// calls goBack exactly once.
		client().onPageStarted( web(), "https://example.com/b", null );
		client().onPageFinished( web(), "https://example.com/b" );
		plugin_.GoBackFromUnity();
		idle();
		assertEquals( 1, shadow.getGoBackInvocations() );
	}
	
	@Test
	public void pauseAndResume()
	{
		// true pauses the web view and must not resume it; false then resumes it.
		plugin_.OnApplicationPause( true );
		idle();
		assertTrue( shadowOf( web() ).wasOnPauseCalled() );
		assertFalse( shadowOf( web() ).wasOnResumeCalled() );
		plugin_.OnApplicationPause( false );
		idle();
		assertTrue( shadowOf( web() ).wasOnResumeCalled() );
	}
	
	@Test
	public void clearCookiesRemovesAll()
	{
		CookieManager.getInstance().setCookie( "https://example.com", "session=1" );
		assertTrue( CookieManager.getInstance().hasCookies() );
		// Clears every cookie, not only those for the site set above.
		plugin_.ClearCookies();
		assertFalse( CookieManager.getInstance().hasCookies() );
	}
	
	@Test
	public void keyboardVisibilityFollowsVisibleFrame()
	{
		View decor = activity_.getWindow().getDecorView();
		int height = decor.getHeight();
		// Cleared so index 0 and 1 are exactly the two keyboard messages.
		ShadowLog.clear();
		
		// キーボード分だけ表示領域より高くなったルート
		decor.layout( 0, 0, decor.getWidth(), height * 2 );
		// A root laid out at twice the visible height reports the keyboard shown; laying it back
		// out at the original height reports it hidden.
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		decor.layout( 0, 0, decor.getWidth(), height );
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals( "WebView.SetKeyboardVisible: true", ShadowLog.getLogsForTag( "Unity" ).get( 0 ).msg );
		assertEquals( "WebView.SetKeyboardVisible: false", ShadowLog.getLogsForTag( "Unity" ).get( 1 ).msg );
	}
	
	@Test
	public void fullScreenVideoShownOnBackgroundAndRemoved()
	{
		plugin_.SetBGColorFromUnity( Color.BLUE );
		idle();
		WebChromeClient chrome = shadowOf( web() ).getWebChromeClient();
		View video = new View( activity_ );
		// The full-screen view is added to the overlay, whose background takes the colour set
		// earlier (blue).
		chrome.onShowCustomView( video, () -> {} );
		assertSame( layout(), video.getParent() );
		assertEquals( Color.BLUE, ( ( ColorDrawable )layout().getBackground() ).getColor() );
		
		chrome.onHideCustomView();
		// Hiding removes the view from the overlay again.
		assertNull( video.getParent() );
	}
}
