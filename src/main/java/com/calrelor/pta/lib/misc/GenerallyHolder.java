package com.calrelor.pta.lib.misc;

/**
 * The library's name for com.drarazo.jglh.misc.GenerallyHolder, which holds nextSerialNumber()
 * (a UUID without hyphens) that the traffic screens call.
 */
public class GenerallyHolder extends com.drarazo.jglh.misc.GenerallyHolder {
}
