package app.common2;

/**
 * Single-method callback that delivers one value of type T.
 */
public interface ValueCallback2<T> {

    void invoke(T value);

    /** The name most callers use for [invoke]. */
    default void onResult(T value) {
        invoke(value);
    }

}
