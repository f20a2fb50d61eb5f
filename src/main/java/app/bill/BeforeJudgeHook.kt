package app.bill

private typealias OP<V> = (stdControl: V, currentControl: V) -> Boolean

interface BeforeJudgeHook {
    /**
     * By default op returns true when the current value differs from the standard value under !=.
     */
    fun <V> regBeforeJudge(
        key: String,
        op: OP<V> = { stdControl, currentControl -> stdControl != currentControl }
    ): BeforeJudgeHook
}
