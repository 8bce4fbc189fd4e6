/*
 * Holds a permission string, its list position, an optional module and a selection flag.
 */
package com.lk.produce.home.entity

import java.io.Serializable

data class DpEntity(val permission: String, var moduleEntity: ModuleEntity? = null, val index:Int, var isSelect:Boolean = false): Serializable {
    constructor(permission: String, index: Int) : this(permission, null, index)
}
