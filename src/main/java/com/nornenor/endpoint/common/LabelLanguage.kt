/*
 * Contract for a label language that renders label content into a string.
 */
package com.nornenor.endpoint.common

interface LabelLanguage {
    val name: String

    fun render(content: LabelContent, geometry: LabelGeometry = LabelGeometry()): String
}
