/*
 * Wraps a Custom Tabs service connection for Unity. BindService finds a browser package and binds;
 * onServiceConnected stores the client and warms it up; GetSession lazily opens one session from
 * that client. Prefetch and OpenUrl read the URL, toolbar color and title flag stored by the
 * setters, so those must be set first. OpenUrl() with no argument runs the open on the Unity
 * activity's UI thread, and if no Custom Tabs package is found at open time the URL goes to a
 * plain ACTION_VIEW intent. UnbindService or a disconnect drops the client and session, and the
 * listener given to SetConnectionCallback hears both events.
 */
package com.valvirio.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import org.chromium.customtabsclient.shared.CustomTabsHelper;
import org.chromium.customtabsclient.shared.ServiceConnection;
import org.chromium.customtabsclient.shared.ServiceConnectionCallback;

/**
 * カスタムタブに関する機能を提供するプラグイン.
 */
public class CCustomTab implements ServiceConnectionCallback
{
	/**
	 * 接続のコールバックインターフェイス.
	 */
	public interface ConnectionCallback
	{
		/**
		 * onConnected runs after the client is stored and warmed up; onDisconnected runs after
		 * client and session are dropped.
		 */
		void onConnected();
		void onDisconnected();
	}
	
	/**
	 * Null until onServiceConnected, and reset by Clear and onServiceDisconnected; Prefetch and
	 * GetSession do nothing useful without it.
	 */
	private CustomTabsClient			client_;									/**< プロセスに接続しているクライアントCustomTabsのインスタンス. */
	private CustomTabsSession			session_;									/**< セッション. */
	/**
	 * Non-null from BindService until UnbindService; its presence alone is the guard against
	 * binding twice.
	 */
	private CustomTabsServiceConnection	connection_;								/**< コネクション. */
	private ConnectionCallback			connectionCallback_;						/**< コネクションのコールバック. */
	
	private String						url_;										/**< URL. */
	private boolean						warmUp_;									/**< 接続を行ったか. */
	private int							barColor_;									/**< ツールバーのカラー. */
	private boolean						showTitle_;									/**< タイトルを表示するか. */
	
	/**
	 * インスタンス作成.
	 */
	public CCustomTab()
	{
		Clear();
		InitSetting();
	}
	
	/**
	 * プロセスと接続.
	 * @param activity	呼び出し元のアクティビティ.
	 */
	public void BindService( Activity activity )
	{
		// 初期化済みか接続中の場合は処理しない
		if( connection_ != null )
		{
			return;
		}
		
		// 接続するパッケージ名を取得
		String package_name = CustomTabsHelper.getPackageNameToUse( activity );
		// getPackageNameToUse returns null when no installed package supports Custom Tabs; then
		// nothing is bound, client_ stays null and Prefetch stays a no-op.
		if( package_name == null )
		{
			return;
		}
		
		// 接続
		connection_ = new ServiceConnection( this );
		// connection_ is assigned before the bind, so a second call returns early even while the
		// connection is still pending.
		CustomTabsClient.bindCustomTabsService( activity, package_name, connection_ );
	}
	
	/**
	 * 接続解除.
	 * @param activity	呼び出し元のアクティビティ.
	 */
	public void UnbindService( Activity activity )
	{
		if( connection_ != null )
		{
			activity.unbindService( connection_ );
			// Clear resets connection state only; the URL, color and title settings survive for
			// the next bind.
			Clear();
		}
	}
	
	/**
	 * コールバック設定.
	 * @param callback	コールバックのインターフェイス.
	 */
	public void SetConnectionCallback( ConnectionCallback callback )
	{
		connectionCallback_ = callback;
	}
	
	/**
	 * URL設定.
	 * @param url	URL.
	 */
	public void SetUrl( String url )
	{
		url_ = url;
	}
	
	/**
	 * ツールバーのカラー設定.
	 * @param color	カラーコード.
	 */
	public void SetToolBarColor( int color )
	{
		barColor_ = color;
	}
	
