package com.zk.chicard.stub;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;

/**
 * Stand-in for Android's media scanner, which Robolectric lacks: for an app targeting SDK < 30,
 * Android turns the camera's file:// EXTRA_OUTPUT into a media Uri through MediaStore.scanFile.
 * Here the scan answers the file's own Uri; the rest of Robolectric's MediaStore shadow stays.
 */
@Implements(MediaStore.class)
public class ShadowMediaScanner extends ShadowMediaStore {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
