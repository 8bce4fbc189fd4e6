package app.options

import refresh.RefreshEvent

interface OptionSource {

    /**
     * Supplies the option texts for one index, built from a refresh event.
     */
    fun loadOptions(index: Int, data: RefreshEvent) : List<String>

}
