/*
 * Declares an object in the Excel package that has no members.
 */
package io.excel

object ExlReader {
}
