// Stand-in for the AR SDK's error (the SDK is not served): a type the app switches on.
package com.priralin.sdk;

public class COAError {

    public enum Type { SDK_NOT_INITIALIZED, EXPERIENCE_NOT_FOUND, UNKNOWN }

    private final Type type;

    public COAError(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
