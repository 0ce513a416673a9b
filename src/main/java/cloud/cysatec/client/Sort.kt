/*
 * Builds sort strings in which a leading minus marks a field as descending and several fields are
 * joined into one string.
 */
package cloud.cysatec.client

object Sort {

  @JvmStatic
  fun byField(
    field: String,
    descending: Boolean = false
  ): String {
    // For example, byField("name", true) gives "-name".
    return if (descending) "-$field" else field
  }

  @JvmStatic
  fun byMultipleFields(
    vararg fields: String
  ): String {

    // Uses the default ", " separator, so ("a", "-b") gives "a, -b".
    return fields.joinToString()
  }

  const val REVISION = "revision"
  const val REVISION_DESCENDING = "-$REVISION"
}
