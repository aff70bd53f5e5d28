/*
 * Feeds a list view with dealer names and narrows it by a typed search. The view shows
 * mFilteredDealers, while the filter scans a private snapshot of the starting dealers, writes each
 * match back into the shown list and then tells the view to redraw.
 */
package com.melvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melvalin.R;
import com.melvalin.dealer.Dealer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DealerListAdapter extends BaseAdapter implements Filterable {
	private Context mContext;

	/**
	 * This is the caller's own list, not a copy: getCount, getItem and getView read it, and
	 * publishResults empties and refills it in place.
	 */
	private List<Dealer> mFilteredDealers;
	/**
	 * Snapshot taken at construction; every filter pass starts from it, so an earlier, narrower
	 * search never hides dealers from a later one.
	 */
	private List<Dealer> mOriginalDealers;
	
    private Filter mFilter;

	public DealerListAdapter(Context context, List<Dealer> dealers) {
		this.mFilteredDealers = dealers;
		
		mOriginalDealers = new ArrayList<Dealer>();
		mOriginalDealers.addAll(dealers);

		this.mContext = context;
	}
	

	@Override
	public int getCount() {
		return mFilteredDealers != null ? mFilteredDealers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mFilteredDealers != null && mFilteredDealers.size() > position ? 
				mFilteredDealers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Rows are identified by their position in the current filtered list, so a dealer's id
		// changes when filtering moves it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		Dealer dealer = mFilteredDealers.get(position);

		if (dealer == null) {
			view = null;
		} else {
			// A recycled row offered by the list view is reused and only its name text is reset; a
			// new row is inflated only when none is offered.
			view = convertView;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(R.layout.dealer_list_item, parent, false);
			}
			
			TextView name = (TextView) view.findViewById(R.id.dealer_name);
			name.setText(dealer.getName());
		}

		return view;
	}
	
	@Override
    public Filter getFilter() {
        // Built on first request and kept, so repeated calls share one filter.
        if (mFilter == null)
            mFilter = new DealerNameFilter();

        return mFilter;
    }
	
	private class DealerNameFilter extends Filter
	{
	    /**
	     * Android runs this on a worker thread, so it reads only the snapshot and builds a fresh
	     * list instead of touching the shown one.
	     */
	    @Override
	    protected FilterResults performFiltering(CharSequence constraint) {

	        FilterResults results = new FilterResults();
	        
	        List<Dealer> filteredDealers = new ArrayList<Dealer>();

	        // We implement here the filter logic
	        int count = mOriginalDealers.size();

	        for (int i = 0; i < count; i++) {
	            Dealer currentDealer = mOriginalDealers.get(i);

	            // The match is a case-insensitive substring test: the constraint "or" keeps "Ford"
	            // and "NORTH", and an empty constraint keeps every dealer, since any name contains
	            // the empty string.
	            if (currentDealer.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
	                filteredDealers.add(currentDealer);
	            }
	        }
	        
	        results.count = filteredDealers.size();
            results.values = filteredDealers;

	        return results;
	    }

	    @Override
	    protected void publishResults(CharSequence constraint, FilterResults results) {

	        // Runs on the UI thread; the shown list is cleared and refilled rather than replaced,
	        // so the field keeps pointing at the same list object.
	        mFilteredDealers.clear();
	        mFilteredDealers.addAll((Collection<Dealer>) results.values);

	        // Let the adapter know about the updated list
	        notifyDataSetChanged();
	    }
	}
}
