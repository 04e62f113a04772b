/*
 * Shows the identity details held by WHACManager as rows of label and text field in a
 * RecyclerView, and in verify mode lets the user edit some of them and writes each edit back. One
 * of two build methods fills the row list from the manager: buildIdInfoList makes five summary
 * rows, and buildVerifyInfoList makes ten typed rows and switches on verify mode. onBindViewHolder
 * resets each recycled row and, in verify mode, attaches a TextWatcher to editable fields. Each
 * change stores the text in the row, then calls saveData to copy every row back into the manager,
 * then asks the fragment to refresh its button.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.signup.WHACVerifyFragment;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.utils.WHACUtility;

import java.util.ArrayList;
import java.util.List;

public class WHACScanIDInfoAdapter extends RecyclerView.Adapter<WHACScanIDInfoAdapter.WHACScanIDInfoAdapterViewHolder> {
    /**
     * Row model list shared by the build methods, saveData and binding; it stays null until a
     * build method or nothing has run.
     */
    private List<WHACScanIDInfoRowItem> idInfoList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Field types stored on each row; binding uses them to choose the keyboard type and the date
     * slash handling.
     */
    public static final int TYPE_NUMERIC = 1;
    public static int TYPE_STRING = 2;
    public static int TYPE_DATE = 3;
    public static final int REQUEST_CODE = 10;
    /**
     * Set true only by buildVerifyInfoList; binding makes fields editable only when it is true.
     */
    private boolean isVerify;
    /**
     * Only the two-argument constructor sets this; the verify-mode watcher and text color use it,
     * so editable verify rows need that constructor.
     */
    private WHACVerifyFragment fragment;

    public WHACScanIDInfoAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.isVerify = false;
    }

    public WHACScanIDInfoAdapter(Context context, WHACVerifyFragment verifyFrag) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.isVerify = false;
        this.fragment = verifyFrag;
    }

    /**
     * Builds ten rows in a fixed order (first, last, birth date, street, street 2, city, state,
     * zip, ID number, expiry) that saveData reads back by index. If the list already has rows it
     * returns at once, so a repeat call never duplicates them.
     */
    public void buildVerifyInfoList() {
        if (idInfoList == null) {
            idInfoList = new ArrayList<>();
        } else {
            if (idInfoList.size() > 0)
                return;
        }

        // Set before the rows are added, so any later bind treats them as verify rows.
        isVerify = true;

        idInfoList.add(new WHACScanIDInfoRowItem(
                context.getResources().getString(R.string.id_first_name),
                WHACManager.shareManager(context).getFirstNameString(), TYPE_STRING));
        idInfoList.add(new WHACScanIDInfoRowItem(
                context.getResources().getString(R.string.id_last_name),
                WHACManager.shareManager(context).getLastNameString(), TYPE_STRING));

        // Dates are shown in the form that WHACUtility.getFormatACDate returns, and saveData
        // writes that same displayed text back.
        String dobString = WHACUtility.getFormatACDate(WHACManager.shareManager(context).getDOBString());
        idInfoList.add(new WHACScanIDInfoRowItem(
                context.getResources().getString(R.string.id_date_of_birth), dobString, TYPE_DATE));

        // A missing address becomes an empty WHACAddress, so the five address rows are still
        // created and the indexes 3 to 7 keep their meaning.
        WHACAddress address = WHACManager.shareManager(context).getAddress();
        if (address == null) {
            address = new WHACAddress();
        }
        idInfoList.add(new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_street), address.getStreet1(), TYPE_STRING));
        idInfoList.add(new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_street_2), address.getStreet2(), TYPE_STRING));
        idInfoList.add(new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_city), address.getCity(), TYPE_STRING));
        idInfoList.add(new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_state), address.getState(), TYPE_STRING));
        idInfoList.add(new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_zip), address.getZip(), TYPE_NUMERIC));
        idInfoList.add(new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_number),
                WHACManager.shareManager(context).getIDNumberString(), TYPE_STRING));

        String expDateStr = WHACUtility.getFormatACDate(WHACManager.shareManager(context).getExpDateString());
        idInfoList.add(new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_expiration_date), expDateStr, TYPE_DATE));

    }

    /**
     * Builds five read-only summary rows of name, address, birth date, ID number and expiry. Like
     * the verify build, it does nothing if rows already exist, and it notifies the adapter once
     * they are added.
     */
    public void buildIdInfoList() {
        if (idInfoList == null) {
            idInfoList = new ArrayList<>();
        } else {
            if (idInfoList.size() > 0)
                return;
        }

        // First and last name are joined with one space.
        String fullName = WHACManager.shareManager(context).getFirstNameString() + " " + WHACManager.shareManager(context).getLastNameString();
        WHACScanIDInfoRowItem name = new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_full_name), fullName);
        WHACScanIDInfoRowItem address = new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_address), getFullAddressString(WHACManager.shareManager(context).getAddress()));
        WHACScanIDInfoRowItem id = new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_number), WHACManager.shareManager(context).getIDNumberString());
        String dobStr = WHACUtility.getFormatACDate(WHACManager.shareManager(context).getDOBString());
        String expDateStr = WHACUtility.getFormatACDate(WHACManager.shareManager(context).getExpDateString());
        WHACScanIDInfoRowItem dob = new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_date_of_birth), dobStr);
        WHACScanIDInfoRowItem expDate = new WHACScanIDInfoRowItem(context.getResources().getString(R.string.id_expiration_date), expDateStr);

        idInfoList.add(name);
        idInfoList.add(address);
        idInfoList.add(dob);
        idInfoList.add(id);
        idInfoList.add(expDate);
        notifyDataSetChanged();
    }

    /**
     * Copies rows 0 to 9 back into the manager by position, so it assumes the ten-row layout from
     * buildVerifyInfoList. With the five-row summary list, get(5) would throw
     * IndexOutOfBoundsException.
     */
    public void saveData() {
            WHACManager.shareManager(context).setFirstNameString(idInfoList.get(0).info);
            WHACManager.shareManager(context).setLastNameString(idInfoList.get(1).info);
            WHACManager.shareManager(context).setDOBString(idInfoList.get(2).info);

            // A new WHACAddress is built from the five address rows and replaces the stored one.
            WHACAddress address = new WHACAddress();
            address.setStreet1(idInfoList.get(3).info);
            address.setStreet2(idInfoList.get(4).info);
            address.setCity(idInfoList.get(5).info);
            address.setState(idInfoList.get(6).info);
            address.setZip(idInfoList.get(7).info);
            WHACManager.shareManager(context).setAddress(address);
            WHACManager.shareManager(context).setIDNumberString(idInfoList.get(8).info);
            WHACManager.shareManager(context).setIDExpDateString(idInfoList.get(9).info);
    }

    /**
     * Returns null when there is no address, so the row's text is null; otherwise it returns
     * WHACAddress.toString.
     */
    private String getFullAddressString(WHACAddress address) {
        if (address == null) {
            return null;
        }
        return address.toString();
    }

   /**
    * Empties the list but keeps the same instance, so a later build call sees size 0 and fills it
    * again.
    */
   public void clearIdInfoList(){
    if(idInfoList!=null) {
        idInfoList.clear();
    }
   }

    @Override
    public WHACScanIDInfoAdapter.WHACScanIDInfoAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_account_creation_scan_id_info, parent, false);
        WHACScanIDInfoAdapter.WHACScanIDInfoAdapterViewHolder holder = new WHACScanIDInfoAdapter.WHACScanIDInfoAdapterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final WHACScanIDInfoAdapter.WHACScanIDInfoAdapterViewHolder holder, final int position) {
        final WHACScanIDInfoRowItem current = idInfoList.get(position);
        // Removes the watcher left by the row this view showed before, so old edits do not write
        // into another row's index.
        if (holder.watcher != null) {
            holder.info.removeTextChangedListener(holder.watcher);
            holder.watcher = null;
        }
        // Restores the filters, input type and enabled state saved when the holder was created,
        // because a recycled view may still carry date or state settings from its last row.
        holder.info.setFilters(holder.defaultFilters);
        holder.info.setInputType(holder.defaultInputType);
        holder.info.setEnabled(holder.defaultEnabled);
        holder.title.setText(current.title);
        holder.info.setText(current.info);

        final EditText txtInput = holder.info;
        // Outside manual-ID mode, a field that isEditableField rejects stays read-only and takes
        // the title's text color. In manual mode, and for editable fields, the else branch makes
        // it editable.
        if(isVerify){
            if(!WHACManager.shareManager(context).getIsManualId() &&
                    (WHACManager.shareManager(context).getIsManualId() || !isEditableField(current))
                    ){
                holder.info.setTextColor(holder.title.getCurrentTextColor());
            } else {
                if(current.fieldType==TYPE_DATE){
                    holder.info.setInputType(InputType.TYPE_CLASS_DATETIME);
                    // Ten characters with slashes added at index 2 and 5 gives a shape of 2, 2 and
                    // 4 digits.
                    InputFilter[] filters = {new InputFilter.LengthFilter(10)};
                    holder.info.setFilters(filters);
                }
                if(current.fieldType == TYPE_NUMERIC){
                    holder.info.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                // The state row is limited to two characters. It is found by its title text, so it
                // depends on what the string resource resolves to.
                if(current.title.equalsIgnoreCase("state (2 letters)")){
                    InputFilter[] filters = {new InputFilter.LengthFilter(2)};
                    holder.info.setFilters(filters);
                }
                // The last row gets the Done action. In non-manual mode it goes to size minus 3:
                // with ten rows that is index 7, the zip row, the last field isEditableField
                // accepts.
                if(position==idInfoList.size()-1 ||
                        (!WHACManager.shareManager(context).getIsManualId()&&position==idInfoList.size()-3)) {
                    holder.info.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                holder.info.setEnabled(true);
                // Needs a non-null fragment, so it relies on the two-argument constructor.
                holder.info.setTextColor(fragment.getResources().getColor(R.color.white));

                // The previous watcher is removed at the start of each bind, so a recycled view
                // only carries the watcher for its current row.
                holder.watcher = new TextWatcher() {
                    // Text length before the change, used to tell typing forward from deleting, so
                    // that a backspace over a slash does not add it again.
                    int len=0;
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        if(current.fieldType==TYPE_DATE){
                            len = txtInput.getText().toString().length();
                        }
                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Date fields get their slashes inserted automatically as the user types
                        if(current.fieldType==TYPE_DATE){
                            String str=txtInput.getText().toString();
                            // Growing to 2 or 5 characters appends a slash; for example "1" then
                            // "12" becomes "12/". If the text reaches 3 or 6 characters without a
                            // slash at the end, one is inserted at index 2 or 5 instead; for
                            // example "123" becomes "12/3".
                            if((str.length() == 2 && len < str.length()) || (str.length() == 5 && len < str.length())) {
                                txtInput.getText().append("/");
                            }
                            else if(str.length()==3 && !str.substring(str.length()-1).equalsIgnoreCase("/")){txtInput.getText().insert(2, "/");}
                            else if(str.length()==6 && !str.substring(str.length()-1).equalsIgnoreCase("/")){
                                txtInput.getText().insert(5, "/");
                            }
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Uses the position captured at bind time, then saveData pushes all rows
                        // into the manager and the fragment rechecks its button state.
                        idInfoList.get(position).info=s.toString();
                        saveData();
                        fragment.updateButtonStatus();
                    }
                };
                holder.info.addTextChangedListener(holder.watcher);
            }

        } else if (isVerify) {
            holder.info.setTextColor(holder.title.getCurrentTextColor());
        }
    }

    /**
     * Matches the row title case-insensitively against fixed English labels. Names and address
     * parts pass; birth date, ID number and expiry do not.
     */
    private boolean isEditableField(WHACScanIDInfoRowItem item) {
        return item.title.equalsIgnoreCase("first name") || item.title.equalsIgnoreCase("last name")||
                item.title.equalsIgnoreCase("street") || item.title.equalsIgnoreCase("street 2")||
                item.title.equalsIgnoreCase("city") || item.title.equalsIgnoreCase("state (2 letters)")||
                item.title.equalsIgnoreCase("zip code");
    }

    @Override
    public int getItemCount() {
        return idInfoList.size();
    }

    /**
     * Holds the row views plus the field settings read at inflation, which each bind restores.
     */
    class WHACScanIDInfoAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        EditText info;
        TextWatcher watcher;
        InputFilter[] defaultFilters;
        int defaultInputType;
        boolean defaultEnabled;

        public WHACScanIDInfoAdapterViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.scanIDInfoTitle);
            info = itemView.findViewById(R.id.scanIDInfoUserData);
            defaultFilters = info.getFilters();
            defaultInputType = info.getInputType();
            defaultEnabled = info.isEnabled();
        }
    }

    /**
     * One label and value pair. The two-argument constructor defaults fieldType to TYPE_STRING.
     */
    class WHACScanIDInfoRowItem {
        String title;
        String info;
        int fieldType;

        public WHACScanIDInfoRowItem(String title, String info) {
            this.title = title;
            this.info = info;
            fieldType = TYPE_STRING;
        }

        public WHACScanIDInfoRowItem(String title, String info, int fieldType) {
            this.fieldType = fieldType;
            this.info = info;
            this.title = title;
        }
    }

}
