/**
 * Empty internal class whose only content is the ProcessTrigger annotation with module CLIENT.
 */
@ProcessTrigger(module = Module.CLIENT)
internal class TriggerFile
