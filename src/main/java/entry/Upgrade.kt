/*
 * Plain holder for an upgrade status code and optional message.
 */
package entry

data class Upgrade(
    val status: Int,
    val upgradeMsg: String?
) {

}
