// Stand-in for the VR SDK's protobuf-lite runtime (com.google.vr:* is not served), under its short names: the map from wire numbers to an enum's values.
package com.google.vr.sdk.deps;

public interface ej<T extends ei> {
}
