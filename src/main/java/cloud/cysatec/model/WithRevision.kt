/*
 * Adds a nullable revision to ResultItem; each data class here overrides it in its constructor.
 */
package cloud.cysatec.model

/**
 * A [ResultItem] that carries the revision it was last written at.
 */
interface WithRevision : ResultItem {
    val revision: Long?
}
