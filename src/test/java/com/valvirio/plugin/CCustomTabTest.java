/*
 * Robolectric tests of CCustomTab against a fake browser. installBrowser registers a package with
 * an https view activity and a custom tabs service, and makes binding to that service return the
 * recording BrowserService. setUp starts a fresh activity and hooks a connection callback that
 * logs "connected" and "disconnected" into callbacks_. Each test binds or opens through the tab,
 * drains the main looper, then compares what the service was asked, the callback log and the next
 * started intent. Without installBrowser no browser with custom tabs exists, which the last test
 * uses to check the plain fallback.
 */
package com.valvirio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * ゲームから操作したときのカスタムタブのテスト.
 */
@RunWith( RobolectricTestRunner.class )
public class CCustomTabTest
{
	/**
	 * Package of both the fake view activity and its custom tabs service; an opened custom tab
	 * must name it as the intent package.
	 */
	private static final String	BROWSER = "com.example.browser";
	
	/** ブラウザのカスタムタブサービス (頼まれたことを記録する). */
	private static class BrowserService extends ICustomTabsService.Stub
	{
		List<String>		asked_ = new ArrayList<String>();
		/**
		 * Callback received in newSession; its binder must be the one placed in the opened
		 * intent's session extra.
		 */
		ICustomTabsCallback	session_;
		
		@Override public boolean warmup( long flags ) { asked_.add( "warmup" ); return true; }
		@Override public boolean newSession( ICustomTabsCallback callback ) { session_ = callback; return true; }
		@Override public boolean mayLaunchUrl( ICustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> others ) { asked_.add( "mayLaunchUrl " + url ); return true; }
		/**
		 * These calls return fixed values and record nothing, so only warmup, session creation and
		 * prefetch show up in the checks.
		 */
		@Override public Bundle extraCommand( String name, Bundle args ) { return null; }
		@Override public boolean updateVisuals( ICustomTabsCallback callback, Bundle bundle ) { return false; }
		@Override public boolean requestPostMessageChannel( ICustomTabsCallback callback, Uri origin ) { return false; }
		@Override public int postMessage( ICustomTabsCallback callback, String message, Bundle extras ) { return 0; }
		@Override public boolean validateRelationship( ICustomTabsCallback callback, int relation, Uri origin, Bundle extras ) { return false; }
	}
	
	private CUnityPlayerActivity	activity_;
	private ShadowApplication		app_;
	/**
	 * JUnit builds a new test instance per test, so the service, callback log and tab all start
	 * empty each time.
	 */
	private BrowserService			service_ = new BrowserService();
	private List<String>			callbacks_ = new ArrayList<String>();
	private CCustomTab				tab_ = new CCustomTab();
	
	@Before
	public void setUp()
	{
		// Drives the activity through create, start and resume so binding happens against a live
		// activity.
		activity_ = Robolectric.setupActivity( CUnityPlayerActivity.class );
		app_ = shadowOf( ( Application )activity_.getApplicationContext() );
		tab_.SetConnectionCallback( new CCustomTab.ConnectionCallback()
		{
			@Override public void onConnected() { callbacks_.add( "connected" ); }
			@Override public void onDisconnected() { callbacks_.add( "disconnected" ); }
		} );
	}
	
	/** https を開けてカスタムタブのサービスを持つブラウザを入れる. */
	private void installBrowser()
	{
		// Everything below is needed: without the view filter no https handler is found, without
		// the service filter the package does not count as custom tabs capable.
		ShadowPackageManager pm = shadowOf( activity_.getPackageManager() );
		ComponentName browser = new ComponentName( BROWSER, BROWSER + ".Browser" );
		IntentFilter view = new IntentFilter( Intent.ACTION_VIEW );
		view.addCategory( Intent.CATEGORY_DEFAULT );
		view.addDataScheme( "https" );
		pm.addActivityIfNotPresent( browser );
		pm.addIntentFilterForActivity( browser, view );
		ComponentName tabs = new ComponentName( BROWSER, BROWSER + ".CustomTabsService" );
		pm.addServiceIfNotPresent( tabs );
		pm.addIntentFilterForService( tabs, new IntentFilter( "android.support.customtabs.action.CustomTabsService" ) );
		// Binding to this component hands CCustomTab the binder of service_, so its calls are
		// recorded.
		app_.setComponentNameAndServiceForBindService( tabs, service_ );
	}
	
