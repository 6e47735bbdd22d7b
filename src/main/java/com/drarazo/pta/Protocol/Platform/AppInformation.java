/*
 * Adds nothing to the base bean but its own serialVersionUID for Java serialization.
 */
package com.drarazo.pta.Protocol.Platform;

/**
 * The newest version of the app as VersionHandler reads it: the radio program's bean of the same
 * name, under the name this package uses.
 */
public class AppInformation extends com.drarazo.protocol.platform.AppInformation {

	private static final long serialVersionUID = 1L;

}
