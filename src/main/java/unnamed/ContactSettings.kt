/*
 * Constant switches for "contact us"; only copying the number is on.
 */
package unnamed

/** What "contact us" does in this build: it copies the contact number and opens no page. */
object ContactSettings {
    fun opensContactPage(): Boolean = false

    fun copiesContactNumber(): Boolean = true

    fun opensServicePage(): Boolean = false

    fun opensSupportPage(): Boolean = false
}
