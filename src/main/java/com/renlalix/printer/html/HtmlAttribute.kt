/*
 * Writes a space, the name, then the content inside double quotes.
 */
package com.renlalix.printer.html

open class HtmlAttribute(name: String):HtmlElement(name) {

    override fun writeTo(sb: StringBuilder) {
        sb.append(' ').append(tagName).append("=\"")
        content?.writeTo(sb)
        sb.append('"')
    }
}
