/*
 * Serializable styled text range from start to end with one SpanType.
 */
package com.syrifen.lifetracker.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TextSpan(val start: Int, val end: Int, val type: SpanType)
