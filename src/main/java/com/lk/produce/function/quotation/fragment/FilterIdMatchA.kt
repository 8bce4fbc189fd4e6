/*
 * A predicate that matches any FilterDTO whose id equals the id of the captured FilterDTO.
 */
package com.lk.produce.function.quotation.fragment

import com.lk.produce.function.quotation.entity.FilterDTO

class FilterIdMatchA(private val dto: FilterDTO) : (FilterDTO) -> Boolean {
    override fun invoke(data: FilterDTO): Boolean {
        return dto.id == data.id
    }
}
