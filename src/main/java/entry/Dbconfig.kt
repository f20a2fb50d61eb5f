/*
 * Database settings: file paths, two connection strings, an encryption switch and login
 * credentials.
 */
package entry

data class Dbconfig(
    val BackupPath: String,
    val ConnectionString: String,
    val EFConnectionString: String,
    val IsEncrypt: Boolean,
    val ModelDBPath: String,
    val ZTPath: String,
    val account: String,
    val address: String,
    val pwd: String
)
