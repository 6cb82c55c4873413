/*
 * Stand-in replacement of the Umeng social UMServiceFactory, written for this project.
 * Sharing and sign-in are not rebuilt: it hands out an inert service and never throws.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	private UMServiceFactory() {
	}

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
		};
	}
}
