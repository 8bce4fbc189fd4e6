package app.function

/**
 * 定义支持1个类型入参的函数
 *
 * P1 参数类型
 * R 返回类型
 */
interface Function1<P1:Any, R: Any>: Function<R> {
    /**
     * Marked operator, so an instance can be called as f(p1). Arguments can't be null.
     */
    operator fun invoke(p1: P1): R
}
