package com.dalveto.xiaoquan;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GIF renderer's native library (libpl_droidsonroids_gif.so) has no build for this host: a GifImageView
 * given a drawable resource shows it as a plain ImageView does, as the library does for one that is no GIF.
 * Set for every test in robolectric.properties, so that all tests share one sandbox (and one backend).
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class GifRenderer
{
	@Implementation
	protected static boolean setResource(ImageView view, boolean isSrc, int resId)
	{
		return false;
	}
}
