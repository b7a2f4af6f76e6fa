package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The account server's answer to a bridge request: where the bridge listens and the AES key
 * (Base64) of the session.
 */
@Root
public class InitiateTcpBridgeResponse {

    @Element
    public String IpAddress;
    @Element
    public int Port;
    @Element
    public String Key;
}
