// Stand-in for the VR SDK's protobuf-lite runtime (com.google.vr:* is not served), under its short names: the generated message base. It keeps the registered default instances and hands out each
// message's parser and builders through the message's own dynamicMethod.
package com.google.vr.sdk.deps;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ed<M extends ed<M, B>, B extends ed.a_2<M, B>> implements fp {

    /** What dynamicMethod is asked for, in the order the generated code switches on. */
    public enum d {
        GET_MEMOIZED_IS_INITIALIZED, SET_MEMOIZED_IS_INITIALIZED, BUILD_MESSAGE_INFO,
        NEW_MUTABLE_INSTANCE, NEW_BUILDER, GET_DEFAULT_INSTANCE, GET_PARSER
    }

    private static final Map<Class<?>, ed<?, ?>> defaultInstances = new ConcurrentHashMap<>();

    private static final class FloatList extends ArrayList<Float> implements el {
    }

    private static final class ProtobufList<E> extends ArrayList<E> implements ep<E> {
    }

    protected abstract Object dynamicMethod(d method, Object arg0, Object arg1);

    protected static <T extends ed<?, ?>> void registerDefaultInstance(Class<T> type, T instance) {
        defaultInstances.put(type, instance);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ed<?, ?>> T getDefaultInstance(Class<T> type) {
        return (T) defaultInstances.get(type);
    }

    protected static el emptyFloatList() {
        return new FloatList();
    }

    protected static <E> ep<E> emptyProtobufList() {
        return new ProtobufList<>();
    }

    /** The field layout of a message; the stand-in keeps it as given. */
    protected static Object newMessageInfo(fp defaultInstance, String info, Object[] objects) {
        return new Object[] {defaultInstance, info, objects};
    }

    @SuppressWarnings("unchecked")
    public final fw<M> getParserForType() {
        return (fw<M>) dynamicMethod(d.GET_PARSER, null, null);
    }

    @SuppressWarnings("unchecked")
    public final B newBuilderForType() {
        return (B) dynamicMethod(d.NEW_BUILDER, null, null);
    }

    @SuppressWarnings("unchecked")
    public final M getDefaultInstanceForType() {
        return (M) dynamicMethod(d.GET_DEFAULT_INSTANCE, null, null);
    }

    /** The builder base: it builds on a fresh instance of its message. */
    public abstract static class a_2<M extends ed<M, B>, B extends a_2<M, B>> implements fp {

        private final M defaultInstance;
        private final M instance;

        @SuppressWarnings("unchecked")
        protected a_2(M defaultInstance) {
            this.defaultInstance = defaultInstance;
            this.instance = (M) defaultInstance.dynamicMethod(d.NEW_MUTABLE_INSTANCE, null, null);
        }

        public M getDefaultInstanceForType() {
            return defaultInstance;
        }

        public M build() {
            return instance;
        }
    }
}
