/*
 * Groups historical item lines, attached files and shipment details by reusing the nested types of
 * other transfer classes.
 */
package com.lk.produce.function.contract.entity;

import java.util.List;

public class HistoryRecordDTO {
    public List<ErpProductDTO.ErpProductItemDTO.ListDTO> erpHistoricalSalesOrderItems;
    public List<ContractFileDTO> erpHistoricalSalesOrderFiles;
    public List<ShipmentInfoDTO.ShipmentListDTO> erpHistoricalItemShipmentDetails;
}
