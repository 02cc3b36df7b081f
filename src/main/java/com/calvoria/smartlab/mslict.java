package com.calvoria.smartlab;

/**
 * Empty subclass; everything is inherited from com.calvoria.mslict.mslict.
 */
public class mslict extends com.calvoria.mslict.mslict {

}
