// Stand-in for the VR SDK's protobuf-lite runtime (com.google.vr:* is not served), under its short names: a message parser.
package com.google.vr.sdk.deps;

public interface fw<T> {
}
