/*
 * Shows a list of markets as simple rows holding only the market name. The list is stored as given
 * by the constructor or setMarkets, and setMarkets redraws every row. A null list gives zero rows.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHMarket;

import java.util.List;

public class WHMyOddsOpportunitiesAdapter extends RecyclerView.Adapter<WHMyOddsOpportunitiesAdapter.WHMyOddsOpportunitiesListViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<WHMarket> markets;

    public WHMyOddsOpportunitiesAdapter(Context context, List<WHMarket> markets){
        this.context = context;
        this.markets = markets;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public WHMyOddsOpportunitiesListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_my_odds_opportunity_markets, parent, false);
        return new WHMyOddsOpportunitiesListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WHMyOddsOpportunitiesListViewHolder holder, int position) {
        WHMarket currentMarket  = markets.get(position);
        // The title is set only when a holder is supplied; the market is read from the list by
        // position.
        if (holder != null) {
            holder.title.setText(currentMarket.getMarketName());
        }
    }

    @Override
    public int getItemCount() {
        if (markets == null) {
            return 0;
        }
        return markets.size();
    }

    class WHMyOddsOpportunitiesListViewHolder extends  RecyclerView.ViewHolder{
        TextView title;

        WHMyOddsOpportunitiesListViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.opportunity_selection_title);
        }
    }

    /**
     * Replaces the list reference and rebinds all rows through notifyDataSetChanged.
     */
    public void setMarkets(List<WHMarket> markets) {
        this.markets = markets;
        notifyDataSetChanged();
    }
}
