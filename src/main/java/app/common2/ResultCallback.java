/*
 * Receives a result in onSuccess; onCancel is optional and does nothing unless overridden.
 */
package app.common2;

public interface ResultCallback<T> {
    void onSuccess(T object);

    default void onCancel() {
    }
}
