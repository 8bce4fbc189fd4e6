/*
 * Abstract integer measure whose companion Empty is itself a Measure, forwarding getValue to the
 * platform's default instance fetched once.
 */
package app.random

import java.io.Serializable
import platform.MeasureProvider

abstract class Measure {

    abstract fun getValue(): Int

    /**
     * 委托给平台提供的默认实例.
     */
    companion object Empty : Measure(), Serializable {

        private val DEFAULT: Measure = MeasureProvider.instance.defaultMeasure()

        override fun getValue(): Int {
            return DEFAULT.getValue()
        }

    }

}
