package com.wh.us.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.awi.cbscore.R;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.betslip.WHBuyPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bought-points options of a bet slip selection, one row per option as "points  line"
 * (e.g. "+3.5  -120"), with the option currently bought checked. Picking a row reports it with the
 * selection's id and closes the dialog.
 */
public class WHBuyPointDialog extends AlertDialog {

    public interface buyHalfPointListener {
        void buyHalfPointClick(WHBuyPoint buyPoint, String selectionId);
    }

    private final WHBetSlipSelection selection;
    private buyHalfPointListener halfPointListener;

    public WHBuyPointDialog(Context context, WHBetSlipSelection selection) {
        super(context);
        this.selection = selection;

        final List<WHBuyPoint> buyPoints = selection.getBuyPoints() == null ? new ArrayList<WHBuyPoint>() : selection.getBuyPoints();
        List<String> rows = new ArrayList<>();
        for (WHBuyPoint buyPoint : buyPoints) {
            rows.add(buyPoint.getPointsFormatted() + "  " + buyPoint.getLineDisplay());
        }

        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, rows));
        if (selection.getNumBought() < rows.size()) {
            listView.setItemChecked(selection.getNumBought(), true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (halfPointListener != null) {
                    halfPointListener.buyHalfPointClick(buyPoints.get(position), WHBuyPointDialog.this.selection.getSelectionId());
                }
                dismiss();
            }
        });

        setTitle(R.string.label_buy_half_point);
        setView(listView);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    public void setBuyHalfPointListener(buyHalfPointListener listener) {
        this.halfPointListener = listener;
    }
}
