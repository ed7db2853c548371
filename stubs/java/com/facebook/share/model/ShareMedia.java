/*
 * Stand-in for com.facebook.share.model.ShareMedia (Facebook Android SDK, facebook-share): the
 * common type of the media in a ShareMediaContent (here only SharePhoto).
 */
package com.facebook.share.model;

public abstract class ShareMedia {
}
