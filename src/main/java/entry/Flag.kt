/*
 * Wraps a Long bit set. plus sets bits with OR and minus clears them with AND NOT. Each returns a
 * new Flag.
 */
package entry

class Flag(val flag:Long){
    operator fun minus(flag:Flag):Flag{
        // For example, 0b0111 minus 0b0010 gives 0b0101, and 0b0001 minus 0b0010 stays 0b0001.
        return Flag(this.flag and flag.flag.inv())
    }
    operator fun plus(flag: Flag):Flag{
        return Flag(this.flag or flag.flag)
    }

    operator fun minus(flag:ShowType):Flag{
        return Flag(this.flag and flag.flag.inv())
    }
    operator fun plus(flag: ShowType):Flag{
        return Flag(this.flag or flag.flag)
    }

    operator fun minus(flag:ClickType):Flag{
        return Flag(this.flag and flag.flag.inv())
    }
    operator fun plus(flag: ClickType):Flag{
        return Flag(this.flag or flag.flag)
    }
}
