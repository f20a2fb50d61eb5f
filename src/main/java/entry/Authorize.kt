/*
 * Holds the server and client version strings, a day count and two timestamps.
 */
package entry

data class Authorize(
    val BSVersion: String,
    val CSVersion: String,
    val Day: Int,
    val LastTime: String,
    val NowTime: String,
    val Version: String
):BaseResponse()
