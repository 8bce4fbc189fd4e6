package app.common2

import nc.e_2

/**
 * Each result is passed to emitter.c and then emitter.a, only while emitter.b() is false.
 */
fun <T> (ValueCallback2<T>.() -> Unit).toObservable(): e_2<T> {

    return e_2.f<T> { emitter ->
        try {
            // 提供一个 ValueCallback2<T> 的实现，结果会通过 emitter 发出
            this.invoke(ValueCallback2 { result ->
                if (!emitter.b()) {
                    emitter.c(result)
                    emitter.a()
                }
            })
        } catch (e: Exception) {
            // Only exceptions thrown synchronously by the block arrive here. Once emitter.b() is
            // true they are printed rather than sent to onError.
            if (!emitter.b()) {
                emitter.onError(e)
            } else {
                e.printStackTrace()
            }
        }
    }
}

fun <T, R> (R.(ValueCallback2<T>) -> Unit).toObservable(
    r: R
): e_2<T> {

    return e_2.f<T> { emitter ->
        try {
            this.invoke(r, ValueCallback2 { result ->
                if (!emitter.b()) {
                    emitter.c(result)
                    emitter.a()
                }
            })
        } catch (e: Exception) {
            if (!emitter.b()) {
                emitter.onError(e)
            } else {
                e.printStackTrace()
            }
        }
    }
}
