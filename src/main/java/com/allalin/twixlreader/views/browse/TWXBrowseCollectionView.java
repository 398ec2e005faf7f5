/*
 * Shows a collection's content items in a RecyclerView that fills this layout.
 * configureWithCollection sets the background color, then loadCollection reads the collection
 * style, fetches the items from the repository, packs them into TWXLine rows whose colSpan sum
 * stays within numberOfColumns, and hands those rows and the style's padding to an adapter. The
 * scroll direction picks the LinearLayoutManager orientation. getCurrentItem and setCurrentItem
 * read and move the scroll position through that layout manager, counting rows, not content items.
 */
package com.allalin.twixlreader.views.browse;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXLine;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public final class TWXBrowseCollectionView extends RelativeLayout {
    /**
     * Inflated in the constructor; each adapter position in it is one TWXLine row.
     */
    public RecyclerView layout;
    private Context context;

    public TWXBrowseCollectionView(Context context) {
        super(context);

        this.context = context;

        // The view is inflated without a parent, so its size comes from the match-parent params
        // added below.
        layout = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.vertical_recycler_view, null);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(layout, lParams);
    }

    /**
     * This view's own background is white when the style or its color is missing, even though
     * loadCollection then builds nothing for a null style.
     */
    public void configureWithCollection(TWXCollection collection, TWXBrowseCollectionActivity twxBrowseCollectionActivity) {

        // Background color

        TWXCollectionStyle style = collection.getCollectionStyle();

        if (style == null || style.getBackgroundColor() == null) {
            this.setBackgroundColor(Color.WHITE);
        } else {
            this.setBackgroundColor(TWXColorKit.parseColor(style.getBackgroundColor()));
        }

        loadCollection(collection, twxBrowseCollectionActivity);
    }

    private void loadCollection(TWXCollection collection, TWXBrowseCollectionActivity browseCollectionViewController) {

        // Setup layout

        TWXCollectionStyle style = collection.getCollectionStyle();

        // Without a style, no adapter or layout manager is set, so the list stays empty and
        // getCurrentItem returns 0.
        if (style != null) {
            // The casts drop any fraction. These values go to the adapter, not to the
            // RecyclerView's own padding.
            int paddingLeft = (int) style.getPaddingLeft();
            int paddingTop = (int) style.getPaddingTop();
            int paddingRight = (int) style.getPaddingRight();
            int paddingBottom = (int) style.getPaddingBottom();

        // Horizontal or vertical

            final String scrollDirection = style.getScrollDirection();
            // The RecyclerView gets the same color as this view, or white when none is set.
            if (style.getBackgroundColor() == null) {
                layout.setBackgroundColor(Color.WHITE);
            } else {
                layout.setBackgroundColor(TWXColorKit.parseColor(style.getBackgroundColor()));
            }

            // Show scrollbars

            layout.setHorizontalScrollBarEnabled(style.getShowScrollbars());
            layout.setVerticalScrollBarEnabled(style.getShowScrollbars());

            // Layout all the items in the right Size

            final RealmResults<TWXContentItem> contentItems = TWXContentRepository.allBrowseContentItemsForCollectionId(collection.getId(), getContext());
            List<TWXLine> lines = new ArrayList<>();

            // This caps the sum of colSpans in one row, whichever direction the list scrolls.
            int numberOfColumns = collection.getCollectionStyle().getNumberOfColumns();
            int countNumberOfColumns = 0;

            List<TWXContentItem> items = new ArrayList<>();
            TWXLine line = new TWXLine();
            line.setSpacingHorizontal(style.getSpacingHorizontal());
            line.setSpacingVertical(style.getSpacingVertical());
            line.setScrollDirection(scrollDirection);

            // Greedy packing. With numberOfColumns 3 and colSpans 2, 1, 2, 1, the running sum goes
            // 2 then 3, so both fit in the first row. Adding the third item makes 5, so that row
            // closes as [2, 1] and the count restarts at 2. The fourth item makes 3, so the second
            // row is [2, 1].
            for (int i = 0; i < contentItems.size(); i++) {
                TWXContentItem contentItem = contentItems.get(i);

                // Both branches add colSpan, so rows are filled the same way in either direction.
                if (scrollDirection.equals("vertical")) {
                    countNumberOfColumns += contentItem.getCellStyle().getColSpan();
                } else {
                    countNumberOfColumns += contentItem.getCellStyle().getColSpan();
                }

                if (countNumberOfColumns <= numberOfColumns) { // Limit by available columns or rows
                    items.add(contentItem);
                } else {
                    if (scrollDirection.equals("vertical")) {
                        // The count restarts at the overflowing item's span, because that item
                        // opens the next row.
                        countNumberOfColumns = contentItem.getCellStyle().getColSpan();
                    } else {
                        countNumberOfColumns = contentItem.getCellStyle().getColSpan();
                    }


                    // The full row is stored. A fresh row with the same spacing and direction then
                    // starts with the current item.
                    line.setItems(items);
                    lines.add(line);

                    items = new ArrayList<>();
                    line = new TWXLine();
                    line.setSpacingHorizontal(style.getSpacingHorizontal());
                    line.setSpacingVertical(style.getSpacingVertical());
                    line.setScrollDirection(scrollDirection);

                    items.add(contentItem);
                }
            }

            // Stores the last, possibly partial, row. With no items at all, lines stays empty.
            if (items.size() > 0) {
                line.setItems(items);
                lines.add(line);
            }

            TWXBrowseCollectionViewLayoutAdapter adapter = new TWXBrowseCollectionViewLayoutAdapter(lines, collection.getProject(), context, browseCollectionViewController, paddingLeft, paddingTop, paddingRight, paddingBottom);
            layout.setAdapter(adapter);

            // Any direction other than "horizontal" gives a vertical list.
            LinearLayoutManager llm = new LinearLayoutManager(context);
            if (scrollDirection.equals("horizontal")) {
                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            } else {
                llm.setOrientation(LinearLayoutManager.VERTICAL);
            }
            layout.setLayoutManager(llm);
        }
    }

    /**
     * Gives the adapter position of the first attached child, which is the first laid-out row and
     * may be partly scrolled off. It returns 0 when nothing is shown or no layout manager is set.
     */
    public int getCurrentItem() {
        if (layout != null) {
            int numberOfChilds = layout.getChildCount();
            if(numberOfChilds > 0) {
                View firstChild = layout.getChildAt(0);

                RecyclerView.LayoutManager layoutManager = layout.getLayoutManager();
                if (layoutManager != null) {
                    return layoutManager.getPosition(firstChild);
                }
            }
        }

        return 0;
    }

    /**
     * The position counts rows, as in getCurrentItem. Nothing happens until loadCollection has set
     * a layout manager.
     */
    public void setCurrentItem(int position) {
        if (layout != null) {
            RecyclerView.LayoutManager layoutManager = layout.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }
}
