/*
 * Class attribute that collects names and writes each followed by a space, as in class="bold
 * center ".
 */
package com.renlalix.printer.html

class ClassAttribute:HtmlAttribute("class") {
    private val names= mutableListOf<AttributeValue>()
    override fun writeTo(sb:StringBuilder) {
        sb.append(' ').append(tagName).append("=\"")
        names.forEach { it.writeTo(sb);sb.append(' ') }
        sb.append('\"')
    }

    fun addAttribute(name:String){
        names.add(AttributeValue(name))
    }
}
