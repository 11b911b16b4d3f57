package org.chromium.customtabsclient.shared;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

/**
 * Chromium のカスタムタブ補助クラスの代わり (stubs/ の置き換え). 接続と切断をコールバックへ渡す.
 */
public class ServiceConnection extends CustomTabsServiceConnection
{
	/**
	 * Held strongly here; Chromium's class holds it weakly, skipping collected callbacks.
	 */
	private ServiceConnectionCallback	callback_;								/**< 通知先. */
	
	/**
	 * インスタンス作成.
	 * @param callback	通知先.
	 */
	public ServiceConnection( ServiceConnectionCallback callback )
	{
		callback_ = callback;
	}
	
	@Override
	public void onCustomTabsServiceConnected( ComponentName name, CustomTabsClient client )
	{
		callback_.onServiceConnected( client );
	}
	
	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		callback_.onServiceDisconnected();
	}
}
