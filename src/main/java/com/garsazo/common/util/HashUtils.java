/*
 * Produces SHA-1 digests through PlatformFacade from a string's UTF-8 bytes, falling back to the
 * default charset if UTF-8 is unsupported. hashToHex returns the digest as lowercase hex via
 * StringUtils.toHex, and getDeviceHash hashes the GUID concatenated with the app ID.
 */
package com.garsazo.common.util;

import com.garsazo.platform.device.DeviceInfo;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ZdaAgent;

import java.io.UnsupportedEncodingException;

public class HashUtils
{
    public static String hashToHex(String aValue)
    {
        String lResult = null;

        byte[] lValueBytes;
        try { lValueBytes = aValue.getBytes("UTF-8"); }
        catch (UnsupportedEncodingException e) { lValueBytes = aValue.getBytes(); }

        byte[] lHash = PlatformFacade.sha1(lValueBytes);
        // A null digest gives a null result instead of a hex string.
        if (lHash != null)
        {
            lResult = StringUtils.toHex(lHash);
        }

        return lResult;
    }

    public static byte[] getDeviceHash()
    {
        byte[] lHashBytes;

        try
        {
            String lIdValue = ZdaAgent.getInstance().getGuidProvider().getGuid() + DeviceInfo.getAppId();

            byte[] lValueBytes;
            try { lValueBytes = lIdValue.getBytes("UTF-8"); }
            catch (UnsupportedEncodingException e) { lValueBytes = lIdValue.getBytes(); }

            lHashBytes = PlatformFacade.sha1(lValueBytes);
        }
        catch (Exception e)
        {
            // Any failure, such as fetching the GUID, yields null, so callers must handle a
            // missing hash.
            lHashBytes = null;
        }

        return lHashBytes;
    }
}
