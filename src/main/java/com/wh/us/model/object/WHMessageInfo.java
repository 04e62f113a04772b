/*
 * Immutable message record of id, text, display type and action, all fixed in the constructor. The
 * is* predicates read only the first character of the type or action and compare it to the
 * single-letter constants ignoring case, so "html" counts as HTML and "quit" as Quit. Empty text
 * makes every predicate false, and that check runs first, so charAt(0) is never reached on empty
 * text.
 */
package com.wh.us.model.object;

import com.wh.us.utils.WHUtility;

public class WHMessageInfo
{
    /**
     * Only the first letter is matched, so any word starting with the same letter in either case
     * matches too.
     */
    public static final String LMSG_TYPE_TEXT = "T";
    public static final String LMSG_TYPE_HTML = "H";
    public static final String LMSG_ACTION_DISMISS = "D";
    public static final String LMSG_ACTION_QUIT = "Q";
    public static final String LMSG_ACTION_PERSIST = "P";
    public static final String LMSG_ACTION_ACCEPT = "A";

    private final String myId;
    private final String myMessage;
    private final String myType;
    private final String myAction;

    public WHMessageInfo(String inId, String inMessage, String inType, String inAction)
    {
        myId = inId;
        myMessage = inMessage;
        myType = inType;
        myAction = inAction;
    }

    public String getId() {return myId;}
    public String getMessage() {return myMessage;}
    public String getType() {return myType;}
    public String getAction() {return myAction;}

    @Override
    public String toString()
    {
        return "(" + myId + "): '" + myMessage + "', type=" + myType + ", action=" + myAction;
    }

    public boolean isTypeHtml()
    {
        // For example, type "Html" gives "H", which equalsIgnoreCase "H", so true; type "T" gives
        // false.
        return(!WHUtility.isEmpty(myType)
                && String.valueOf(myType.charAt(0)).equalsIgnoreCase(LMSG_TYPE_HTML));
    }
    public boolean isActionDismiss()
    {
        return(!WHUtility.isEmpty(myAction)
                && String.valueOf(myAction.charAt(0)).equalsIgnoreCase(LMSG_ACTION_DISMISS));
    }
    public boolean isActionQuit()
    {
        return(!WHUtility.isEmpty(myAction)
                && String.valueOf(myAction.charAt(0)).equalsIgnoreCase(LMSG_ACTION_QUIT));
    }
    public boolean isActionPersist()
    {
        return(!WHUtility.isEmpty(myAction)
                && String.valueOf(myAction.charAt(0)).equalsIgnoreCase(LMSG_ACTION_PERSIST));
    }
    public boolean isActionAccept()
    {
        return(!WHUtility.isEmpty(myAction)
                && String.valueOf(myAction.charAt(0)).equalsIgnoreCase(LMSG_ACTION_ACCEPT));
    }
}
