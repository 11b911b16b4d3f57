/*
 * Plays the game's side for manual runs and asserts nothing. It launches the activity with a deep
 * link or a plain main intent taken from system properties, then prints GetIntentURI. Next it
 * opens a CWebView overlay and loads the URL, echoing the messages to the game on stdout. Last it
 * opens the same URL with CCustomTab and prints the intent that was started.
 */
package com.valvirio.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * 起動例: Unity の役だけを行う. テストではない (何も確かめない).
 * mvn -q test -Dtest=UnityHostExample -Durl=... -Dlink=...
 */
@RunWith( RobolectricTestRunner.class )
public class UnityHostExample
{
	@Test
	public void run()
	{
		String url = System.getProperty( "url", "https://example.com/" );
		String link = System.getProperty( "link", "idealcall://open?from=example" );
		
		// Android がゲームのアクティビティを起動する
		Intent intent = link.isEmpty() ? new Intent( Intent.ACTION_MAIN ) : new Intent( Intent.ACTION_VIEW, Uri.parse( link ) );
		CUnityPlayerActivity activity = Robolectric.buildActivity( CUnityPlayerActivity.class, intent ).setup().get();
		// Set after launch, so log lines from here on, including messages to the game, are echoed
		// to stdout.
		ShadowLog.stream = System.out;
		System.out.println( "GetIntentURI: " + CUnityPlayerActivity.GetIntentURI() );
		
		// ゲームのスクリプトが行う呼び出し
		CWebView webView = new CWebView();
		webView.Init( "WebView" );
		shadowOf( Looper.getMainLooper() ).idle();
		// ブラウザエンジンの役: 読み込み完了を通知させる
		ViewGroup layout = ( ViewGroup )( ( ViewGroup )activity.findViewById( android.R.id.content ) ).getChildAt( 1 );
		// Makes the shadow report each load as started and finished, standing in for the engine so
		// the loaded message appears.
		shadowOf( ( WebView )layout.getChildAt( 0 ) ).performSuccessfulPageLoadClientCallbacks();
		webView.SetVisibilityFromUnity( true );
		webView.LoadURLFromUnity( url );
		shadowOf( Looper.getMainLooper() ).idle();
		
		CCustomTab customTab = new CCustomTab();
		customTab.SetUrl( url );
		customTab.OpenUrl();
		shadowOf( Looper.getMainLooper() ).idle();
		Intent started = shadowOf( activity ).getNextStartedActivity();
		// No browser with custom tabs is installed here, so the printed package is null, as in the
		// plain fallback test.
		System.out.println( "OpenUrl started: " + started.getAction() + " " + started.getDataString() + " package=" + started.getPackage() );
	}
}
