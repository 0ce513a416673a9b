package cloud.cysatec.model

/**
 * What a [ResultList] holds.
 */
interface ResultItem
