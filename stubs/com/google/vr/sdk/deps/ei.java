// Stand-in for the VR SDK's protobuf-lite runtime (com.google.vr:* is not served), under its short names: an enum with a wire number.
package com.google.vr.sdk.deps;

public interface ei {
    int getNumber();
}
