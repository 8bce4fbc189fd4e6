/*
 * Empty Logistics implementation; NoticeActivity creates one to call isLogisticsAdmin.
 */
package com.lk.produce.function.logistics.ui.notice

import com.lk.produce.function.logistics.entity.Logistics

class NoticeLogisticsAdmin : Logistics
