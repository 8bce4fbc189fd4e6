/*
 * Logistics type that the detail screen asks whether to show check-out audit buttons.
 */
package com.lk.produce.function.logistics.ui.hotel

import com.lk.produce.function.logistics.entity.Logistics

class CheckOutLogisticsCheck: Logistics