	private static void idle()
	{
		// Connection callbacks and activity starts can be posted to the main looper; running its
		// queue makes them happen before the asserts.
		shadowOf( Looper.getMainLooper() ).idle();
	}
	
	@Test
	public void bindWarmsUpConnectsAndUnbinds()
	{
		tab_.BindService( activity_ );
		// No browser yet: binding must not leave any bound connection behind.
		assertTrue( app_.getBoundServiceConnections().isEmpty() );
		
		installBrowser();
		tab_.BindService( activity_ );
		// Must run before reading the connection, so the warmup and connected callback have been
		// delivered.
		idle();
		ServiceConnection connection = app_.getBoundServiceConnections().get( 0 );
		assertEquals( "[warmup]", service_.asked_.toString() );
		assertEquals( "[connected]", callbacks_.toString() );
		
		// Simulates the browser's service going away; the log must then show disconnected after
		// connected.
		connection.onServiceDisconnected( new ComponentName( BROWSER, BROWSER + ".CustomTabsService" ) );
		assertEquals( "[connected, disconnected]", callbacks_.toString() );
		
		tab_.UnbindService( activity_ );
		// Unbinding must release the very connection object that was bound, not a new one.
		assertSame( connection, app_.getUnboundServiceConnections().get( 0 ) );
	}
	
	@Test
	public void openUrlUsesBrowserCustomTabWithSettingsAndPrefetch()
	{
		installBrowser();
		tab_.BindService( activity_ );
		idle();
		tab_.SetUrl( "https://example.com/news" );
		tab_.SetToolBarColor( Color.RED );
		tab_.SetShowTitile( false );
		// Prefetch after the bound session is what adds the mayLaunchUrl entry for the URL set
		// above.
		tab_.Prefetch();
		tab_.OpenUrl();
		idle();
		
		assertEquals( "[warmup, mayLaunchUrl https://example.com/news]", service_.asked_.toString() );
		Intent intent = shadowOf( activity_ ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		assertEquals( "https://example.com/news", intent.getDataString() );
		assertEquals( BROWSER, intent.getPackage() );
		assertEquals( Color.RED, intent.getIntExtra( CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0 ) );
		// SetShowTitile(false) must map to NO_TITLE; the default of -1 makes a missing extra fail
		// instead of passing.
		assertEquals( CustomTabsIntent.NO_TITLE, intent.getIntExtra( CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1 ) );
		// Same binder object as the session the browser received, proving the tab is tied to the
		// warmed-up session.
		assertSame( service_.session_.asBinder(), intent.getExtras().getBinder( CustomTabsIntent.EXTRA_SESSION ) );
	}
	
	@Test
	public void withoutCustomTabsBrowserPlainViewAndEmptyUrlNothing()
	{
		// No URL has been set: opening must start no activity at all.
		tab_.OpenUrl();
		idle();
		assertNull( shadowOf( activity_ ).getNextStartedActivity() );
		
		tab_.SetUrl( "https://example.com/help" );
		tab_.OpenUrl();
		idle();
		Intent intent = shadowOf( activity_ ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, intent.getAction() );
		assertEquals( "https://example.com/help", intent.getDataString() );
		// With no custom tabs browser the intent is a plain view with no package and no session
		// extra.
		assertNull( intent.getPackage() );
		assertFalse( intent.hasExtra( CustomTabsIntent.EXTRA_SESSION ) );
	}
}
