package com.drarazo.pta.Protocol.Auth;

/**
 * What a login, a registration or a bound account gives: the uid, its token and when that
 * expires. The radio program's bean of the same name.
 */
public class Authority extends com.drarazo.protocol.auth.Authority {

}
