package com.wh.us.activities.base;

import androidx.fragment.app.Fragment;

/**
 * Base for acknowledgement screens. Subclasses report through allChecked whether every check box
 * is ticked.
 */
public class WHBaseAcknowledgementFragment extends Fragment {

    /**
     * Holds a boolean value for whether every check box has been clicked
     * for every fragment that implements this class.
     */
    private boolean allChecked = false;

    /**
     * Getter method for AllChecked
     * @return allChecked
     */
    public boolean getAllChecked() {
        return allChecked;
    }

    /**
     * setter method for AllChecked
     * @param allChecked
     */
    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }

}
