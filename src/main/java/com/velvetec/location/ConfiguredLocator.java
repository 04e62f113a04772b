/*
 * Drives LocatorBase from a ClientSettings object. setSettings must be called before locate or
 * isLocatingAllowed run, since both read the settings without a null check.
 */
package com.velvetec.location;

import android.os.Handler;

import com.velvetec.client.ClientContext;
import com.velvetec.client.ClientSettings;
import com.velvetec.client.PermissionNotGrantedException;

public class ConfiguredLocator extends LocatorBase
{
    protected ClientSettings _settings = null;

    public ConfiguredLocator(Handler messageHandler, ClientContext context) throws PermissionNotGrantedException
    {
        super(messageHandler, context);
    }

    public void setSettings(ClientSettings settings)
    {
        _settings = settings;
    }

    @Override
    protected boolean isLocatingAllowed() throws PermissionNotGrantedException
    {
        return (_settings.isLocatingEnabled() && super.isLocatingAllowed());
    }

    public void locate()
    {
        start(_settings.getRescanIntervalMs(), !_settings.isPassiveMode(), _settings.getGpsAccuracyLimit());
    }
}
