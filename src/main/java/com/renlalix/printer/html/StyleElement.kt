/*
 * Style attribute whose properties are written back to back inside quotes, as in
 * style="color:red;width:50%;".
 */
package com.renlalix.printer.html

class StyleElement(name:String):HtmlAttribute(name){
    val properties= mutableListOf<Property<*>>()
    override fun writeTo(sb: StringBuilder) {
        sb.append(' ').append(tagName).append("=\"")
        properties.forEach {
            it.writeTo(sb)
        }
        sb.append('\"')
    }
}
