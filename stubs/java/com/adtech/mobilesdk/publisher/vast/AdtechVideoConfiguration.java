// Stand-in for the AdTech Mobile SDK class com.adtech.mobilesdk.publisher.vast.AdtechVideoConfiguration
// (not available here): holds the video ad placement the app configures.
package com.adtech.mobilesdk.publisher.vast;

public class AdtechVideoConfiguration {
	private final String applicationName;
	private AdType[] linearAdTypes = new AdType[0];
	private int networkId;
	private int subnetworkId;
	private String alias;
	private String domain;

	public AdtechVideoConfiguration(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setLinearAdTypes(AdType... linearAdTypes) {
		this.linearAdTypes = linearAdTypes;
	}

	public AdType[] getLinearAdTypes() {
		return linearAdTypes;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public void setSubnetworkId(int subnetworkId) {
		this.subnetworkId = subnetworkId;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
