// Stand-in for the VR SDK's protobuf-lite runtime (com.google.vr:* is not served), under its short names: the range check for an enum's wire numbers.
package com.google.vr.sdk.deps;

public interface ek {
    boolean isInRange(int number);
}
