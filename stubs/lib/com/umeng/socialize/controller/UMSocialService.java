/*
 * Stand-in replacement of the Umeng social UMSocialService, written for this project.
 * Sharing and sign-in are not rebuilt: the app only holds this service and calls nothing on it.
 */
package com.umeng.socialize.controller;

public interface UMSocialService {
}
