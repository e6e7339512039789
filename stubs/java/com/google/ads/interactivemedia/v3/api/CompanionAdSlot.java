// Stand-in for the IMA SDK v3 type com.google.ads.interactivemedia.v3.api.CompanionAdSlot (not
// available here): the app only passes an empty list of them.
package com.google.ads.interactivemedia.v3.api;

public interface CompanionAdSlot {
}
