package permissiondialog

import java.io.Serializable

/** Why the app asks for a permission: shown over the system request while it is open. */
class PermissionInfo(@JvmField val title: String?, @JvmField val content: String?) : Serializable
