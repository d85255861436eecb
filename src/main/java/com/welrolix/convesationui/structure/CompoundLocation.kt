/*
 * A marker annotation kept only in source, for source-level checks and tooling.
 */
package com.welrolix.convesationui.structure

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class CompoundLocation
