package org.chromium.customtabsclient.shared;

import android.support.customtabs.CustomTabsClient;

/**
 * Chromium のカスタムタブ補助クラスの代わり (stubs/ の置き換え). 接続と切断の通知を受ける.
 */
public interface ServiceConnectionCallback
{
	/**
	 * 接続時.
	 * @param client	接続したクライアント.
	 */
	void onServiceConnected( CustomTabsClient client );
	
	/**
	 * 切断時.
	 */
	void onServiceDisconnected();
}
