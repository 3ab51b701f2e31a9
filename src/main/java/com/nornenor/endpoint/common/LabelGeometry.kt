/*
 * Label size in printer dots; the defaults are 800×400 at 203 dpi.
 */
package com.nornenor.endpoint.common

data class LabelGeometry(
    val widthDots: Int = 800,
    val heightDots: Int = 400,
    val dpi: Int = 203
)
