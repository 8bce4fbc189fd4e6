package com.lk.produce.home.entity

import java.io.Serializable

/**
 * Serializable because DpEntity holds one, and serializing a DpEntity writes this object too.
 */
data class ModuleEntity(
    var moduleId: Int, // 模块id
    var moduleName: String?, // 模块名
    var moduleEnum: String?,
    var moduleDist: String?,
    var parentId: Int, // 父级id
    var moduleState: Int, // 模块状态
    var moduleSort: Int, // 排序
    var remark: String?, // 备注
    var moduleTime: String?,
    var creator: String?, // 创建人
    var moduleUpdateTime: String?, // 更新时间
    var modifier: String? // 修改人
) : Serializable
