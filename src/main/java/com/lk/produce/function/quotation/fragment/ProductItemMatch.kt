/*
 * A predicate that is true when a draft line's optionId equals the id of the captured product
 * item.
 */
package com.lk.produce.function.quotation.fragment

import com.lk.produce.function.quotation.entity.DraftsDTO
import com.lk.produce.function.quotation.entity.ProductItemDTO

class ProductItemMatch(private val dto: ProductItemDTO) : (DraftsDTO.LinesDTO) -> Boolean {
    override fun invoke(line: DraftsDTO.LinesDTO): Boolean {
        return dto.id == line.optionId
    }
}
