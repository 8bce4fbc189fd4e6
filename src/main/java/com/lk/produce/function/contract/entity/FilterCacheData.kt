/*
 * Holds the filter options and the current filter choices in one process-wide singleton, so every
 * screen that reads it sees the same state. The option lists keep their own isSelect flags, while
 * the currency, the types, the date ranges and the amounts are held as separate selected fields.
 * reset drops the choices but keeps the options, and clear does the same and also empties the
 * lists.
 */
package com.lk.produce.function.contract.entity

import com.lk.produce.function.bean.orders.AreaFilterDTO
import com.lk.produce.function.bean.orders.ErpSaleDepartmentDTO
import com.lk.produce.function.bean.orders.OrderFilterBase
import com.lk.produce.function.bean.orders.OrderFilterDTO

object FilterCacheData {
    var statusTypes: MutableList<OrderFilterDTO> = mutableListOf()
    var shipmentStatus: MutableList<ShipmentFilterStatus> = mutableListOf()
    var orderTypes: MutableList<OrderFilterDTO> = mutableListOf()
    var moneyUnits: MutableList<OrderFilterDTO> = mutableListOf()
    var departments: MutableList<ErpSaleDepartmentDTO> = mutableListOf()
    var areas: MutableList<AreaFilterDTO> = mutableListOf()
    var saleCompanyDTOs: MutableList<OrderFilterDTO> = mutableListOf()
    var countries: MutableList<OrderFilterDTO> = mutableListOf()

    /**
     * Runs reset first, so flags are cleared on the items before they are removed from the lists.
     */
    fun clear() {
        reset()
        statusTypes.clear()
        shipmentStatus.clear()
        orderTypes.clear()
        moneyUnits.clear()
        departments.clear()
        areas.clear()
        saleCompanyDTOs.clear()
        countries.clear()
    }

    // Selects the RMB currency if present, otherwise the first one
    fun defaultMoneyUnit() {
        // There is no break, so if more than one entry has the code RMB, the last one wins.
        moneyUnits.forEach {
            if (it.code == "RMB") selectCurrencyDTO = it
        }
        // The fallback applies only while the selection is still null, so a previous selection
        // survives when no RMB exists. An empty list yields null.
        if (selectCurrencyDTO == null) selectCurrencyDTO = moneyUnits.getOrNull(0)
    }

    fun reset() {
        // moneyUnits is not part of this loop; the currency choice lives only in
        // selectCurrencyDTO, which is cleared below.
        listOf(
            statusTypes, shipmentStatus, orderTypes,
            departments, areas, saleCompanyDTOs, countries
        ).forEach {
            it.forEach { it.isSelect = false }
        }

        selectCurrencyDTO = null

        selectMainType = null
        selectSendType = null
        selectUnSendType = null
        selectRefuseType = null

        selectSignStartTm = null
        selectSignEndTm = null

        selectShipmentStartTm = null
        selectShipmentEndTm = null

        selectCreateStartTm = null
        selectCreateEndTm = null

        selectModifyStartTm = null
        selectModifyEndTm = null

        selectSignatureStartTm = null
        selectSignatureEndTm = null

        recoverAmount = null
        debtAmount = null
    }

    /**
     * The type choices and each start/end time pair are plain strings; null means that the
     * criterion is not set.
     */
    var selectMainType: String? = null
    var selectSendType: String? = null
    var selectUnSendType: String? = null
    var selectRefuseType: String? = null

    var selectSignStartTm: String? = null
    var selectSignEndTm: String? = null

    var selectShipmentStartTm: String? = null
    var selectShipmentEndTm: String? = null

    var selectCreateStartTm: String? = null
    var selectCreateEndTm: String? = null

    var selectModifyStartTm: String? = null
    var selectModifyEndTm: String? = null

    var selectSignatureStartTm: String? = null
    var selectSignatureEndTm: String? = null

    var recoverAmount: String? = null
    var debtAmount: String? = null
    /**
     * Set by defaultMoneyUnit and cleared by reset; it refers to an element of moneyUnits rather
     * than to a copy of it.
     */
    var selectCurrencyDTO: OrderFilterDTO? = null
}
