package com.calvoria.smarthome;

/**
 * Empty subclass; all behavior comes from com.calvoria.mslict.mslict.
 */
public class mslict extends com.calvoria.mslict.mslict {
}
