package com.zk.chicard.stub;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the media player's knowledge of what it plays (the scan screen's beep): Robolectric's
 * MediaPlayer refuses a data source nobody described, so each one it is given that has no
 * description yet gets a plain one (1 s long, ready at once) before Robolectric's player takes it.
 */
@Implements(MediaPlayer.class)
public class ShadowDescribedMediaPlayer extends ShadowMediaPlayer {

	@Override
	public void doSetDataSource(DataSource dataSource) {
		// Media info a test has already registered for this source is kept, not overwritten.
		if (getMediaInfo(dataSource) == null) {
			addMediaInfo(dataSource, new MediaInfo());
		}
		super.doSetDataSource(dataSource);
	}
}
