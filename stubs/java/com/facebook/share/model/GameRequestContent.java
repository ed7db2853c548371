/*
 * Stand-in for com.facebook.share.model.GameRequestContent (Facebook Android SDK, facebook-share):
 * the invitation message for the GameRequestDialog stand-in.
 */
package com.facebook.share.model;

/**
 * Keeps only the message; the real builder also sets recipients, title, data and filters.
 */
public final class GameRequestContent {
    private final String message;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
    }

    @Override
    public String toString() {
        return "GameRequestContent{" + message + "}";
    }

    public static final class Builder {
        private String message;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
