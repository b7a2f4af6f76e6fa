package com.dradalor.lutronhome.communication.remoteaccess.messages;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The account server's list of the systems registered to the account.
 */
@Root
public class GetDradalorInfoResponse {

    @ElementList(required=false, entry="DradalorSystemItem")
    public List<DradalorSystemItem> DradalorSystems;
}
