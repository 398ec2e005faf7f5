/*
 * Builds each RecyclerView row from a TWXLine: every bind fills the row's LinearLayout with one
 * RelativeLayout cell per content item, plus spacer views between cells. A cell holds its
 * background, a cover image loaded by Picasso, an optional web view, title and subtitle labels,
 * border strips and a status overlay. Sizes are worked out in unscaled units, and the row's total
 * size is converted to pixels at the end. Its margins come from the padding fields and depend on
 * the row's position and scroll direction. Cell taps reach the activity through onClick, and links
 * inside webviewer cells go through the inner WebViewClient.
 */
package com.allalin.twixlreader.views.browse;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXViewKit;
import com.allalin.twixlreader.shared.model.TWXCellStyle;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXLine;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXWebView;

import java.util.List;

public final class TWXBrowseCollectionViewLayoutAdapter extends RecyclerView.Adapter<TWXBrowseCollectionViewLayoutAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Receives item clicks. The web view client also uses it to finish, navigate or force a full
     * reload.
     */
    TWXBrowseCollectionActivity twxBrowseCollectionActivity;
    private List<TWXLine> lines;
    private TWXProject project;
    private Context context;
    /**
     * The four paddings are in unscaled units and go through TWXPixelKit. They become outer
     * margins on the first and last lines, and the top padding is also used on every column in
     * horizontal mode.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public TWXBrowseCollectionViewLayoutAdapter(List<TWXLine> lines, TWXProject project, Context context, TWXBrowseCollectionActivity activity, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        super();

        this.lines = lines;
        this.project = project;
        this.context = context;
        this.twxBrowseCollectionActivity = activity;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The holder starts as an empty LinearLayout because all content is built in
        // onBindViewHolder, so any recycled holder can show any line.
        return new ViewHolder(new LinearLayout(context));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        TWXLine line = lines.get(position);
        LinearLayout lineView = viewHolder.linearLayout;

        // A recycled row still holds the previous line's cells and spacers; without this the new
        // cells would be appended to them.
        lineView.removeAllViews();

        // Create lineView
        if (line.getScrollDirection().equals("horizontal")){
            lineView.setOrientation(LinearLayout.VERTICAL);
        } else {
            lineView.setOrientation(LinearLayout.HORIZONTAL);
        }

        // These accumulate the row's size in unscaled units while items and spacers are added, and
        // become the row's layout size after the loop.
        float calcLineWidth = 0;
        float calcLineHeight = 0;

        for (int i=0; i < line.getItems().size(); i++){

            // Add content item to lineView
            TWXContentItem item = line.getItems().get(i);
            TWXCellStyle style = item.getCellStyle();
            float width, height;

            // The size set is picked by the device orientation at bind time, so a rotation needs a
            // rebind to change cell sizes.
            if (TWXDeviceKit.isPortrait(context)) {
                width = item.getWidthPortrait();
                height = item.getHeightPortrait();
            } else {
                width = item.getWidthLandscape();
                height = item.getHeightLandscape();
            }

            // A positive row height replaces the cross-axis size: the width of a column in
            // horizontal mode, or the height of a row otherwise.
            if (style.getRowHeight()>0){
                if (line.getScrollDirection().equalsIgnoreCase("horizontal")){
                    width = style.getRowHeight();
                } else {
                    height = style.getRowHeight();
                }
            }

            // Along the stacking axis sizes are summed, while the cross axis takes the last item's
            // value. For example, a vertical-mode line with widths 100 and 120 and a horizontal
            // spacing of 10 gives 100 + 10 + 120 = 230.
            if (line.getScrollDirection().equalsIgnoreCase("horizontal")){
                calcLineWidth = width;
                calcLineHeight +=  height;
            } else {
                calcLineWidth +=  width;
                calcLineHeight = height;
            }

            // Create cell
            RelativeLayout cell = new RelativeLayout(context);
            cell.setBackgroundColor(TWXColorKit.parseColor(style.getCellBackgroundColor()));
            // onClick reads the item back under this same tag key; only cells carry the listener.
            cell.setTag(R.id.my_btn, item);
            cell.setOnClickListener(this);
            // The cell keeps this params object. Reassigning the local variable later for a spacer
            // does not change it, and the webviewer view reuses it so it fills the cell.
            RelativeLayout.LayoutParams cellParams = TWXPixelKit.layoutWithScaledSize(width, height, context);
            cell.setLayoutParams(cellParams);
            TWXViewKit.logLayoutParams(cellParams, "LineParams", "line-"+String.valueOf(position)+", item-"+String.valueOf(i), context);

            // Add image view to cell
            ImageView iv = new ImageView(context);
            // The image is the cell size minus cover padding, pushed in by equal margins. For
            // example, a width of 200 with left and right padding of 10 gives a 180-wide image
            // offset 10 from the left.
            RelativeLayout.LayoutParams imageParams = TWXPixelKit.layoutWithScaledSize(((width - style.getCoverPaddingLeft()) - style.getCoverPaddingRight()), ((height - style.getCoverPaddingTop()) - style.getCoverPaddingBottom()), context);
            TWXPixelKit.setScaledMargins(imageParams, style.getCoverPaddingLeft(), style.getCoverPaddingTop(), style.getCoverPaddingRight(), style.getCoverPaddingBottom(), context);

            if (!(TextUtils.isEmpty(item.getCellStyle().getCoverBackgroundColor()))) {
                iv.setBackgroundColor(TWXColorKit.parseColor(item.getCellStyle().getCoverBackgroundColor()));
            }
            iv.setScaleType(item.getCellStyle().coverContentMode());
            TWXViewKit.logLayoutParams(imageParams, "ImageParams", "line-"+String.valueOf(position)+", item-"+String.valueOf(i), context);
            cell.addView(iv, imageParams);

            // Download image via Picasso
            if ((item.getCoverImageUrl() != null && !style.getCoverScaling().equalsIgnoreCase("none"))) {
                Picasso.with(context)
                        .load(item.getCoverImageUrl())
                        .into(iv);
            }

            // Show webview if contentType = webviewer
            if (!TextUtils.isEmpty(item.getContentType())){
                // The web view is added after the image, so it covers the image. It loads the
                // item's content data as a URL, and its link handling goes through
                // TWXBrowseCollectionWebviewerClient.
                if (item.getContentType().equalsIgnoreCase("webviewer")) {
                    TWXWebView webView = new TWXWebView(context, project);
                    webView.setWebViewClient(new TWXBrowseCollectionWebviewerClient());
                    webView.loadUrl(item.getContentData());
                    cell.addView(webView, cellParams);
                }
            }

            // Both labels are always created, but each is configured and added to the cell only
            // when its text is non-empty.
            TWXTitleLabel titleLabel = new TWXTitleLabel(context);
            TWXTitleLabel subtitleLabel = new TWXTitleLabel(context);

            // Initialize titleLabel en subtitleLabel
            if (!(TextUtils.isEmpty(item.getTitleText()))) {
                titleLabel.setText(item.getTitleText());
                // The id lets the subtitle be placed BELOW the title when both share one vertical
                // alignment.
                titleLabel.setId(R.id.my_title);
                titleLabel.setTextSize(TWXFontKit.scaledFontSize(item.getCellStyle().getTitleSize()));
                titleLabel.setLineSpacing(0,item.getCellStyle().getTitleLineHeight());
                titleLabel.setGravity(item.getCellStyle().getTextAlignment(item.getCellStyle().getTitleHorizontalAlignment()));

                if (item.getCellStyle().getTitleFont() != null) {
                    // If the font cannot be loaded, the error is logged and the label keeps its
                    // default typeface.
                    try {
                        titleLabel.setTypeface(item.getCellStyle().getTitleFont().getTypeface(context));
                    } catch (Exception e) {
                        TWXLogger.error(e);
                    }
                }

                titleLabel.setTextColor(TWXColorKit.parseColor(item.getCellStyle().getTitleColor()));

                if (!(TextUtils.isEmpty(item.getCellStyle().getTitleBackgroundColor()))) {
                    titleLabel.setBackgroundColor(TWXColorKit.parseColor(item.getCellStyle().getTitleBackgroundColor()));
                    // Opacity is a 0 to 1 fraction scaled to an alpha of 0 to 255 and truncated,
                    // so 0.5 gives 127. It applies to the background drawable only, not to the
                    // text.
                    titleLabel.getBackground().setAlpha((int)(255*item.getCellStyle().getTitleBackgroundOpacity()));
                }

                titleLabel.setPadding(
                        TWXPixelKit.scaledPixel(style.getTitlePaddingLeft(),context),
                        TWXPixelKit.scaledPixel(style.getTitlePaddingTop(),context),
                        TWXPixelKit.scaledPixel(style.getTitlePaddingRight(),context),
                        TWXPixelKit.scaledPixel(style.getTitlePaddingBottom(),context));
            }

            if (!(TextUtils.isEmpty(item.getSubtitleText()))) {
                subtitleLabel.setText(item.getSubtitleText());
                subtitleLabel.setTextSize(TWXFontKit.scaledFontSize(item.getCellStyle().getSubtitleSize()));
                subtitleLabel.setLineSpacing(0,item.getCellStyle().getSubtitleLineHeight());
                subtitleLabel.setGravity(item.getCellStyle().getTextAlignment(item.getCellStyle().getSubtitleHorizontalAlignment()));

                if (item.getCellStyle().getSubtitleFont() != null) {
                    try {
                        subtitleLabel.setTypeface(item.getCellStyle().getSubtitleFont().getTypeface(context));
                    } catch (Exception e) {
                        TWXLogger.error(e);
                    }
                }

                subtitleLabel.setTextColor(TWXColorKit.parseColor(item.getCellStyle().getSubtitleColor()));

                if (!(TextUtils.isEmpty(item.getCellStyle().getSubtitleBackgroundColor()))) {
                    subtitleLabel.setBackgroundColor(TWXColorKit.parseColor(item.getCellStyle().getSubtitleBackgroundColor()));
                    subtitleLabel.getBackground().setAlpha((int)(255*item.getCellStyle().getSubtitleBackgroundOpacity()));
                }

                subtitleLabel.setPadding(
                        TWXPixelKit.scaledPixel(style.getSubtitlePaddingLeft(),context),
                        TWXPixelKit.scaledPixel(style.getSubtitlePaddingTop(),context),
                        TWXPixelKit.scaledPixel(style.getSubtitlePaddingRight(),context),
                        TWXPixelKit.scaledPixel(style.getSubtitlePaddingBottom(),context));
            }

            // Add titleLabel en subtitleLabel, depending on their vertical alignment
            if (!(TextUtils.isEmpty(item.getTitleText())) &&
                    !(TextUtils.isEmpty(item.getSubtitleText())) &&
                    item.getCellStyle().getTitleVerticalAlignment().equals(item.getCellStyle().getSubtitleVerticalAlignment())) {

                // With equal vertical alignments, both labels would be pinned to the same edge and
                // overlap. So they are stacked in a wrapper, the subtitle below the title, and the
                // wrapper takes the title's alignment rule.
                RelativeLayout titleLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                subtitleParams.addRule(RelativeLayout.BELOW, R.id.my_title);

                titleLayoutParams.addRule(item.getCellStyle().getTitleVerticalAlignmentForRule());

                titleLayout.addView(titleLabel, titleParams);
                titleLayout.addView(subtitleLabel, subtitleParams);

                cell.addView(titleLayout, titleLayoutParams);
            } else {
                // With different alignments, or only one text present, each label is positioned
                // directly in the cell by its own alignment rule.
                if (!(TextUtils.isEmpty(item.getTitleText()))) {
                    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    titleParams.addRule(item.getCellStyle().getTitleVerticalAlignmentForRule());
                    cell.addView(titleLabel, titleParams);
                }

                if (!(TextUtils.isEmpty(item.getSubtitleText()))) {
                    RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    subtitleParams.addRule(item.getCellStyle().getSubtitleVerticalAlignmentForRule());
                    cell.addView(subtitleLabel, subtitleParams);
                }
            }

            // The cell goes in before its spacer so spacers fall between cells. A line of n items
            // gets n-1 spacers and no trailing one.
            lineView.addView(cell);

            if (i<line.getItems().size()-1){
                // Add spacing
                View v = new View(context);
                if (line.getScrollDirection().equalsIgnoreCase("horizontal")){
                    // In horizontal mode the spacer is as wide as the current item and adds
                    // vertical spacing to the column height. Otherwise it is as tall as the item
                    // and adds horizontal spacing to the row width.
                    cellParams = TWXPixelKit.layoutWithScaledSize(width, line.getSpacingVertical(), context);
                    calcLineHeight += line.getSpacingVertical();
                } else {
                    cellParams = TWXPixelKit.layoutWithScaledSize(line.getSpacingHorizontal(), height, context);
                    calcLineWidth += line.getSpacingHorizontal();
                }

                TWXViewKit.logLayoutParams(cellParams, "DividerParams", "line-"+String.valueOf(position)+", item-"+String.valueOf(i), context);
                v.setLayoutParams(cellParams);
                lineView.addView(v);
            }

            // Borders are separate views added after the content, so they draw on top of it. Left
            // and top strips sit at the cell's origin because no rule moves them.
            if (style.getBorderWidthLeft() != 0){
                View v = new View(context);
                v.setBackgroundColor(TWXColorKit.parseColor(style.getBorderColorLeft()));
                RelativeLayout.LayoutParams borderLeftParams = TWXPixelKit.layoutWithScaledSize(style.getBorderWidthLeft(), height, context);
                v.setLayoutParams(borderLeftParams);
                cell.addView(v);
            }

            if (style.getBorderWidthTop() != 0){
                View v = new View(context);
                v.setBackgroundColor(TWXColorKit.parseColor(style.getBorderColorTop()));
                RelativeLayout.LayoutParams borderTopParams = TWXPixelKit.layoutWithScaledSize(width, style.getBorderWidthTop(), context);
                v.setLayoutParams(borderTopParams);
                cell.addView(v);
            }

            if (style.getBorderWidthRight() != 0){
                View v = new View(context);
                v.setBackgroundColor(TWXColorKit.parseColor(style.getBorderColorRight()));
                RelativeLayout.LayoutParams borderRightParams = TWXPixelKit.layoutWithScaledSize(style.getBorderWidthRight(), height, context);
                // The right strip is pushed by a left margin of the width minus the border width.
                // For example, width 200 and border 2 give a margin of 198, so the strip covers
                // the last 2 units.
                TWXPixelKit.setScaledMargins(borderRightParams, width-style.getBorderWidthRight(), 0, 0, 0, context);
                v.setLayoutParams(borderRightParams);
                cell.addView(v);
            }

            if (style.getBorderWidthBottom() != 0){
                View v = new View(context);
                v.setBackgroundColor(TWXColorKit.parseColor(style.getBorderColorBottom()));
                RelativeLayout.LayoutParams borderBottomParams = TWXPixelKit.layoutWithScaledSize(width, style.getBorderWidthBottom(), context);
                // Like the right border, the bottom strip is offset by a top margin of the height
                // minus the border width.
                TWXPixelKit.setScaledMargins(borderBottomParams, 0, height-style.getBorderWidthBottom(), 0, 0, context);
                v.setLayoutParams(borderBottomParams);
                cell.addView(v);
            }

            // The overlay is added last so it sits above everything else, pinned to the top-right
            // corner.
            if (TWXPreferences.showStatusOverlays(context)) {
                TWXContentItemStatusView statusView = new TWXContentItemStatusView(context, item);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                cell.addView(statusView, p);
            }
        }

        // Set margins for Linearlayout
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(TWXPixelKit.scaledPixel(calcLineWidth, context), TWXPixelKit.scaledPixel(calcLineHeight, context));

        // In horizontal mode each column gets the top padding. In vertical mode only the first row
        // does, because the rows stack below it.
        int topMargin = 0;
        if (line.getScrollDirection().equals("horizontal")){
            topMargin = paddingTop;
        } else {
            if (position == 0) {
                topMargin = paddingTop;
            }
        }

        // Lines other than the last get trailing spacing: a right margin between columns in
        // horizontal mode, or a bottom margin between rows otherwise. The left padding goes on the
        // first column only in horizontal mode, but on every row in vertical mode.
        if (position < lines.size()-1) { // Not last item
            if (line.getScrollDirection().equalsIgnoreCase("horizontal")){
                if (position == 0) { // First item
                    TWXPixelKit.setScaledMargins(lineLayoutParams, paddingLeft, topMargin, line.getSpacingHorizontal(), 0, context);
                } else {
                    TWXPixelKit.setScaledMargins(lineLayoutParams, 0, topMargin, line.getSpacingHorizontal(), 0, context);
                }
            } else {
                TWXPixelKit.setScaledMargins(lineLayoutParams, paddingLeft, topMargin, 0, line.getSpacingVertical(), context);
            }
        } else {
            // The last line gets the bottom padding and no trailing spacing. In horizontal mode it
            // gets the right padding, and the left padding only when it is also the first line.
            boolean horizontal = line.getScrollDirection().equalsIgnoreCase("horizontal");
            // In vertical mode the last row keeps the left padding like the other rows and gets no
            // right margin.
            TWXPixelKit.setScaledMargins(lineLayoutParams, (horizontal && position > 0) ? 0 : paddingLeft, topMargin, horizontal ? paddingRight : 0, paddingBottom, context);
        }
        lineView.setLayoutParams(lineLayoutParams);
        TWXViewKit.logLayoutParams(lineLayoutParams, "LineParams", "line-"+String.valueOf(position), context);
    }

    @Override
    public int getItemCount() {
        // Each TWXLine is one adapter position.
        return lines.size();
    }

    @Override
    public void onClick(View v) {
        // The tag was set on the cell in onBindViewHolder, so the clicked view is always a cell
        // holding its TWXContentItem.
        TWXContentItem item = (TWXContentItem) v.getTag(R.id.my_btn);

        twxBrowseCollectionActivity.contentItemClicked(item);
    }

    /**
     * The cast relies on onCreateViewHolder always passing a LinearLayout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;
        }
    }

    // Handles tp-collection and tp-entitlements-clear-token links inside webviewer cells
    private class TWXBrowseCollectionWebviewerClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            boolean result = false;
            Uri url = Uri.parse(urlString);

            if (url.getScheme().equalsIgnoreCase("tp-collection")){
                // "parent" just closes this screen. "root" first opens the root collection and
                // then closes this one.
                if (url.getHost().equalsIgnoreCase("parent")){
                    twxBrowseCollectionActivity.finish();
                } else if (url.getHost().equalsIgnoreCase("root")){
                    TWXNavigator.navigateToRootCollection(project, twxBrowseCollectionActivity);
                    twxBrowseCollectionActivity.finish();
                } else {
                    String collectionName = url.getHost().toLowerCase();
                    String contentItemName = url.getPath().toLowerCase().replaceAll("/","");
                    TWXCollection collection = TWXContentRepository.collectionByNameOrId(collectionName, project.getId(), context);
                    TWXContentItem contentItem = TWXContentRepository.contentItemByNameOrId(contentItemName, project.getId(), context);

                    // For a collection not opened as "detail", a mode=browse query drops the item,
                    // so the collection opens without a selected item.
                    if (collection != null && !collection.getOpenCollectionAs().equalsIgnoreCase("detail")){
                        if ("browse".equalsIgnoreCase(url.getQueryParameter("mode"))) {
                            contentItem = null;
                        }
                    }

                    // If no collection matches, nothing opens, but the link is still consumed.
                    if (collection != null) {
                        TWXNavigator.navigateToViewControllerForCollection(collection, contentItem, context);
                    }
                }
                result = true;
            } else if (url.getScheme().equalsIgnoreCase("tp-entitlements-clear-token")) {
                // After the token is cleared, the activity reloads fully so content can be rebuilt
                // without it.
                project.clearEntitlementToken(context);
                twxBrowseCollectionActivity.forceFullReload();
            }

            return result;
        }
    }
}
