package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Unity エンジンの代役 (stand-in). 本物は Unity のビルドが用意する.
 * UnitySendMessage はゲームが受け取る内容をタグ "Unity" のログに一行で書く.
 */
public class UnityPlayer extends FrameLayout
{
	public static Activity	currentActivity;								/**< プレイヤーを作ったアクティビティ. */
	
	/**
	 * プレイヤー作成.
	 * @param context	作成元のコンテキスト.
	 */
	public UnityPlayer( Context context )
	{
		super( context );
		// エンジンと同じくキー入力を受けるためフォーカスを取れるようにする
		setFocusable( true );
		setFocusableInTouchMode( true );
		if( context instanceof Activity )
		{
			currentActivity = ( Activity )context;
		}
	}
	
	/**
	 * ゲームオブジェクトへメッセージを送る.
	 * @param gameObject	ゲームオブジェクト名.
	 * @param methodName	メソッド名.
	 * @param message		メッセージ.
	 */
	public static void UnitySendMessage( String gameObject, String methodName, String message )
	{
		Log.i( "Unity", gameObject + "." + methodName + ": " + message );
	}
}
