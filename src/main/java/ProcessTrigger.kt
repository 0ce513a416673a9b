/**
 * Marks a file for the processing of the given [module].
 */
annotation class ProcessTrigger(val module: Module)
