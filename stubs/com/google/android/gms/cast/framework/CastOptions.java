package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework's CastOptions: the receiver application id and the message
 * namespaces the app's OptionsProvider gives.
 */
public class CastOptions {

    private final String receiverApplicationId;
    private final List<String> supportedNamespaces;

    private CastOptions(String receiverApplicationId, List<String> supportedNamespaces) {
        this.receiverApplicationId = receiverApplicationId;
        this.supportedNamespaces = supportedNamespaces;
    }

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public List<String> getSupportedNamespaces() {
        return new ArrayList<>(supportedNamespaces);
    }

    public static class Builder {

        private String receiverApplicationId;
        private List<String> supportedNamespaces = new ArrayList<>();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            this.receiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setSupportedNamespaces(List<String> supportedNamespaces) {
            this.supportedNamespaces = new ArrayList<>(supportedNamespaces);
            return this;
        }

        public CastOptions build() {
            return new CastOptions(receiverApplicationId, supportedNamespaces);
        }
    }
}
