package cloud.cysatec.model.wrapper

/**
 * Holds binary content, which the JSON carries as a Base64 string.
 */
class ByteArrayWrapper(val bytes: ByteArray)
