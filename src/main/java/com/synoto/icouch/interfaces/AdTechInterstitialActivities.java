/*
 * Declares two callbacks: one sets up an interstitial ad, one shows it.
 */
package com.synoto.icouch.interfaces;

public interface AdTechInterstitialActivities {
	public void initAdTechInterstitial();
	public void showAdTechInterStitial();
}
