package fragments

/**
 * name is read-only, while open is a var that can be toggled on the same instance.
 */
data class MainInputInfo(val name:String, var open:Boolean)
