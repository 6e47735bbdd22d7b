package com.drarazo.pta.misc;

/**
 * The radio program's user types (com.drarazo.jglh.misc.UserTypeHolder); this program's UserBrief
 * is that program's, so isDJOrFMPublic takes it as it is.
 */
public class UserTypeHolder extends com.drarazo.jglh.misc.UserTypeHolder {

}
