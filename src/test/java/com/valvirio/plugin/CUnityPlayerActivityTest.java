/*
 * Robolectric tests of CUnityPlayerActivity. After setup the content view's first child is a
 * focused CUnityPlayer and UnityPlayer.currentActivity is the activity. A VIEW intent's URI is
 * kept statically and read through GetIntentURI; only a later VIEW intent replaces it, and
 * ClearIntentURI empties it. GetStaticName returns the app's signatures by index.
 */
package com.valvirio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * ゲーム起動, ディープリンク, 署名のテスト.
 */
@RunWith( RobolectricTestRunner.class )
public class CUnityPlayerActivityTest
{
	@Test
	public void startShowsFocusedUnityPlayer()
	{
		CUnityPlayerActivity activity = Robolectric.setupActivity( CUnityPlayerActivity.class );
		ViewGroup content = activity.findViewById( android.R.id.content );
		assertTrue( content.getChildAt( 0 ) instanceof CUnityPlayer );
		assertTrue( content.getChildAt( 0 ).hasFocus() );
		assertSame( activity, UnityPlayer.currentActivity );
	}
	
	@Test
	public void deepLinkAtLaunchAndThroughNewIntent()
	{
		ActivityController<CUnityPlayerActivity> controller = Robolectric.buildActivity( CUnityPlayerActivity.class,
			new Intent( Intent.ACTION_VIEW, Uri.parse( "idealcall://open?id=1" ) ) ).setup();
		// The launch intent's data is stored during setup.
		assertEquals( "idealcall://open?id=1", CUnityPlayerActivity.GetIntentURI() );
		
		controller.newIntent( new Intent( Intent.ACTION_MAIN ) );
		// A MAIN intent carries no data, so the stored link stays.
		assertEquals( "idealcall://open?id=1", CUnityPlayerActivity.GetIntentURI() );
		
		controller.newIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( "idealcall://gift" ) ) );
		assertEquals( "idealcall://gift", CUnityPlayerActivity.GetIntentURI() );
		
		CUnityPlayerActivity.ClearIntentURI();
		// After clearing the result is an empty string, not null.
		assertEquals( "", CUnityPlayerActivity.GetIntentURI() );
	}
	
	@Test
	public void signatureByIndexAndNullPastTheEnd()
	{
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf( app.getPackageManager() ).getInternalMutablePackageInfo( app.getPackageName() );
		// Planted before the activity is built, so anything it reads from the package manager
		// already sees these two signatures.
		info.signatures = new Signature[] { new Signature( "0a0b" ), new Signature( "0c0d" ) };
		Robolectric.buildActivity( CUnityPlayerActivity.class ).setup();
		
		assertEquals( new Signature( "0c0d" ), CUnityPlayerActivity.GetStaticName( 1 ) );
		// Index 2 of two signatures gives null rather than throwing.
		assertNull( CUnityPlayerActivity.GetStaticName( 2 ) );
	}
}
