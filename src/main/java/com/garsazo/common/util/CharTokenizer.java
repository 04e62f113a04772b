/*
 * Splits a string into tokens on a single delimiter character, treating any run of delimiters as
 * one separator. One position index is the shared state: readToken consumes text and advances it,
 * while hasMoreElements only scans ahead from it. Both the tokenizer-style methods and the
 * Enumeration methods route to these two.
 */
package com.garsazo.common.util;

import java.util.Enumeration;

public class CharTokenizer implements Enumeration
{
    private String input;
    /**
     * Index of the next character to examine; after the last token it can sit one past the input
     * length.
     */
    private int position;
    private char delimiter;

    public CharTokenizer(String aString, char aDelimiter)
    {
        // Null is rejected here so the other methods can call input.length() without checking.
        if (aString == null)
        {
            throw new NullPointerException();
        }

        position = 0;
        delimiter = aDelimiter;
        input = aString;
    }

    public synchronized boolean hasMoreTokens()
    {
        return hasMoreElements();
    }

    public synchronized String nextToken()
    {
        return readToken();
    }

    /**
     * Example with "a,,b" and ',': the first call returns "a" and leaves position at 2; the second
     * call skips index 2 and returns "b". Once no tokens remain, a call returns "".
     */
    public synchronized String readToken()
    {
        StringBuffer lResult = new StringBuffer();

        try
        {
            while (position < input.length() && input.charAt(position) == delimiter)
            {
                ++position;
            }

            while (position < input.length())
            {
                char lCur = input.charAt(position);
                if (lCur == delimiter)
                {
                    break;
                }

                lResult.append(lCur);
                ++position;
            }

            // Steps over the delimiter that ended the loop; the < checks tolerate position running
            // past the end.
            ++position;
        }
        catch (Exception e)
        {
        }

        return lResult.toString();
    }

    @Override
    public synchronized boolean hasMoreElements()
    {
        // Scans a local copy so asking for more tokens never consumes delimiters.
        int lPos = position;

        while (lPos < input.length() && input.charAt(lPos) == delimiter)
        {
            ++lPos;
        }

        return (lPos < input.length());
    }

    @Override
    public Object nextElement()
    {
        return readToken();
    }
}
