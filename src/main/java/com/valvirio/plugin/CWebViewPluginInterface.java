/*
 * Forwards messages to the Unity object named at construction. Messages come from page scripts
 * through the JavascriptInterface method and from CWebView's callbacks. Each call is posted to the
 * UI thread and dropped if the owning CWebView has been destroyed by then.
 */
package com.valvirio.plugin;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

class CWebViewPluginInterface
{
	private CWebView	webView;
	private String		gameObject;
	
	public CWebViewPluginInterface( final CWebView webView, final String gameObject )
	{
		this.webView = webView;
		this.gameObject = gameObject;
	}

	@JavascriptInterface
	public void call( final String method, final String message )
	{
		Activity	activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				if( webView.IsInitialized() )
				{
					UnityPlayer.UnitySendMessage( gameObject, method, message );
				}
			}
		} );
	}
}
