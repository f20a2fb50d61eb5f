/*
 * Row builder whose builder property returns a BlueTaskBuilder for further chaining.
 */
package com.renlalix.printer

class BlueRowBuilder(row: Row,blueTaskBuilder: BlueTaskBuilder):RowBuilder<BlueTaskBuilder>(row,blueTaskBuilder){

}
