package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for the ads SDK's PublisherAdRequest: a request for an ad, with no targeting.
 */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
