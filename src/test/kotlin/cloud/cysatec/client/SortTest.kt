/*
 * Pins the strings Sort builds: a bare field name for ascending, a leading minus for descending,
 * several fields joined by a comma and a space, and the revision constants.
 */
package cloud.cysatec.client

import kotlin.test.Test
import kotlin.test.assertEquals

class SortTest {

    @Test
    fun `sort strings`() {
        assertEquals("name", Sort.byField("name"))
        assertEquals("-name", Sort.byField("name", descending = true))
        assertEquals("name, -number", Sort.byMultipleFields("name", Sort.byField("number", true)))
        assertEquals("revision", Sort.REVISION)
        assertEquals("-revision", Sort.REVISION_DESCENDING)
    }
}
