package com.daltavel.base;

/**
 * The reader module kinds; UHFManager.getUHFImplSigleInstance builds RMLib, SLRLib or MyLib for
 * them.
 */
public enum UHFModuleType {
    RM_MODULE,
    SLR_MODULE,
    UM_MODULE
}
