package mvp;

/**
 * The view a presenter reports to. Every method does nothing unless the view overrides it.
 */
public interface MvpView {

    default void showLoading() {
    }

    default void showLoading(String tips) {
    }

    default void hideLoading() {
    }

    default void onSuccess(Object data) {
    }

    default void onError(Object error) {
    }

    default void handleMessage(ApiResponse<?> message) {
    }
}
