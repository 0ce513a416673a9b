/*
 * A serializable class with no properties, so it encodes as an empty JSON object.
 */
package cloud.cysatec.model

import kotlinx.serialization.Serializable

@Serializable
class StatisticListSectorData
