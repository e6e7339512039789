// Stand-in for the IMA SDK v3 class com.google.ads.interactivemedia.v3.api.AdDisplayContainer (not
// available here): holds where an ad would be shown.
package com.google.ads.interactivemedia.v3.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

public class AdDisplayContainer {
	private View player;
	private ViewGroup adContainer;
	private Collection<CompanionAdSlot> companionSlots;

	AdDisplayContainer() {}

	public void setPlayer(View player) {
		this.player = player;
	}

	public void setAdContainer(ViewGroup adContainer) {
		this.adContainer = adContainer;
	}

	public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
		this.companionSlots = companionSlots;
	}
}
