/*
 * Carries no members of its own; HotelActivity calls isLogisticsAdmin on it.
 */
package com.lk.produce.function.logistics.ui.hotel

import com.lk.produce.function.logistics.entity.Logistics

class HotelAdminChecker : Logistics
