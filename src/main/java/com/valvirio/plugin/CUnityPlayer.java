/*
 * Unity player subclass adding nothing: its constructor just passes the context to UnityPlayer.
 */
package com.valvirio.plugin;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * ゲームのUnityプレイヤー.
 */
public class CUnityPlayer extends UnityPlayer
{
	/**
	 * インスタンス作成.
	 * @param context	作成元のコンテキスト.
	 */
	public CUnityPlayer( Context context )
	{
		super( context );
	}
}
