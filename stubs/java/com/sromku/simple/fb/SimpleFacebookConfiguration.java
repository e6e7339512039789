// Stand-in for the simple-fb (sromku) class com.sromku.simple.fb.SimpleFacebookConfiguration
// (not available here): holds what the app configures; nothing reads it but the stand-in.
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

/**
 * Keeps the set values but has no getters.
 */
public class SimpleFacebookConfiguration {
	private String appId;
	private String namespace;
	private Permission[] permissions;
	private SessionDefaultAudience defaultAudience;
	private boolean askForAllPermissionsAtOnce;

	private SimpleFacebookConfiguration() {}

	public static class Builder {
		private final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();

		public Builder setAppId(String appId) {
			configuration.appId = appId;
			return this;
		}

		public Builder setNamespace(String namespace) {
			configuration.namespace = namespace;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			configuration.permissions = permissions;
			return this;
		}

		public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
			configuration.defaultAudience = defaultAudience;
			return this;
		}

		public Builder setAskForAllPermissionsAtOnce(boolean askForAllPermissionsAtOnce) {
			configuration.askForAllPermissionsAtOnce = askForAllPermissionsAtOnce;
			return this;
		}

		/**
		 * Returns the builder's one instance, so later setters still change it, unlike simple-fb,
		 * which builds a new one.
		 */
		public SimpleFacebookConfiguration build() {
			return configuration;
		}
	}
}
