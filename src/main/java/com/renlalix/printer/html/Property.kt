/*
 * Style property written as name:value;, with an empty value when it is null.
 */
package com.renlalix.printer.html

class Property<V>(name:String):HtmlElement(name){
    var value:V?=null
    override fun writeTo(sb: StringBuilder) {
        sb.append(tagName).append(':').append(value?:"").append(';')
    }
}
