/*
 * Raw text node that writes its string unescaped into the output.
 */
package com.renlalix.printer.html

class AttributeValue(private val value:String):HtmlElement("") {

    override fun writeTo(sb: StringBuilder) {
        sb.append(value)
    }
}
