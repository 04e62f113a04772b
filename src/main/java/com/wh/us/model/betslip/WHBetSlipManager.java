/*
 * Keeps the bet slip state shared across the app in one instance, created lazily by shareManager.
 * It holds two views of the slip. The first is betSlip, the model as last set, whose selection ids
 * are mirrored in inBetSlipSelectionIds. The second is betSlipRequest, the request being built,
 * with single selections keyed by integer id, combo wagers keyed by combo key, and a tease level.
 * A list of original selections serves as the baseline. Newer versions of those selections are
 * compared against it, and ids whose line or points moved are recorded. clearBetSlipSelections
 * resets all of this at once.
 */
package com.wh.us.model.betslip;

import com.wh.us.model.object.betslip.WHBetSlipComboSelections;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.model.object.betslip.WHBetSlipSingleSelection;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHBetSlipManager {

    /**
     * Created on the first shareManager call. The public constructor still allows separate
     * instances.
     */
    private static WHBetSlipManager betSlipManager;
    public String TAG = "WHBetSlipManager";
    private WHBetSlipBasedDataModel betSlip;
    /**
     * Most request methods use this without a null check, so it must stay non-null.
     * clearBetSlipSelections creates it with an empty single-selection list.
     */
    private WHBetSlipRequest betSlipRequest;
    /**
     * The baseline for change detection. In add mode it holds at most one entry per selection id.
     */
    private List<WHBetSlipSelection> originalBetSlipSelections = new ArrayList<>();
    /**
     * Rebuilt from the model by setBetSlip. addInBetSlipSelectionIds appends without checking for
     * duplicates.
     */
    private List<String> inBetSlipSelectionIds = new ArrayList<>();
    /**
     * The constructor sets both change lists to empty lists. The null checks cover later
     * replacement.
     */
    private List<String> lineChangesSelectionIds;
    private List<String> pointChangesSelectionIds;

    //singleton
    public static WHBetSlipManager shareManager() {
        if (betSlipManager == null) {
            betSlipManager = new WHBetSlipManager();
        }
        return betSlipManager;
    }

    public WHBetSlipManager() {
        // Depends on the field initializers having run first, because clearBetSlipSelections
        // empties inBetSlipSelectionIds rather than creating it.
        clearBetSlipSelections();
    }

    public WHBetSlipSelection findSelectionById(String selectionId) {

        // Searches the baseline, not the model. Ids match here ignoring case, while
        // addOriginalBetSlipSelectionIfNeeded compares them exactly.
        for (int i = 0; i < originalBetSlipSelections.size(); i++) {
            WHBetSlipSelection selection = originalBetSlipSelections.get(i);
            if (selection.getSelectionId().equalsIgnoreCase(selectionId)) {
                return selection;
            }
        }

        return null;
    }

    public void clearBetSlipSelections() {
        clearInBetSlipSelectionIds();
        resetOriginalBetSlipSelections();
        betSlip = new WHBetSlipBasedDataModel();
        betSlipRequest = new WHBetSlipRequest();
        // Gives the request an empty single-selection list, so addSelectionToSlip and
        // doesBetSlipContain can iterate it right away.
        betSlipRequest.setSingleSelections(new ArrayList<WHBetSlipSingleSelection>());
    }

    /**
     * In add mode an existing entry with the same id is kept and the new one is dropped. In remove
     * mode every matching entry is removed, and the new selection is still appended because the
     * found flag never gets set, so the entry is replaced. For example, with [A] both using id 5
     * and a new B with id 5: remove mode gives [B], while add mode leaves [A].
     */
    public void addOriginalBetSlipSelectionIfNeeded(WHBetSlipSelection newSelection, boolean isRemoveMode) {

        if (newSelection == null || WHUtility.isEmpty(newSelection.getSelectionId())) {
            return;
        }

        boolean selectionIdValid = false;

        if (originalBetSlipSelections == null) {
            resetOriginalBetSlipSelections();
        }

        // This need to create a copy of the list because if it is the same array it's not going to work when the remove takes place
        List<WHBetSlipSelection> originalBetSlipSelectionsCopy = new ArrayList<>(originalBetSlipSelections);
        for(WHBetSlipSelection originalBetSlipSelection : originalBetSlipSelectionsCopy) {
            if (originalBetSlipSelection != null && !WHUtility.isEmpty(originalBetSlipSelection.getSelectionId())
                    && originalBetSlipSelection.getSelectionId().equals(newSelection.getSelectionId())) {
                if (isRemoveMode) {
                    originalBetSlipSelections.remove(originalBetSlipSelection);
                } else {
                    selectionIdValid = true;
                }
            }
        }
        if (!selectionIdValid) {
            originalBetSlipSelections.add(newSelection);
        }
    }

    public List<WHBetSlipSelection> getOriginalBetSlipSelections() {
        return originalBetSlipSelections;
    }

    public void resetOriginalBetSlipSelections() {
        // The recorded line and point changes are measured against the baseline, so they are
        // cleared along with it.
        originalBetSlipSelections = new ArrayList<>();
        removeAllLineAndPointChangesSelectionIds();
    }

    public List<String> getInBetSlipSelectionIds() {
        return inBetSlipSelectionIds;
    }

    private void clearInBetSlipSelectionIds() {
        inBetSlipSelectionIds.clear();
    }

    public void addInBetSlipSelectionIds(String selectionId) {
        inBetSlipSelectionIds.add(selectionId);
    }

    public List<String> getLineChangesSelectionIds() {
        return lineChangesSelectionIds;
    }

    public List<String> getPointChangesSelectionIds() {
        return pointChangesSelectionIds;
    }

    /**
     * Empty ids are ignored, the list is created on first use, and an id is stored only once.
     */
    private void addLineChangesSelectionId(String selectionId) {
        if (WHUtility.isEmpty(selectionId)) {
            return;
        }

        if (lineChangesSelectionIds == null) {
            resetLineChangesSelectionIds();
        }

        if (!lineChangesSelectionIds.contains(selectionId)) {
            lineChangesSelectionIds.add(selectionId);
        }
    }

    private void addPointChangesSelectionId(String selectionId) {
        if (WHUtility.isEmpty(selectionId)) {
            return;
        }

        if (pointChangesSelectionIds == null) {
            resetPointChangesSelectionIds();
        }

        if (!pointChangesSelectionIds.contains(selectionId)) {
            pointChangesSelectionIds.add(selectionId);
        }
    }

    /**
     * newSelection must be non-null whenever the baseline is non-empty. An id stays recorded until
     * resetOriginalBetSlipSelections, even if a later version moves back to the original line.
     */
    public void addToLineOrPointsChangesSelectionIdsIfNeeded(WHBetSlipSelection newSelection) {

        if (originalBetSlipSelections == null || originalBetSlipSelections.size() < 1) {
            return;
        }

        List<WHBetSlipSelection> originalBetSlipSelectionsCopy = new ArrayList<>(originalBetSlipSelections);
        for(WHBetSlipSelection originalBetSlipSelection : originalBetSlipSelectionsCopy) {
            if (originalBetSlipSelection != null && !WHUtility.isEmpty(originalBetSlipSelection.getSelectionId())
                    && originalBetSlipSelection.getSelectionId().equals(newSelection.getSelectionId())) {
                if (WHBetSlipHelper.hasLineChanges(originalBetSlipSelection, newSelection)) {
                    addLineChangesSelectionId(originalBetSlipSelection.getSelectionId());
                }
                if (WHBetSlipHelper.hasPointChanged(originalBetSlipSelection, newSelection)) {
                    addPointChangesSelectionId(originalBetSlipSelection.getSelectionId());
                }
            }
        }
    }

    /**
     * Matches the id exactly, including case.
     */
    public boolean hasLineChangesSelectionId(String selectionId) {
        boolean hasLineChanges = false;

        if (WHUtility.isEmpty(selectionId)) {
            return false;
        }

        if (lineChangesSelectionIds == null || lineChangesSelectionIds.size() == 0) {
            return false;
        }

        hasLineChanges = lineChangesSelectionIds.contains(selectionId);

        return hasLineChanges;
    }

    public boolean hasPointChangesSelectionId(String selectionId) {
        boolean hasPointChanges = false;

        if (WHUtility.isEmpty(selectionId)) {
            return false;
        }

        if (pointChangesSelectionIds == null || pointChangesSelectionIds.size() == 0) {
            return false;
        }

        hasPointChanges = pointChangesSelectionIds.contains(selectionId);

        return hasPointChanges;
    }

    public boolean containsLineChangesSelectionIds() {
        boolean containsLineChanges = false;

        if (lineChangesSelectionIds == null || lineChangesSelectionIds.size() == 0) {
            return false;
        }

        containsLineChanges = lineChangesSelectionIds.size() > 0;

        return containsLineChanges;
    }

    public boolean containsPointChangesSelectionIds() {
        boolean containsPointChanges = false;

        if (pointChangesSelectionIds == null || pointChangesSelectionIds.size() == 0) {
            return false;
        }

        containsPointChanges = pointChangesSelectionIds.size() > 0;

        return containsPointChanges;
    }

    /**
     * True if any selection changed line or points since the baseline was taken.
     */
    public boolean containsLineOrPointChangesSelectionIds() {
        return containsLineChangesSelectionIds() || containsPointChangesSelectionIds();
    }

    private void resetLineChangesSelectionIds() {
        lineChangesSelectionIds = new ArrayList<>();
    }

    private void resetPointChangesSelectionIds() {
        pointChangesSelectionIds = new ArrayList<>();
    }

    private void removeAllLineAndPointChangesSelectionIds() {
        resetPointChangesSelectionIds();
        resetLineChangesSelectionIds();
    }

    protected void addSelectionToSlip(String id) {
        // The id must parse as an int, or Integer.parseInt throws NumberFormatException. Ids
        // already in the request are skipped.
        if (doesBetSlipContain(id)) {
            return;
        }
        WHBetSlipSingleSelection selection = new WHBetSlipSingleSelection();
        selection.setSelectionId(Integer.parseInt(id));
        betSlipRequest.getSingleSelections().add(selection);
    }

    protected void removeSelectionFromSlip(String id) {
        if (betSlipRequest == null || betSlipRequest.getSingleSelections() == null) {
            return;
        }

        // List.remove matches by equals, so this removes the stored entry only if
        // WHBetSlipSingleSelection equality compares the selection id.
        if (doesBetSlipContain(id)) {
            WHBetSlipSingleSelection selection = new WHBetSlipSingleSelection();
            selection.setSelectionId(Integer.parseInt(id));
            betSlipRequest.getSingleSelections().remove(selection);
        }
    }

    /**
     * Appends without checking for an existing key; updateComboWagerAmount performs that check
     * first.
     */
    protected void addComboToSlipRequest(String id, double wager) {
        WHBetSlipComboSelections selection = new WHBetSlipComboSelections();
        selection.setComboKey(id);
        selection.setWager(wager);
        if (betSlipRequest.getComboSelections() == null) {
            betSlipRequest.setComboSelections(new ArrayList<WHBetSlipComboSelections>());
        }

        betSlipRequest.getComboSelections().add(selection);
    }

    protected void updateSelectionWagerAmount(String selectionId, double wager) {
        // An id that is not in the request is ignored without error.
        WHBetSlipSingleSelection selection = getSelectionRequest(selectionId);
        if (selection == null) {
            return;
        }

        selection.setWager(wager);
    }

    protected void updateComboWagerAmount(String selectionId, double wager) {
        // Updates the wager if the combo is already in the request, or adds the combo with that
        // wager if it is not.
        WHBetSlipComboSelections selection = getComboRequest(selectionId);
        if (selection != null) {
            selection.setWager(wager);
        } else {
            addComboToSlipRequest(selectionId, wager);
        }
    }

    protected void resetComboWagers() {
        if (betSlipRequest.getComboSelections() == null || betSlipRequest.getComboSelections().isEmpty()) {
            return;
        }

        for (WHBetSlipComboSelections selection: betSlipRequest.getComboSelections()) {
            selection.setWager(0);
        }
    }

    /**
     * Choosing the current level again turns teasing off. With level 2 set, "2" gives 0 and "3"
     * gives 3. Either way every combo wager is then reset to 0.
     */
    protected void updateTeaseLevel(String teaseLevel) {

        if (WHUtility.isEmpty(teaseLevel)) {
            return;
        }

        int newTeaseLevel = Integer.parseInt(teaseLevel);
        if (betSlipRequest.getTeaseLevel() == newTeaseLevel) {
            betSlipRequest.setTeaseLevel(0);
        } else {
            betSlipRequest.setTeaseLevel(newTeaseLevel);
        }

        resetComboWagers();
    }

    public void updateHalfPoint(String selectionId, int numBought) {
        WHBetSlipSingleSelection selection = getSelectionRequest(selectionId);
        if (selection == null) {
            return;
        }
        selection.setNumBought(numBought);
    }

    protected WHBetSlipSingleSelection getSelectionRequest(String id) {
        if (id == null) {
            return null;
        }

        // Ids are compared as ints, so "07" matches a stored 7.
        for (WHBetSlipSingleSelection selection: betSlipRequest.getSingleSelections()) {
            if (selection.getSelectionId() == Integer.parseInt(id)) {
                return selection;
            }
        }

        return null;
    }

    protected WHBetSlipComboSelections getComboRequest(String id) {
        if (betSlipRequest.getComboSelections() == null || betSlipRequest.getComboSelections().isEmpty()) {
            return null;
        }

        for (WHBetSlipComboSelections selection: betSlipRequest.getComboSelections()) {
            // Each combo key must be non-null; keys match ignoring case.
            if (selection.getComboKey().equalsIgnoreCase(id)) {
                return selection;
            }
        }

        return null;
    }

    public boolean doesBetSlipContain(String id) {
        // Checks only the request being built, not the model or inBetSlipSelectionIds.
        for (WHBetSlipSingleSelection selection: betSlipRequest.getSingleSelections()) {
            if (selection.getSelectionId() == Integer.parseInt(id)) {
                return true;
            }
        }

        return false;
    }

    public int getBetSlipSelectionCount() {
        if (betSlip == null || betSlip.getSelections() == null) {
            return 0;
        } else {
            return betSlip.getSelections().size();
        }
    }

    public WHBetSlipBasedDataModel getBetSlip() {
        // Creates an empty model on demand, so callers always receive a non-null slip.
        if (betSlip == null) {
            betSlip = new WHBetSlipBasedDataModel();
        }
        return  betSlip;
    }

    public void setBetSlip(WHBetSlipBasedDataModel betSlip) {
        // Also rebuilds inBetSlipSelectionIds from the new model. It does not call processMessages
        // on the model.
        this.betSlip = betSlip;

        updateBetSlipSelectionIds();
    }

    private void updateBetSlipSelectionIds() {
        inBetSlipSelectionIds.clear();

        if (betSlip == null || betSlip.getSelections() == null) {
            return;
        }

        for (WHBetSlipSelection selection : betSlip.getSelections()) {
            inBetSlipSelectionIds.add(selection.getSelectionId());
        }
    }

    public WHBetSlipRequest getBetSlipRequest() {
        return betSlipRequest;
    }

    /**
     * A replacement request needs a non-null single-selection list, because addSelectionToSlip,
     * doesBetSlipContain and getSelectionRequest iterate it without a check.
     */
    public void setBetSlipRequest(WHBetSlipRequest betSlipRequest) {
        this.betSlipRequest = betSlipRequest;
    }
}
