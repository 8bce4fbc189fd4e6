package app.common2

import io.reactivex.Observable

/**
 * Each result is passed to emitter.onNext and then emitter.onComplete, only while emitter.isDisposed is false.
 */
fun <T : Any> (ValueCallback2<T>.() -> Unit).toObservable(): Observable<T> {

    return Observable.create<T> { emitter ->
        try {
            // 提供一个 ValueCallback2<T> 的实现，结果会通过 emitter 发出
            this.invoke(ValueCallback2 { result ->
                if (!emitter.isDisposed) {
                    if (result != null) emitter.onNext(result) else emitter.onError(NullPointerException("onNext called with null"))
                    emitter.onComplete()
                }
            })
        } catch (e: Exception) {
            // Only exceptions thrown synchronously by the block arrive here. Once emitter.isDisposed is
            // true they are printed rather than sent to onError.
            if (!emitter.isDisposed) {
                emitter.onError(e)
            } else {
                e.printStackTrace()
            }
        }
    }
}

fun <T : Any, R> (R.(ValueCallback2<T>) -> Unit).toObservable(
    r: R
): Observable<T> {

    return Observable.create<T> { emitter ->
        try {
            this.invoke(r, ValueCallback2 { result ->
                if (!emitter.isDisposed) {
                    if (result != null) emitter.onNext(result) else emitter.onError(NullPointerException("onNext called with null"))
                    emitter.onComplete()
                }
            })
        } catch (e: Exception) {
            if (!emitter.isDisposed) {
                emitter.onError(e)
            } else {
                e.printStackTrace()
            }
        }
    }
}
