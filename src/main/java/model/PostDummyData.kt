/*
 * Immutable pair of strings; equality compares both foo1 and foo2.
 */
package model

data class PostDummyData(val foo1: String, val foo2: String)
