/*
 * String helpers for fixed-width padding, numbered-placeholder formatting, hex encoding and
 * decoding, emptiness and equality tests, and splitting on one character. appendPadded writes
 * padded text straight into a caller's StringBuilder; TimeUtils uses it for timestamp fields.
 * isEmpty is isBlankOrEmpty without trimming, and split uses it to decide whether to scan. Several
 * helpers return null or a fixed value for null input rather than throwing.
 */
package com.garsazo.common.util;

import com.garsazo.platform.util.PlatformFacade;

import java.util.Vector;

public class StringUtils
{
    /**
     * Adds fill characters until aLength is reached and never truncates. Example: pad("7", 3, '0',
     * true) gives "007".
     */
    public static String pad(String aInStr, int aLength, char aPadChar, boolean aPadLeft)
    {
        String lOutStr = aInStr;
        
        if (lOutStr == null)
        {
            return null;
        }
        
        int iLength = aInStr.length();
        if (iLength < aLength)
        {
            StringBuffer sbBuffer = new StringBuffer();
            
            if (!aPadLeft)
            {
                sbBuffer.append(aInStr);
            }
            
            while (iLength < aLength)
            {
                sbBuffer.append(aPadChar);
                iLength++;
            }
            
            if (aPadLeft)
            {
                sbBuffer.append(aInStr);
            }
            
            lOutStr = sbBuffer.toString();
        }
        
        return lOutStr;
    }
    
    /**
     * Placeholders are numbered from 1, so {1} takes aArgs[0]. A null argument is written as
     * "null", and a null array leaves the message unchanged.
     */
    public static String formatMessage(String aMessage, Object[] aArgs)
    {
        String sFormatted = aMessage;

        if (aArgs != null)
        {
            for (int iLoop = 0; iLoop < aArgs.length; iLoop++)
            {
                String sVal;
                if (aArgs[iLoop] == null)
                {
                    sVal = "null";
                }
                else
                {
                    sVal = aArgs[iLoop].toString();
                }
                sFormatted = PlatformFacade.replace(sFormatted, "{" + (iLoop + 1) + "}", sVal);
            }
        }

        return sFormatted;
    }

    public static String toHex(byte[] aInput)
	{
		String lResult = null;

		if (aInput != null)
		{
			StringBuffer sb = new StringBuffer();

			for (int loop = 0; loop < aInput.length; loop++)
			{
				// Masking with 0xFF maps a negative byte to 0..255, so (byte)-1 gives "ff", not
				// "ffffffff". Single digits get a leading zero.
				String sTmpHex = Integer.toHexString(aInput[loop] & 0xFF);
				if (sTmpHex.length() == 1)
				{
					sb.append("0");
				}

				sb.append(sTmpHex);
			}

			lResult = sb.toString();
		}

		return lResult;
	}

    /**
     * Same padding rule as pad, but appended to aBuilder; aPadHead true puts the fill before the
     * text. Input already at or over aLength is appended unchanged by the final line.
     */
    public static void appendPadded(StringBuilder aBuilder, String aInStr, int aLength, char aPadChar, boolean aPadHead)
    {
        if (aBuilder == null || aInStr == null)
        {
            return;
        }

        int iLength = aInStr.length();
        if (iLength < aLength)
        {
            if (!aPadHead)
            {
                aBuilder.append(aInStr);
            }

            while (iLength < aLength)
            {
                aBuilder.append(aPadChar);
                iLength++;
            }

            // With tail padding the text was already written, so returning here stops a second
            // copy.
            if (!aPadHead)
            {
                return;
            }
        }

        aBuilder.append(aInStr);
    }

    public static boolean isEmpty(String aInput)
    {
        return isBlankOrEmpty(aInput, false);
    }

    /**
     * Two nulls count as equal; one null never equals a string.
     */
    public static boolean isEqual(String aInput1, String aInput2)
    {
        boolean lResult = true;

        if (aInput1 == null && aInput2 == null)
        {
            lResult = true;
        }
        else if (aInput1 == null || aInput2 == null)
        {
            lResult = false;
        }
        else if (!aInput1.equals(aInput2))
        {
            lResult = false;
        }

        return lResult;
    }

    /**
     * With trim true, whitespace-only input also counts as blank.
     */
    public static boolean isBlankOrEmpty(String aInput, boolean trim)
    {
        boolean lResult;

        if (aInput == null)
        {
            lResult = true;
        }
        else if (aInput.length() == 0)
        {
            lResult = true;
        }
        else
        {
            if (trim)
            {
                lResult = (aInput.trim().length() == 0);
            }
            else
            {
                lResult = false;
            }
        }

        return lResult;
    }

    /**
     * Empty tokens between delimiters are kept, but a trailing empty token is dropped: "a,,b,"
     * gives ["a", "", "b"] and ",a" gives ["", "a"].
     */
    public static String[] split(String aInput, char aDelimiter)
	{
		Vector lVec = new Vector();
		
		String[] lResult = new String[] { "" };
		StringBuffer lCur = new StringBuffer();

		if (!isEmpty(aInput))
		{
			char[] lCharArray = aInput.toCharArray();
			for (int loop = 0; loop < lCharArray.length; loop++)
			{
				if (lCharArray[loop] == aDelimiter)
				{
					lVec.addElement(lCur.toString());
					lCur = new StringBuffer();
				}
				else
				{
					lCur.append(lCharArray[loop]);
				}
			}

			if (lCur.length() > 0)
			{
				lVec.addElement(lCur.toString());
			}
		}

		// Null or empty input collects nothing, so the input itself becomes the single element.
		if (lVec.size() == 0)
		{
			lVec.addElement(aInput);
		}
					
		lResult = new String[lVec.size()];
		lVec.copyInto(lResult);
				
		return lResult;
	}

    /**
     * Odd length, null or non-hex text gives null. Example: "0aff" decodes to {10, -1}, because
     * parseInt gives 255 and the byte cast wraps it.
     */
    public static byte[] fromHex(String aHex)
	{
		byte[] lResultBytes = null;

		try
		{
			if (aHex == null)
			{
				lResultBytes = null;
			}
			else
			{
				if ((aHex.length() % 2) != 0)
				{
					lResultBytes = null;
				}
				else
				{
					byte[] lTmpResultBytes = new byte[aHex.length() / 2];

					for (int loop = 0; loop < aHex.length() / 2; loop++)
					{
						String lLoopValue = aHex.substring(loop * 2, (loop * 2) + 2);

						byte lLoopByte = (byte)Integer.parseInt(lLoopValue, 16);

						lTmpResultBytes[loop] = lLoopByte;
					}

					lResultBytes = lTmpResultBytes;
				}
			}
		}
		catch (Exception e)
		{
			lResultBytes = null;

		}

		return lResultBytes;
	}


}
