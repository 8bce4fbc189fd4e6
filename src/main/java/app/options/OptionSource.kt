/*
 * Contract for loading a list of option strings by index, given a refresh layout.
 */
package app.options

import com.scwang.smart.refresh.layout.api.RefreshLayout

interface OptionSource {

    fun loadOptions(index: Int, data: RefreshLayout) : List<String>

}
