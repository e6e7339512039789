// Stand-in for the AdTech Mobile SDK class
// com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration (not available here): holds
// the banner placement the app configures.
package com.adtech.mobilesdk.publisher.configuration;

public class AdtechAdConfiguration {
	private final String applicationName;
	private String domain;
	private String alias;
	private int networkId;
	private int subnetworkId;
	private boolean imageBannerResize;

	public AdtechAdConfiguration(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public void setSubnetworkId(int subnetworkId) {
		this.subnetworkId = subnetworkId;
	}

	public void enableImageBannerResize(boolean enable) {
		this.imageBannerResize = enable;
	}
}
