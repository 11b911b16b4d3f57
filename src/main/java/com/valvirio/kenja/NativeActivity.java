/*
 * Activity base that only holds a protected Unity player for subclasses.
 */
package com.valvirio.kenja;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * ゲームの基本アクティビティ.
 */
public class NativeActivity extends Activity
{
	protected UnityPlayer	mUnityPlayer;									/**< Unityプレイヤー. */
}
