/*
 * Stand-in for the Tencent face-verification SDK (com.tencent.authsdk.AuthConfig), which no
 * registry serves: the session settings a host hands to AuthSDKApi.startMainPage.
 */
package com.tencent.authsdk;

public class AuthConfig {

	final String bizToken;
	final String resPackage;

	private AuthConfig(Builder builder) {
		bizToken = builder.bizToken;
		resPackage = builder.resPackage;
	}

	public static class Builder {

		private final String bizToken;
		private final String resPackage;

		public Builder(String bizToken, String resPackage) {
			this.bizToken = bizToken;
			this.resPackage = resPackage;
		}

		public AuthConfig build() {
			return new AuthConfig(this);
		}
	}
}
