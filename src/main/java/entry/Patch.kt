/*
 * Describes a patch; every field has a default, so it can be built with no arguments.
 */
package entry

data class Patch(
    val apkMd5: String = "",
    val md5: String = "",
    val modify: Long = 0L,
    val msg: String = "",
    val name: String = "",
    val path: String = "",
    val versionCode: Int = 0,
    val versionName: String = ""
)
