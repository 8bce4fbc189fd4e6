package app.function

/**
 * 定义支持4个类型入参的函数
 *
 * P1,P2,P3,P4 参数类型
 * R 返回类型
 */
interface Function4<P1:Any, P2:Any, P3:Any, P4:Any, R: Any>: Function<R> {
    /**
     * Marked operator, so it can be called with call syntax. Arguments can't be null.
     */
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
