/*
 * Binds a list of TWXPDFMenuItem outline entries to reusable cells and reports taps to one
 * MenuItemSelectedListener. setMenuItem stores the items and the listener together and refreshes
 * the list. Each holder gets the colour and listener held when it is created, so
 * setForegroundColor has to be called before items are set for new cells to use it. release
 * empties the list, so getItemCount drops to zero and no further cells are created.
 */
package com.allalin.twixlreader.views.pdf;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.twixlreader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Outline side menu of the PDF reader: one cell per entry with its title and page number.
 */
public final class TWXPDFMenuAdapter extends RecyclerView.Adapter<TWXPDFMenuAdapter.MenuViewHolder> {
    /**
     * Gets the tapped cell's title text and its adapter position.
     */
    public interface MenuItemSelectedListener {
        void menuItemSelected(String name, int position);
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextView subtitleView;

        /**
         * The colour and the listener are copied into the holder when it is built, so later
         * changes on the adapter do not reach holders that already exist.
         */
        public MenuViewHolder(final int foregroundColor, final MenuItemSelectedListener menuItemSelectedListener, View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Title and position are read when the tap happens, so they belong to the
                    // entry the holder is bound to at that moment, not when it was created.
                    menuItemSelectedListener.menuItemSelected(textView.getText().toString(), getAdapterPosition());
                }
            });

            // Every view found here must exist in menu_toc_item_cell, or the calls that follow
            // throw NullPointerException.
            textView = v.findViewById(R.id.menuTextview);
            textView.setTextColor(foregroundColor);
            textView.setTypeface(null, Typeface.BOLD);

            subtitleView = v.findViewById(R.id.menuSubtitleview);
            subtitleView.setTextColor(foregroundColor);

            // No page thumbnails are drawn
            v.findViewById(R.id.menuImage).setVisibility(View.GONE);

            // The divider uses the text colour at a quarter opacity, so it stays lighter than the
            // text on any background.
            View divider = v.findViewById(R.id.menuDivider);
            divider.setBackgroundColor(foregroundColor);
            divider.setAlpha(0.25f);
        }
    }

    /**
     * Used only to get the LayoutInflater for new cells.
     */
    private Context context;

    /**
     * Starts as an empty list so getItemCount returns 0 before setMenuItem is called.
     */
    private List<TWXPDFMenuItem> menuItems = new ArrayList<>();

    private MenuItemSelectedListener menuItemSelectedListener;

    /**
     * Stays 0 until setForegroundColor is called, and 0 as an ARGB int is fully transparent.
     */
    private int foregroundColor;

    public TWXPDFMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not refresh the list, so only holders created after this call use the new colour.
     */
    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    /**
     * contentUrl is the document's path; the cells draw no page thumbnails, so it is not used.
     */
    public void setMenuItem(List<TWXPDFMenuItem> menuItems, MenuItemSelectedListener menuItemSelectedListener, String contentUrl) {
        this.menuItems = menuItems;
        this.menuItemSelectedListener = menuItemSelectedListener;
        // Rebinds every visible cell; until then the list keeps showing the old entries.
        notifyDataSetChanged();
    }

    /** Drops the items and the listener when the reader closes. */
    public void release() {
        // A new empty list rather than null, so getItemCount and onBindViewHolder keep working
        // after release.
        menuItems = new ArrayList<>();
        menuItemSelectedListener = null;
        notifyDataSetChanged();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated cell is not attached here (false); the RecyclerView adds it to parent
        // itself.
        return new MenuViewHolder(foregroundColor, menuItemSelectedListener,
                LayoutInflater.from(context).inflate(R.layout.menu_toc_item_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        TWXPDFMenuItem item = menuItems.get(position);
        holder.textView.setText(item.getTitle());
        // Page indexes start at 0 but the label starts at 1, so pageIdx 0 shows "1" and pageIdx 11
        // shows "12".
        holder.subtitleView.setText(String.valueOf(item.getPageIdx() + 1));
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }
}
