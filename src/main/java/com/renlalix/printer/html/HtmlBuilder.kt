/*
 * Kotlin builder extensions that assemble an HtmlElement tree: tag adds child elements; style,
 * addClass and property attach attributes; and html wraps a body in a document whose head carries
 * fixed CSS classes.
 */
package com.renlalix.printer.html

fun HtmlElement.style(init:StyleElement.()->Unit){
    val styleElement=StyleElement("style")
    styleElement.init()
    addAttribute(styleElement)
}

fun HtmlElement.tag(name:String,init: HtmlElement.()->String){
     // The string the lambda returns becomes the new element's raw text content, and the element
     // is then appended to the receiver.
     HtmlElement(name).apply { content= AttributeValue(init(this)) }.apply(::addChild)
}

fun HtmlElement.addClass(vararg name: String){
    // reuse an existing class attribute when there is one
    val existing = attributes.firstOrNull { it.tagName=="class" } as? ClassAttribute
    // Calling addClass("bold") and then addClass("center") therefore yields one class attribute
    // holding both names.
    val clazz = existing ?:ClassAttribute()
    name.forEach { clazz.addAttribute(it) }
    if (existing == null) addAttribute(clazz)
}

fun HtmlElement.property(name: String,init: HtmlAttribute.()->String){
    HtmlAttribute(name).apply { content= AttributeValue(init()) }.apply(::addAttribute)
}

fun <V> StyleElement.styleProperty(name: String,init: Property<*>.()->V){
    // The value comes from the lambda, and properties are written in the order they are added.
    Property<V>(name).apply {value=init()}.apply(properties::add)
}

fun html(unused:Int,init: HtmlElement.()->Unit):HtmlElement{
    return HtmlElement("html").apply {
        addChild(HtmlElement("head").apply {
            // Fixed CSS defining the classes that addClass can refer to, such as center, bold,
            // double and half.
            addChild(AttributeValue("""
        <style>
      .flex-container {
  display: flex;
  justify-content: center;
  align-items: stretch;
}

.flex-container > div {
border:1px solid black;
  color: blank;
  display: flex;
  justify-content: center;
  flex-flow: column wrap;
}
         .center{
           text-align: center;
         }
         .right{
           text-align: right;
         }
         .left{
           text-align: left;
         }
         .underline {
            text-decoration:underline
         }
         .double{
           font-size:200%;
         }
         .half{
           width:50%
         }
         .bold{
            font-weight:bold;
         }
         </style>
            """))
        })
        addChild(HtmlElement("body").apply(init))
    }
}
