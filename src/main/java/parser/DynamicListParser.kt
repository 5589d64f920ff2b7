/*
 * Bundles status, message and a list of DynamicModel items into one mutable record.
 */
package parser

import model.DynamicModel

class DynamicListParser {

    object Model {

        data class Result(
            var status: String,
            var message:String,
            var data: List<DynamicModel>
        )

    }
}
