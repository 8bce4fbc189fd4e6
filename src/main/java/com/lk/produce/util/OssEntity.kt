/*
 * Temporary STS credentials and their expiration, as returned by the token request.
 */
package com.lk.produce.util

import androidx.annotation.Keep

@Keep
data class OssEntity(
    val accessKeyId: String?,
    val accessKeySecret: String?,
    val expiration: String?,
    val securityToken: String?
)
