/*
 * Holds one system entry read by the Simple XML framework, each public field bound to a child
 * element of the same name; ProjectName, TelnetUser and TelnetPass may be absent and then stay
 * null, while the other elements are required.
 */
package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class DradalorSystemItem {

    @Element
    public int DeviceId;
    @Element
    public String RepeaterMac;
    @Element
    public String LocalAddress;
    @Element
    public int LocalPort;
    @Element
    public String DradalorRemoteAccessExpirationDate;
    @Element(required=false)
    public String ProjectName;
    @Element(required=false)
    public String TelnetUser;
    @Element(required=false)
    public String TelnetPass;
    @Element
    public int CustomerId;
    @Element
    public int SystemTypeId;
    @Element
    public String Guid;
}
