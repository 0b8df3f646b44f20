// Stand-in for the VR SDK's protobuf-lite runtime (com.google.vr:* is not served), under its short names: the parser of one message type, bound to its default instance.
package com.google.vr.sdk.deps;

public class da<T extends ed<T, ?>> implements fw<T> {

    private final T defaultInstance;

    public da(T defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    public T getDefaultInstance() {
        return defaultInstance;
    }
}
