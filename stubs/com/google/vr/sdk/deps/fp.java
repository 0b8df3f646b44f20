// Stand-in for the VR SDK's protobuf-lite runtime (com.google.vr:* is not served), under its short names: a message or its builder.
package com.google.vr.sdk.deps;

public interface fp {
}
