/*
 * Row builder whose builder property returns an HtmlTaskBuilder for further chaining.
 */
package com.renlalix.printer

class HtmlRowBuilder(row: Row, htmlTaskBuilder: HtmlTaskBuilder):RowBuilder<HtmlTaskBuilder>(row, htmlTaskBuilder)
