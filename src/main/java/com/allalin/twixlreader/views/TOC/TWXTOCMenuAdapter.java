/*
 * Feeds a RecyclerView with table-of-contents rows, each showing a bold title, a subtitle and a
 * thumbnail loaded by Picasso from the item's image URL. The caller sets the foreground color,
 * then hands over the item list and a selection listener. Color and listener are fixed into each
 * row holder when it is created, and a row click reports the row's title with the position stored
 * on the title view during binding.
 */
package com.allalin.twixlreader.views.TOC;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.base.TWXTopCropImageView;

import java.util.ArrayList;
import java.util.List;

public final class TWXTOCMenuAdapter extends RecyclerView.Adapter<TWXTOCMenuAdapter.MenuViewHolder> {
    public interface MenuItemSelectedListener {
        void menuItemSelected(String name, int position);
    }

    /**
     * Looks up and styles the row's views once; the color and listener passed here stay with this
     * holder for its whole life, even after the adapter is given new ones.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relLayout;
        public TextView textView;
        public TextView subtitleView;
        public TWXTopCropImageView imageView;
        public View divider;

        public MenuViewHolder(final int foregroundColor, final MenuItemSelectedListener menuItemSelectedListener, View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the tag written in onBindViewHolder, so it is the adapter
                    // position of the row's latest bind, not a value fixed when the holder was
                    // made.
                    menuItemSelectedListener.menuItemSelected(textView.getText().toString(), (Integer) textView.getTag(R.integer.TAG_POSITION_ID));
                }
            });

            relLayout = v.findViewById(R.id.menuRelativeLayout);

            textView = v.findViewById(R.id.menuTextview);
            textView.setTextColor(foregroundColor);
            textView.setTypeface(null, Typeface.BOLD);

            subtitleView = v.findViewById(R.id.menuSubtitleview);
            subtitleView.setTextColor(foregroundColor);
            subtitleView.setTypeface(null, Typeface.NORMAL);

            imageView = v.findViewById(R.id.menuImage);
            imageView.setBackgroundColor(Color.WHITE);

            divider = v.findViewById(R.id.menuDivider);
            try {
                divider.setBackgroundColor(foregroundColor);
            } catch (Throwable e) {
                divider.setBackgroundColor(Color.WHITE);
            }
            divider.setAlpha(0.25f);
        }
    }

    private Context context;

    private List<TWXTOCMenuItem> menuItems = new ArrayList<>();

    private MenuItemSelectedListener menuItemSelectedListener;

    private int foregroundColor;

    public TWXTOCMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Read only when a holder is created, so set it before rows first appear; holders already
     * built keep the older color.
     */
    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    /**
     * Keeps the given list itself, not a copy. The new listener reaches only holders created after
     * this call, and every row is redrawn.
     */
    public void setMenuItems(List<TWXTOCMenuItem> menuItems, MenuItemSelectedListener menuItemSelectedListener) {
        this.menuItems = menuItems;
        this.menuItemSelectedListener = menuItemSelectedListener;
        notifyDataSetChanged();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(foregroundColor, menuItemSelectedListener, LayoutInflater.from(context).inflate(R.layout.menu_toc_item_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        TWXTOCMenuItem item = menuItems.get(position);

        holder.textView.setText(item.getTitle());
        holder.textView.setTag(R.integer.TAG_POSITION_ID, position);
        holder.subtitleView.setText(item.getSubTitle());

        TWXLogger.info("Loading TOC thumbnail: " + item.getImageUrl());

        // Picasso loads asynchronously and cancels any earlier request for the same ImageView, so
        // a recycled row does not end up showing the previous item's image.
        Picasso.with(context).load(item.getImageUrl()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }
}
