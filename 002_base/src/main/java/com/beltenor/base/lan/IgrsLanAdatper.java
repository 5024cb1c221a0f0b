package com.beltenor.base.lan;

/**
 * Base of the LAN stack implementations; IgrsLanImpl implements every method of IgrsLan.
 */
abstract class IgrsLanAdatper implements IgrsLan {
}
