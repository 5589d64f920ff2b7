/*
 * Immutable description of one device channel, compared by all four values.
 */
package model

data class ChannelModel(
        val deviceId: String,
        val numberOfChanel: Int,
        val chanelNumber: Int,
        val chanelName: String
)
