/*
 * Role constants, which Java sees as static fields of ChatterKt.
 */
@file:JvmName("ChatterKt")

package com.garrilio.core

const val UserRole = "user"
const val AgentRole = "agent"
