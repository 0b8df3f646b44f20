// Stand-in for the VR SDK's protobuf-lite runtime (com.google.vr:* is not served), under its short names: a repeated field of messages or strings.
package com.google.vr.sdk.deps;

import java.util.List;

public interface ep<E> extends List<E> {
}
