package com.zk.chicard.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for Robolectric's own TabHost shadow, which opens no tab and piles the indicators over
 * the screen: this one implements nothing, so Android's TabHost runs as on a device (the first tab
 * added opens, the indicators sit in the TabWidget).
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

	/** Likewise for TabHost.TabSpec: Android's own indicator and content strategies run. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}
}
