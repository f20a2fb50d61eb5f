package extensions

/**
 * The flags with every bit of flag cleared; the counterpart of CommonUtils.hasFlag.
 */
fun Long.removeFlag(flag: Number): Long = this and flag.toLong().inv()
