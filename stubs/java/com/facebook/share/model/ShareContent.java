/*
 * Stand-in for com.facebook.share.model.ShareContent (Facebook Android SDK, facebook-share): the
 * common type of what the ShareDialog stand-in is asked to share (link, photo or media content).
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
