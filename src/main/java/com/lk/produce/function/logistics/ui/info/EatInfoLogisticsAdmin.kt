/*
 * Empty Logistics implementation; EatInfoActivity creates one to call isLogisticsAdmin.
 */
package com.lk.produce.function.logistics.ui.info

import com.lk.produce.function.logistics.entity.Logistics

class EatInfoLogisticsAdmin : Logistics