	/**
	 * タイトルを表示するか.
	 * @param isShow	表示するならtrue.
	 */
	public void SetShowTitile( boolean isShow )
	{
		showTitle_ = isShow;
	}
	
	/**
	 * 事前読み込みに使用.
	 */
	public void Prefetch()
	{
		// mayLaunchUrl needs a connected client; without one the hint is skipped silently.
		if( !TextUtils.isEmpty( url_ ) && ( client_ != null ) )
		{
			CustomTabsSession session = GetSession();
			if( session != null )
			{
				session.mayLaunchUrl( Uri.parse( url_ ), null, null );
			}
		}
	}
	
	/**
	 * ウェブページの読み込み.
	 * @param activity	呼び出し元のアクティビティ.
	 */
	public void OpenUrl( Activity activity )
	{
		// An empty URL, the initial value from InitSetting, makes OpenUrl do nothing. GetSession
		// returns null when not connected, and the builder is still created from that value.
		if( TextUtils.isEmpty( url_ ) == false )
		{
			// ツールバーのカラー等を設定
			CustomTabsIntent.Builder	builder = new CustomTabsIntent.Builder( GetSession() );
			builder.setShowTitle( showTitle_ );
			builder.setToolbarColor( barColor_ );
		
			// 読み込み
			CustomTabsIntent customTabsIntent = builder.build();
			OpenCustomTab( customTabsIntent, activity );
		}
	}
	
	/**
	 * ウェブページの読み込み.
	 */
	public void OpenUrl()
	{
		// The Unity entry point; the actual open runs on the UI thread of the current Unity
		// activity.
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread( new Runnable()
		{
			@Override
			public void run() 
			{
				OpenUrl( activity );
			}
		} );
	}
	
	/**
	 * カスタムタブを開く.
	 * @param intent	インテント.
	 * @param activity	呼び出し元のアクティビティ.
	 */
	private void OpenCustomTab( CustomTabsIntent intent, Activity activity )
	{
		// 接続するパッケージ名を設定
		String package_name = CustomTabsHelper.getPackageNameToUse( activity );
		// The package is looked up again here rather than reused from BindService, so opening
		// works even if binding never happened.
		if ( TextUtils.isEmpty( package_name ) )
		{
			// 接続失敗時は普通に開く
			activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url_ ) ) );
		}
		else
		{
			// 接続したパッケージ名を設定して開く
			intent.intent.setPackage( package_name );
			intent.launchUrl( activity, Uri.parse( url_ ) );
		}
	}
	
	/**
	 * 設定初期化.
	 */
	private void InitSetting()
	{
		// Defaults: no URL, white toolbar, title shown.
		url_		= "";
		barColor_	= Color.WHITE;
		showTitle_	= true;
	}
	
	/**
	 * 内部情報クリア.
	 */
	private void Clear()
	{
		client_ = null;
		session_ = null;
		connection_ = null;
		warmUp_ = false;
	}
	
	/**
	 * セッション取得.
	 * @return セッション.
	 */
	public CustomTabsSession GetSession()
	{
		// The session follows client_: with no client it is dropped, otherwise it is created once
		// and reused by Prefetch and OpenUrl, so a prefetch hint and the later launch share one
		// session.
		if( client_ == null )
		{
			session_ = null;
		}
		else if( session_ == null )
		{
			session_ = client_.newSession( null );
		}
		
		return session_;
	}
	
	@Override
	public void onServiceConnected( CustomTabsClient client )
	{
		client_ = client;
		// Asks the browser process to start early; 0 is the flags argument.
		client_.warmup( 0L );
		warmUp_ = true;
		
		if ( connectionCallback_ != null )
		{
			connectionCallback_.onConnected();
		}
	}

	@Override
	public void onServiceDisconnected()
	{
		// connection_ is kept, so BindService stays a no-op until UnbindService clears it.
		client_ = null;
		session_ = null;
		warmUp_ = false;
		
		if ( connectionCallback_ != null )
		{
			connectionCallback_.onDisconnected();
		}
	}
}
