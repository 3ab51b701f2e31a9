package slr.rfidlib;

/**
 * Type of SLRLib's epcData field, which nothing reads or writes.
 */
class EPCData {
}
