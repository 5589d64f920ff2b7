/*
 * Notification record with a required integer id; title and message may be null.
 */
package model

data class Notifications(var id: Int, var title: String?, var message: String?)
