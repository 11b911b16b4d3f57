package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Chromium のカスタムタブ補助クラスの代わり (stubs/ の置き換え). カスタムタブに対応したブラウザを探す.
 */
public class CustomTabsHelper
{
	private static final String	ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
	
	/**
	 * https を開けてカスタムタブのサービスを持つパッケージ名を取得.
	 * @param context	コンテキスト.
	 * @return パッケージ名. 無ければ null.
	 */
	public static String getPackageNameToUse( Context context )
	{
		PackageManager pm = context.getPackageManager();
		Intent view = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://www.example.com" ) );
		// Unlike Chromium's helper, this stub skips caching and the default-browser and Chrome
		// preference; first match wins.
		for( ResolveInfo info : pm.queryIntentActivities( view, 0 ) )
		{
			Intent service = new Intent( ACTION_CUSTOM_TABS_CONNECTION );
			service.setPackage( info.activityInfo.packageName );
			if( pm.resolveService( service, 0 ) != null )
			{
				return info.activityInfo.packageName;
			}
		}
		return null;
	}
}
