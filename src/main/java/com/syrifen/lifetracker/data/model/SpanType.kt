/*
 * Serializable kinds of styling a TextSpan can apply.
 */
package com.syrifen.lifetracker.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class SpanType { UNDERLINE, ITALIC, SUBTITLE }
