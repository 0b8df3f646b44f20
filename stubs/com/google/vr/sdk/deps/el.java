// Stand-in for the VR SDK's protobuf-lite runtime (com.google.vr:* is not served), under its short names: a repeated float field.
package com.google.vr.sdk.deps;

import java.util.List;

public interface el extends List<Float> {
}
