/*
 * Turns a list of rows into an ESC/POS byte stream. Each row's width is split into column
 * rectangles, and padded text, raster images, barcodes and QR codes are written into an in-memory
 * buffer. bytes2 resets the buffer, lets the paper type prepare each row, then prints the row in
 * one pass or, for wrapping rows, line by line with a per-column character index. The shared
 * cursor field tracks the position within the current line in cells: text writes advance it, line
 * feeds reset it, and writeTextColumn reads it to pad, so columns must be written left to right.
 * The text property renders the same rows as HTML instead.
 */
package com.renlalix.printer.layout

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import com.renlalix.printer.Align
import com.renlalix.printer.BarcodeBitmaps
import com.renlalix.printer.BarcodeItem
import com.renlalix.printer.BarcodeType
import com.renlalix.printer.Defaults
import com.renlalix.printer.EmptyType
import com.renlalix.printer.ImageItem
import com.renlalix.printer.QrCodeType
import com.renlalix.printer.Row
import com.renlalix.printer.SupplyItem
import com.renlalix.printer.TextItem
import com.renlalix.printer.html.HtmlRows
import com.renlalix.printer.layout.PrinterHelper.PaperType
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

abstract class RowLayoutPrinter (
    printerType: PaperType,
    charset: Charset,
    rows: List<Row>
) : BasePrinter( printerType, charset, rows) {

    /** 当前打印光标在此行内的位置 */
    var cursor = 0

    protected val buffer = ByteArrayOutputStream().apply {
        size()
    }

    var indent = 0

    /**
     * 将一行按配置比例拆成矩形区域。
     *
     * @param row 目标行
     * @return 列矩形数组
     */
    protected fun calculateRects(row: Row): List<Rect> {
        // A non-negative lineWidth on the row is used as an index into rows. If the referenced row
        // has at least as many items, its column grid is reused.
        if (row.lineWidth >= 0 && rows[row.lineWidth].items.size >= row.items.size) {
            return calculateRects(rows[row.lineWidth])
        }
        // row.height serves as the gap between adjacent columns, so occupy is the total gap width
        // and usefulWidth is what remains for content.
        val lineWidth = printerType.lineWidth
        val itemSize = row.items.size
        val occupy = row.height*(itemSize-1)
        val usefulWidth = lineWidth - occupy
        val sum = row.items.sumOf { it.size }
        val test = usefulWidth/sum.toDouble()
        val result = ArrayList<Rect>(itemSize)
        // In the wide layout each column gets size times test cells, and the last one stretches to
        // the line end. Example: lineWidth 32, two items of size 1 and height 1 give usefulWidth
        // 31, test 15.5, and rects [0,15] and [16,32].
        if (test>2){
            var rightSide = 0
            row.items.forEachIndexed { index, item->
                val rect = Rect()
                rect.left = rightSide
                rightSide = if (index==itemSize-1){
                    lineWidth
                }else{
                    (rect.left+item.size*test).toInt()
                }
                rect.right = rightSide
                rightSide+=row.height
                result.add(rect)
            }
        }else{
            var rightSide = 0
            row.items.forEachIndexed { index, item->
                val rect = Rect()
                rect.left = rightSide
                // In the narrow layout (test at most 2), a text column's width is the display
                // width of its whole text times its size. Other columns take test, truncated,
                // times their size.
                val charWidth = if (item is TextItem){ item.resolve().sumOf { charWidth(it) } }else{ test.toInt()}
                rightSide = if (index == itemSize-1){
                        lineWidth
                    }else{
                        rect.left + charWidth*item.size
                    }
                rect.right = rightSide
                // If the next start plus the gap would pass the line end, the start wraps back by
                // lineWidth, so the following column begins near the start of the line.
                rightSide = if(rightSide + row.height>lineWidth){
                    rect.right + row.height - lineWidth
                }else{
                    rect.right + row.height
                }
                result.add(rect)
            }
        }
        return result
    }

    /**
     * 不换行地打印一行。
     */
    protected open fun writeSimpleRow(row: Row){
        // Items are written into their rects in order so the cursor only moves rightward, and a
        // single line feed closes the row.
        val rects = calculateRects(row)
        row.items.forEachIndexed { index, item->
            writeColumn(item, rects[index], row.height)
        }
        print()
    }

    override val text: CharSequence
        get() {
            // Rows are prepared here the same way bytes2 prepares them before printing.
            rows.forEach {
                printerType.prepare(it)
            }
            return HtmlRows(rows, 0).text
        }

    protected open fun wrapRowLines(row: Row): Int {
        val rects = calculateRects(row)
        // 计算最多行数
        val maxLines = if (row.isWrap) {
            row.items.mapIndexed { ci, c ->
                if (c is TextItem) {
                    countLines( c, rects[ci].width())
                } else 0
            }.maxOfOrNull { it } ?: 0
        } else {
            0
        }
        // 按行循环渲染
        val cursors = IntArray(row.items.size)  // 每个单元的指针
        for (lineIndex in 0 until maxLines) {
            row.items.forEachIndexed { ci, c ->
                if (cursors[ci] < 0) return@forEachIndexed // 该列已处理完
                val rect = rects[ci]
                when (c) {
                    is TextItem -> {
                        // 1. 按字符宽度算出本行可容纳字符数（纯文本空格=1，全角=2）
                        val width = rect.width()
                        val text = c.resolve()
                        var start = cursors[ci]
                        var end = start
                        var current = 0
                        // Characters are taken greedily while the running display width stays
                        // within the rect. Example: width 5 and "ab中cd" give widths 1, 2, 4, 5, so
                        // "ab中c" is written and d waits for the next line.
                        while (end < text.length) {
                            if (current + charWidth(text[end]) > width) break
                            current+=charWidth(text[end])
                            end++
                        }
                        if (end > start) {
                            // 2. 写出这一小段文本，样式保持与原行一致
                            val substring = text.substring(start, end)
                            // Each slice becomes a fresh TextItem keeping style, align and size,
                            // with the default supply.
                            val rawSubstring = TextItem(substring, c.style, c.align,Defaults.textSupply, c.size)
                            writeColumn(rawSubstring, rect, row.height)
                            cursors[ci] = end
                        } else {
                           // A column whose text is used up is filled with spaces to its right
                           // edge, so later columns on this line stay aligned.
                           writeColumn(TextItem(" ", c.style, Align.FILL, Defaults.textSupply, c.size), rect, row.height)
                        }
                    }
                    is BarcodeItem  -> {
                        // 二维码 / 条形码只在第一行出现
                        writeColumn(c, rect, row.height)
                        cursors[ci] = -1                      // 标记不再处理
                    }
                    is ImageItem-> {
                        // 图片只在第一行出现
                        writeBytes(c.resolve(), false)
                        cursors[ci] = -1
                    }
                }
            }
        }
        print()
        return maxLines
    }

    /**
     * 打印一行。
     * @param row 目标行
     */
    protected open fun printRow(row: Row) {
        if (row.isWrap) {
            wrapRowLines(row)
        }else{
            writeSimpleRow(row)
        }
        // After the row, a printer reset follows if any text column used bold, double or
        // underline, so those styles do not carry into the next row.
        if (row.items.any { it is TextItem&&(it.style.bold||it.style.double||it.style.underLine) }){
            clean()
        }
    }

    override val bytes2: ByteArray
        get() {
            // The buffer is cleared on every read, so each access rebuilds the whole stream from
            // rows.
            buffer.reset()
            rows.forEach {
                printerType.prepare(it)
                printRow(it)
            }
            return buffer.toByteArray()
        }

    /**
     * 根据实际写入字节数推进列内光标，并自动换到下一行。
     */
    protected fun advanceCursor(byteCount: Int) {
        cursor += byteCount       // 纯文本单字节+1，含中文双字节+2
        // The cursor wraps modulo lineWidth. Example: lineWidth 32, cursor 30 plus 4 gives 34,
        // stored as 2.
        if (cursor >= printerType.lineWidth) {
            cursor %= printerType.lineWidth
        }
    }

    /**
     * 把单列内容写入声明到 buffer 中。
     *
     * @param column 任一列
     */
    protected fun writeColumn(column: SupplyItem<*>, rect: Rect, lineHight:Int) {
        when (column) {
            // 文本列
            is TextItem  -> {
                // Style commands are written before the text and are not undone here; printRow
                // issues the reset.
                if (column.style.bold) connect()
                if (column.style.double) disconnect()
                if (column.style.underLine) flush()
                writeTextColumn(column, rect,lineHight)
            }

            // 条码/二维码/图片
            is BarcodeItem -> when (column.type){
                is BarcodeType->{
                    printBarCode(column.content, (column.type as BarcodeType).type, column.width, column.height)
                }
                QrCodeType ->{
                    printQrCode(column.content,column.width,column.height)
                }
                EmptyType->{
                    // For EmptyType the resolved bytes are decoded as an encoded image and printed
                    // as a raster at the item's width and height.
                    val imageBytes = column.resolve()
                    printImage(BitmapFactory.decodeByteArray(imageBytes, 0,imageBytes.size),column.width,column.height)
                }
            }
            is ImageItem->{
                writeBytes(column.resolve(), false)
            }
        }
    }

    /**
     * 按 Align 补空格后写 TextColumn。
     */
    protected fun writeTextColumn(column: TextItem, rect: Rect, lineHight:Int) {
        val content = column.resolve()
        val fea = content.toCharArray()
        val rawWidth = fea.sumOf { charWidth(it) }
        // Padding first moves the cursor to rect.left. If the cursor is already at or past
        // rect.left on a started line, two spaces are written instead.
        val diff = if (rect.left > cursor) {
            rect.left - cursor
        } else if (cursor > 0 && rect.left <= cursor) {
            2
        } else 0
        if (diff > 0) {
            writePadding(' ', diff)
        }
        // Measured after the padding, from the cursor to the rect's right edge.
        val availableWidth = rect.right - cursor
        when (column.align) {
            Align.LEFT -> {
                writeBytes(content.toByteArray(charset))
                // Text at least as wide as the space plus lineHight ends with a line feed;
                // otherwise the rest is padded. Example: rect [16,32], cursor 16, width 5,
                // lineHight 1 gives 5 < 17, so 11 spaces follow and the cursor reaches 32, which
                // wraps to 0.
                if (rawWidth>=lineHight+availableWidth) {
                    print()
                } else {
                    writePadding(' ', availableWidth - rawWidth )
                }
            }

            Align.CENTER -> {
                if (rawWidth<lineHight+availableWidth) {
                    // Both sides get the same padding, so an odd remainder is dropped. Example:
                    // available 10 and width 3 give 3 spaces on each side, 9 cells in total.
                    val lp = (availableWidth - rawWidth) / 2
                    writePadding(' ', lp)
                    writeBytes(content.toByteArray(charset))
                    writePadding(' ',lp)
                }else{
                    writeBytes(content.toByteArray(charset))
                    print()
                }
            }

            Align.RIGHT -> {
                if (rawWidth<lineHight+availableWidth) {
                    writePadding(' ', availableWidth  - rawWidth )
                    writeBytes(content.toByteArray(charset))
                }else{
                    writeBytes(content.toByteArray(charset))
                    print()
                }
            }

            Align.FILL    -> {
                // Repeats the content, cycling through it, until the counted width reaches
                // rect.right, so a 2-cell character can overshoot the edge by one.
                var realWidth = cursor
                var index = 0
                while (realWidth<rect.right){
                    val charWidth = charWidth(content[index % content.length])
                    realWidth+=charWidth
                    writePadding(content[index % content.length],1)
                    index++
                }
            }
        }
    }

    /**
     * The cursor moves by byte count, not display width, so it matches charWidth only when the
     * charset's byte lengths equal those widths.
     */
    protected fun writeBytes(value:ByteArray, advanceCursor:Boolean = true){
        buffer.write(value)
        if (advanceCursor){
            advanceCursor(value.size)
        }
    }

    protected fun writePadding(char: Char ,count: Int){
        repeat(count){
            writeChar(char,true)
        }
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits of the char code, while the cursor
     * advances by the char's display width.
     */
    protected fun writeChar(char:Char,advanceCursor: Boolean){
        buffer.write(char.code)
        if (advanceCursor){
            advanceCursor(charWidth(char))
        }
    }

    // 给定一个 TextColumn 和允许的最大行宽，返回最少行数
    protected fun countLines(column: TextItem, pixelWidth: Int): Int {
        // Starts a new line whenever the next char would overflow. Example: width 4 and "ab中c"
        // (widths 1, 1, 2, 1) fill 4 on the first line and put c on a second, returning 2. Empty
        // text still counts as one line.
        val text = column.resolve()
        val chars = text.toCharArray()
        var lines = 1
        var rawWidth = 0
        for (ch in chars) {
            val cw = charWidth(ch)
            if (rawWidth + cw > pixelWidth) {
                lines++
                rawWidth = 0
            }
            rawWidth += cw
        }
        return lines
    }

    // 可见 ASCII 字符占 1 格，其余占 2 格
    private fun charWidth(ch: Char) = if (' ' > ch||'~'<ch) 2 else 1

    /**
     * 写入一条打印机指令文本（如 TSPL 的 BARCODE），不移动光标。
     */
    protected fun writeCommand(command: String) {
        writeBytes(command.toByteArray(charset), false)
    }

    /**
     * TSPL：打印缓冲区中的一张标签。
     */
    protected fun printLabel() {
        writeCommand("PRINT 1\r\n")
    }

    // 以下为 ESC/POS 指令

    /** 换行（LF），光标回到行首。 */
    override fun print() {
        writeBytes(byteArrayOf(0x0A), false)
        // Resetting the cursor here lets writeTextColumn's padding restart from the line start.
        cursor = 0
    }

    /** 初始化打印机（ESC @），清除加粗、倍高与下划线。 */
    override fun clean() {
        writeBytes(byteArrayOf(0x1B, 0x40), false)
    }

    /** 加粗（ESC E 1）。 */
    override fun connect() {
        writeBytes(byteArrayOf(0x1B, 0x45, 0x01), false)
    }

    /** 倍宽倍高（GS ! 0x11）。 */
    override fun disconnect() {
        writeBytes(byteArrayOf(0x1D, 0x21, 0x11), false)
    }

    /** 下划线（ESC - 1）。 */
    override fun flush() {
        writeBytes(byteArrayOf(0x1B, 0x2D, 0x01), false)
    }

    /**
     * 光栅位图（GS v 0）。未给宽度时按纸宽（每字符 12 点）缩小，未给高度时保持宽高比。
     */
    override fun printImage(bitmap: Bitmap, width: Int, height: Int) {
        // Example: a 600x300 bitmap with lineWidth 32 and no size given gets w 384, h 192 and 48
        // bytes per row.
        val w = if (width > 0) width else minOf(bitmap.width, printerType.lineWidth * 12)
        val h = if (height > 0) height else bitmap.height * w / bitmap.width
        val image = if (w == bitmap.width && h == bitmap.height) bitmap else Bitmap.createScaledBitmap(bitmap, w, h, true)
        val bytesPerRow = (w + 7) / 8
        // The header is GS v 0 with mode 0, then the width in bytes and the height in dots, each
        // as low byte then high byte.
        writeBytes(byteArrayOf(0x1D, 0x76, 0x30, 0x00,
            (bytesPerRow and 0xFF).toByte(), (bytesPerRow shr 8).toByte(),
            (h and 0xFF).toByte(), (h shr 8).toByte()), false)
        val line = ByteArray(bytesPerRow)
        for (y in 0 until h) {
            line.fill(0)
            for (x in 0 until w) {
                val pixel = image.getPixel(x, y)
                // 不透明且偏暗的点打黑
                val gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100
                if (Color.alpha(pixel) > 127 && gray < 128) {
                    // Each row packs 8 pixels per byte with the leftmost pixel in the most
                    // significant bit; the line array is cleared and reused for every row.
                    line[x / 8] = (line[x / 8].toInt() or (0x80 shr (x % 8))).toByte()
                }
            }
            writeBytes(line, false)
        }
    }

    /** 二维码按位图打印，未给尺寸时占半个纸宽。 */
    override fun printQrCode(value: String, width: Int, height: Int) {
        // Without a width the size is lineWidth times 6 dots, e.g. 192 for lineWidth 32. Otherwise
        // the smaller of width and height, or width alone, gives a square.
        val size = if (width > 0) minOf(width, if (height > 0) height else width) else printerType.lineWidth * 6
        printImage(BarcodeBitmaps.toQrBitmap(value, size, size), size, size)
    }
}
