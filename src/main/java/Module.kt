/**
 * The modules that [ProcessTrigger] names.
 */
enum class Module {
    /**
     * The only constant, so ProcessTrigger can only ever name CLIENT.
     */
    CLIENT
}
