package com.lk.produce.function.clock.entity

/**
 * The day whose punch counts are asked for.
 */
class ClockParams(val clockDate: String?)
