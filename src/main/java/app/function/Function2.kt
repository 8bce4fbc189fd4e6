package app.function

/**
 * 定义支持2个类型入参的函数
 *
 * P1,P2 参数类型
 * R 返回类型
 */
interface Function2<P1:Any, P2:Any, R: Any>:Function<R> {
    /**
     * Marked operator, so it can be called as f(p1, p2). Arguments can't be null.
     */
    operator fun invoke(p1: P1, p2: P2): R
}
