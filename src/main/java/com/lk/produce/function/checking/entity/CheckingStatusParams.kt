package com.lk.produce.function.checking.entity

/**
 * New status of one attendance record.
 */
class CheckingStatusParams {
    var id: Int = 0
    var status: Int = 0
}
