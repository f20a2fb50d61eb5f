/*
 * Content type for items with no encoded text, set by image rows.
 */
package com.renlalix.printer

object EmptyType : ContentType()
