package fragments

/**
 * name is read-only, while isOpen is a var that can be toggled on the same instance.
 */
data class MainInputInfo(val name:String, var isOpen:Boolean)
