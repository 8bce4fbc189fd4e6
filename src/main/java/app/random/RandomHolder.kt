/*
 * Supplies RandomSource's Random by casting the value held in its own RandomStorage.
 */
package app.random

import java.util.Random

/**
 * 随机管理器.
 */
class RandomHolder : RandomSource() {

    private val implStorage = RandomStorage()

    override fun getRandom(): Random {
        return implStorage.get() as Random
    }

}
