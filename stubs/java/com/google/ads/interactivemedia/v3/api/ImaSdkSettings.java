// Stand-in for the IMA SDK v3 class com.google.ads.interactivemedia.v3.api.ImaSdkSettings (not
// available here): the app only creates and hands it on.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

	ImaSdkSettings() {}
}
