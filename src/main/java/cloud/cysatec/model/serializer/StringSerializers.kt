/*
 * Kotlinx serializers that carry decimals, dates, times, UUIDs and bytes as JSON strings. Each
 * object only gives StringSerializer a descriptor name and a format and parse pair.
 * StringSerializer declares a STRING primitive and sends every encode and decode through that
 * pair.
 */
package cloud.cysatec.model.serializer

import cloud.cysatec.model.wrapper.ByteArrayWrapper
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a value as a JSON string made by [format] and reads it back with [parse].
 */
abstract class StringSerializer<T : Any>(
    name: String,
    private val format: (T) -> String,
    private val parse: (String) -> T
) : KSerializer<T> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeString(format(value))

    /**
     * A string that parse rejects, such as a malformed UUID, makes decoding throw parse's
     * exception.
     */
    override fun deserialize(decoder: Decoder): T = parse(decoder.decodeString())
}

/**
 * toPlainString avoids exponent notation, so 1E+3 is written as 1000 and the BigDecimal
 * constructor reads back the same numeric value.
 */
object BigDecimalSerializer : StringSerializer<BigDecimal>("BigDecimal", BigDecimal::toPlainString, ::BigDecimal)

object LocalDateSerializer : StringSerializer<LocalDate>("LocalDate", LocalDate::toString, LocalDate::parse)

object LocalTimeSerializer : StringSerializer<LocalTime>("LocalTime", LocalTime::toString, LocalTime::parse)

object OffsetDateTimeSerializer : StringSerializer<OffsetDateTime>("OffsetDateTime", OffsetDateTime::toString, OffsetDateTime::parse)

object UUIDSerializer : StringSerializer<UUID>("UUID", UUID::toString, UUID::fromString)

/**
 * Bytes use standard Base64 both ways; for example, bytes 1, 2 and 3 become AQID.
 */
object ByteArrayWrapperSerializer : StringSerializer<ByteArrayWrapper>(
    "ByteArrayWrapper",
    { Base64.getEncoder().encodeToString(it.bytes) },
    { ByteArrayWrapper(Base64.getDecoder().decode(it)) }
)
