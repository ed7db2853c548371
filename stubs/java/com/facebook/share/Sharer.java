/*
 * Stand-in for com.facebook.share.Sharer (Facebook Android SDK, facebook-share): the share result
 * that the ShareDialog stand-in answers, with a post id it makes.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
