/*
 * Text row item; by default, resolve returns content through Defaults.textSupply.
 */
package com.renlalix.printer

class TextItem(val content: String, val style: Style = Defaults.defaultStyle, val align: Align = Align.LEFT, supply: Extractor<String, TextItem> = Defaults.textSupply, size: Int = 1) : SupplyItem<String>(supply, size)
