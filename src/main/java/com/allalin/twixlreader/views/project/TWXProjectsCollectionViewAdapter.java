/*
 * Builds project cells for a RecyclerView with two layouts chosen by isTablet. On phones each cell
 * is a 64-high list row with the logo on the left, title and subtitle beside it, and a separator
 * along the bottom. On tablets each cell is a square with the logo centred at the top and the
 * title and subtitle centred below it, with no separator. onCreateViewHolder builds and tags the
 * views so MyViewHolder can find them by id. onBindViewHolder fills the title and summary and
 * loads the logo with a size=256 query parameter added to its URL.
 */
package com.allalin.twixlreader.views.project;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.categories.TWXString;
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXBoldLabel;
import com.allalin.twixlreader.views.base.TWXBorderView;
import com.allalin.twixlreader.views.base.TWXLabel;

import io.realm.RealmResults;

public final class TWXProjectsCollectionViewAdapter extends RecyclerView.Adapter<TWXProjectsCollectionViewAdapter.MyViewHolder> {

    /**
     * May be null; getItemCount then reports zero cells.
     */
    private RealmResults<TWXProject> projects;
    Context context;
    /**
     * padding 8 and rowHeightPhone 64 are unscaled units converted by TWXPixelKit. rowHeightPhone
     * is only used in the phone branches.
     */
    private int padding = 8;
    private int rowHeightPhone = 64;
    private boolean isTablet;

    /**
     * Finds its child views by the ids set in onCreateViewHolder, so those ids must stay in step.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TWXBoldLabel title;
        public TWXLabel subtitle;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.my_title);
            subtitle = view.findViewById(R.id.my_subtitle);
            imageView = view.findViewById(R.id.my_image_view);
        }
    }


    public TWXProjectsCollectionViewAdapter(RealmResults<TWXProject> projectsList, Context context, boolean isTablet) {
        this.projects = projectsList;
        this.context = context;
        this.isTablet = isTablet;
    }

    public void updateProjects(RealmResults<TWXProject> projectsList) {
        this.projects = projectsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout rl = new RelativeLayout(context);

        if (isTablet) {
            // A tablet cell is a square whose side is a quarter of the portrait screen width, in
            // whatever units getScreenWidthPortrait returns, with no scaling applied here.
            ViewGroup.LayoutParams lParams = new RelativeLayout.LayoutParams(TWXDeviceKit.getScreenWidthPortrait(context) / 4, TWXDeviceKit.getScreenWidthPortrait(context) / 4);
            rl.setLayoutParams(lParams);
        } else {
            ViewGroup.LayoutParams lParams = new RelativeLayout.LayoutParams(TWXDeviceKit.getScreenWidthPortrait(context), TWXPixelKit.scaledPixel(rowHeightPhone, context));
            rl.setLayoutParams(lParams);
        }

        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.my_image_view);
        if (isTablet) {
            // With W the scaled portrait width, the logo is W/4 - 16 wide and W/4 - 112 high. For
            // example W = 800 gives a side of 200 and a 184 by 88 logo. With the 32 top margin
            // below, the logo spans 32 to 120.
            float width = TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context) / 4 - padding * 2;
            float height = TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context) / 4 - padding * 14;
            RelativeLayout.LayoutParams layoutParams = TWXPixelKit.layoutWithScaledSize(width, height, context);
            // The logo is centred horizontally even though a left margin of padding is also set.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            TWXPixelKit.setScaledMargins(layoutParams, padding, padding * 4, 0, 0, context);
            imageView.setLayoutParams(layoutParams);
        } else {
            // On phones the logo is 64 - 16 = 48 square, matching the row height less the padding.
            float size = rowHeightPhone - padding * 2;
            RelativeLayout.LayoutParams layoutParams = TWXPixelKit.layoutWithScaledSize(size, size, context);
            TWXPixelKit.setScaledMargins(layoutParams, padding, padding, 0, 0, context);
            imageView.setLayoutParams(layoutParams);
        }

        TWXBoldLabel title = new TWXBoldLabel(context, "");
        title.setId(R.id.my_title);
        title.setMaxLines(1);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        title.setGravity(Gravity.CENTER);
        if (isTablet) {
            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The title's top margin is W/4 - 56, which is 144 when W = 800, just under the logo's
            // bottom at 120. Side margins of 8 keep the text off the cell edges.
            TWXPixelKit.setScaledMargins(titleLayoutParams, padding, TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context) / 4 - padding * 7, padding, 0, context);
            titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            title.setLayoutParams(titleLayoutParams);
        } else {
            // On phones this replaces the CENTER gravity set above; tablets keep centred text.
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A left margin of 8 + 64 = 72 clears the logo, which ends at 8 + 48 = 56; the top
            // margin is 16.
            TWXPixelKit.setScaledMargins(titleLayoutParams, padding + rowHeightPhone, padding * 2, 0, 0, context);
            title.setLayoutParams(titleLayoutParams);
        }

        TWXLabel subtitle = new TWXLabel(context, "");
        subtitle.setId(R.id.my_subtitle);
        subtitle.setTextSize(TWXFontKit.scaledFontSize(0.9F));
        subtitle.setTextColor(Color.GRAY);
        subtitle.setMaxLines(1);
        subtitle.setSingleLine(true);
        subtitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        subtitle.setGravity(Gravity.CENTER);
        if (isTablet) {
            RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The subtitle's top margin is W/4 - 32, which is 168 when W = 800, so it sits 24
            // below the title.
            TWXPixelKit.setScaledMargins(subtitleLayoutParams, padding, TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context) / 4 - padding * 4, padding, 0, context);
            subtitleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subtitle.setLayoutParams(subtitleLayoutParams);
        } else {
            subtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A top margin of 8 * 5 = 40 places the subtitle under the title in the 64-high row.
            TWXPixelKit.setScaledMargins(subtitleLayoutParams, padding + rowHeightPhone, padding * 5, 0, 0, context);
            subtitle.setLayoutParams(subtitleLayoutParams);
        }

        rl.addView(imageView);
        rl.addView(title);
        rl.addView(subtitle);

        // Only phone rows get the separator, placed at a top margin of 64 - 1 = 63 on the row's
        // last line.
        if (!isTablet) {
            TWXBorderView separatorView = new TWXBorderView(context);
            separatorView.setBackgroundColor(TWXColorKit.parseColor("EEEEEE"));
            RelativeLayout.LayoutParams separatorLayoutParams = TWXPixelKit.layoutWithScaledSize(TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context), 1, context);
            TWXPixelKit.setScaledMargins(separatorLayoutParams, 0, rowHeightPhone - 1, 0, 0, context);
            separatorView.setLayoutParams(separatorLayoutParams);
            rl.addView(separatorView);
        }

        return new MyViewHolder(rl);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final TWXProject p = projects.get(position);
        holder.title.setText(p.getName());
        // The subtitle shows only the summary.
        holder.subtitle.setText(p.getSummary());
        String logoUrl = p.getLogoUrl();
        // The logo request carries size=256 as a query parameter, added by
        // TWXString.addQueryParameter before Picasso loads the URL.
        logoUrl = TWXString.addQueryParameter(logoUrl, "size", 256);
        Picasso.with(context).load(logoUrl).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return projects != null ? projects.size() : 0;
    }

}
