/*
 * Starts the Unity player view in a window without a title. It records the data string of any
 * ACTION_VIEW intent, at launch or on a new intent, in a static field that Unity code reads with
 * GetIntentURI and resets with ClearIntentURI. onCreate also stores the package manager and
 * package name statically, so GetStaticName can read the app's signing signatures without an
 * instance.
 */
package com.valvirio.plugin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;

import com.valvirio.kenja.NativeActivity;

public class CUnityPlayerActivity extends NativeActivity
{
	static private String sIntentURI = "";
	
	public static String GetIntentURI()
	{
		return sIntentURI;
	}
	
	public static void ClearIntentURI()
	{
		sIntentURI = "";
	}
	
	@Override
	public void onCreate( Bundle bundle )
	{
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		// The URI is captured before super.onCreate, so it is already set before the player view
		// is created below.
		initIntentURI( getIntent() );
		
		super.onCreate( bundle );
		getWindow().setFormat( PixelFormat.RGBX_8888 );
		mUnityPlayer = new CUnityPlayer( this );
		setContentView( mUnityPlayer );
		mUnityPlayer.requestFocus();
		
		sPackageManager = getPackageManager();
		sPackageName = getPackageName();
	}
	
	@Override
	public void onNewIntent( Intent intent )
	{
		initIntentURI( intent );
		
		super.onNewIntent( intent );
	}
	
	private void initIntentURI( Intent intent )
	{
		// Intents with any other action leave the previous value untouched.
		if ( intent != null && Intent.ACTION_VIEW.equals( intent.getAction() ) )
		{
			sIntentURI = intent.getDataString();
		}
	}

	static private PackageManager	sPackageManager = null;
	static private String			sPackageName = null;
	
	
	/**
	 * Returns the signature at index. It returns null when the index is past the end, when
	 * onCreate has not run yet (the null package manager throws), or on any lookup failure; a
	 * negative index also throws and yields null.
	 */
	static public Signature GetStaticName( int index )
	{
		try
		{
			PackageInfo packageInfo = sPackageManager.getPackageInfo( sPackageName, PackageManager.GET_SIGNATURES );
			if ( index < packageInfo.signatures.length )
			{
				return packageInfo.signatures[index];
			}
		}
		catch( Exception e )
		{
		}
		
		return null;
	}
}
