package app.function

/**
 * 定义支持6个类型入参的函数
 *
 * P1,P2,P3,P4,P5,P6 参数类型
 * R 返回类型
 */
interface Function6<P1:Any, P2:Any, P3:Any, P4:Any, P5:Any, P6:Any, R:Any>: Function<R> {
    /**
     * Not an operator, so callers must call invoke(...) by name. Arguments can't be null.
     */
    fun invoke(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5, p6: P6): R
}
