/*
 * Calls the given suspending getter with the nullable id and returns its result unchanged.
 */
package cloud.cysatec.client

internal suspend fun invokeGetter(getter: suspend (Long?) -> Any?, id: Long?): Any? = getter(id)
