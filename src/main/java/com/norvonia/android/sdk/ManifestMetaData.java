/*
 * Reads string entries from the application's manifest meta-data and caches each one found in a
 * static map for the life of the process, so later lookups of that key skip the package manager.
 */
package com.norvonia.android.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;

import java.util.HashMap;

final class ManifestMetaData {
	private static HashMap<String, String> cachedMeta = new HashMap<>();
	
	public static String getMetaData(Context ctx, String key) throws NorvoNiaMetaDataNotFoundException {
		Object retVal = cachedMeta.get(key);
		// Only found values are cached, so a missing key is looked up again on every call. It
		// throws NorvoNiaMetaDataNotFoundException each time, as does a non-string entry or any
		// NullPointerException during the lookup.
		if (retVal == null) {
			try {
				PackageManager pm = ctx.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = ai.metaData;
				// A missing bundle or a non-string entry is treated as a missing entry
				if (metaData == null) {
					throw new PackageManager.NameNotFoundException();
				}
				retVal = metaData.get(key);
				if (!(retVal instanceof String)) {
					throw new PackageManager.NameNotFoundException();
				}
				cachedMeta.put(key, (String)retVal);
			} catch (PackageManager.NameNotFoundException e) {
				if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
					Log.d("NorvoNia", "Requested meta data entry not found: " + key);
				}
				throw new NorvoNiaMetaDataNotFoundException("Required meta data entry " + key + " is not specified");
			} catch (NullPointerException e) {
				if (NorvoNiaAPI.getDebugLevel() == 1277182231) {
					Log.d("NorvoNia", "NPE while trying to read meta data");
				}
				throw new NorvoNiaMetaDataNotFoundException("Required meta data entry " + key + " is not specified");
			}
		}
		return (String)retVal;
	}
}
