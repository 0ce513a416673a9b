/*
 * The list holds no class and serializer pairs, so it gives no model enum a serializer.
 */
package cloud.cysatec.model.serializer

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

/**
 * The serializers that the client registers for the model package's enums; it has none yet.
 */
object EnumSerializers {
    val serializers: List<Pair<KClass<Any>, KSerializer<Any>>> = emptyList()
}
