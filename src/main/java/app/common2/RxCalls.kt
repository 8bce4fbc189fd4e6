package app.common2

import io.reactivex.Observable

/**
 * Turns a call that reports through a [ValueCallback2] into an Observable of its one result (see
 * RxUtils.kt). The names are the names callers use for the same two shapes: a call taking only
 * the callback, and a call taking one argument and the callback.
 */
object RxUtils {

    @JvmStatic
    fun <T : Any> toObservable(block: (ValueCallback2<T>) -> Any?): Observable<T> =
        { callback: ValueCallback2<T> -> block(callback); Unit }.toObservable()

    @JvmStatic
    fun <P, T : Any> toObservable(block: (P, ValueCallback2<T>) -> Any?, p: P): Observable<T> =
        { param: P, callback: ValueCallback2<T> -> block(param, callback); Unit }.toObservable(p)

    @JvmStatic
    fun <P, T : Any> toObservableWithParam(block: (P, ValueCallback2<T>) -> Any?, p: P): Observable<T> =
        toObservable(block, p)

    @JvmStatic
    fun <P, T : Any> toObservableWithArg(block: (P, ValueCallback2<T>) -> Any?, p: P): Observable<T> =
        toObservable(block, p)

    @JvmStatic
    fun <T : Any> observe(block: (ValueCallback2<T>) -> Any?): Observable<T> = toObservable(block)

    @JvmStatic
    fun <P, T : Any> observeWith(block: (P, ValueCallback2<T>) -> Any?, p: P): Observable<T> =
        toObservable(block, p)
}

fun <P, T : Any> toObservable(block: (P, ValueCallback2<T>) -> Any?, p: P): Observable<T> =
    RxUtils.toObservable(block, p)
