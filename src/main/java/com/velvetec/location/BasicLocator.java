/*
 * Adds nothing to LocatorBase: the constructor passes the handler and client context straight to
 * the superclass.
 */
package com.velvetec.location;

import android.os.Handler;

import com.velvetec.client.ClientContext;
import com.velvetec.client.PermissionNotGrantedException;

public class BasicLocator extends LocatorBase
{
    public BasicLocator(Handler messageHandler, ClientContext context) throws PermissionNotGrantedException
    {
        super(messageHandler, context);
    }
}
