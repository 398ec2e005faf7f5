/*
 * Builds the rows of a RecyclerView list of projects, each row laid out in code as a
 * RelativeLayout. A row holds a square logo on the left, a one-line bold title and a smaller gray
 * subtitle beside it, and a thin separator along its bottom edge. onCreateViewHolder builds the
 * views and gives them ids so MyViewHolder can find them again. onBindViewHolder fills them from
 * the project at that position in the Realm results and loads the logo through Picasso.
 * updateProjects only replaces the list reference and sends no change notification itself.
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
import com.allalin.twixlreader.shared.kits.TWXColorKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXBoldLabel;
import com.allalin.twixlreader.views.base.TWXBorderView;
import com.allalin.twixlreader.views.base.TWXLabel;

import java.util.ArrayList;

import io.realm.RealmResults;

public final class TWXAllProjectsCollectionViewAdapter extends RecyclerView.Adapter<TWXAllProjectsCollectionViewAdapter.MyViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows.
     */
    private RealmResults<TWXProject> projects;
    Context context;
    /**
     * padding and rowHeight are unscaled units, passed through TWXPixelKit's scaling helpers
     * before use, so 6 and 44 are not raw pixels.
     */
    private int padding = 6;
    private int rowHeight = 44;
    private boolean isTablet;

    /**
     * Finds its child views by the ids set in onCreateViewHolder; if those ids change, the lookups
     * find nothing and the fields stay null.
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


    public TWXAllProjectsCollectionViewAdapter(RealmResults<TWXProject> projectsList, Context context, boolean isTablet) {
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

        // Row width is fixed when the row is built. On a tablet in portrait it is half the
        // portrait screen width. In landscape it is a third of the portrait screen height, the
        // long side, so a portrait height of 1200 gives 400-wide rows. Phones use the full
        // portrait width.
        if (isTablet) {
            ViewGroup.LayoutParams lParams;
            if (TWXDeviceKit.isPortrait(context)) {
                lParams = new RelativeLayout.LayoutParams(TWXDeviceKit.getScreenWidthPortrait(context) / 2, TWXPixelKit.scaledPixel(rowHeight, context));
            } else {
                lParams = new RelativeLayout.LayoutParams(TWXDeviceKit.getScreenHeightPortrait(context) / 3, TWXPixelKit.scaledPixel(rowHeight, context));
            }
            rl.setLayoutParams(lParams);
        } else {
            ViewGroup.LayoutParams lParams = new RelativeLayout.LayoutParams(TWXDeviceKit.getScreenWidthPortrait(context), TWXPixelKit.scaledPixel(rowHeight, context));
            rl.setLayoutParams(lParams);
        }

        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.my_image_view);
        // 44 - 2 * 6 = 32, so the logo fills the row height less the padding above and below it.
        float size = rowHeight - padding * 2;
        RelativeLayout.LayoutParams layoutParams = TWXPixelKit.layoutWithScaledSize(size, size, context);
        TWXPixelKit.setScaledMargins(layoutParams, padding, padding, 0, 0, context);
        imageView.setLayoutParams(layoutParams);

        TWXBoldLabel title = new TWXBoldLabel(context, "");
        title.setId(R.id.my_title);
        title.setMaxLines(1);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        title.setGravity(Gravity.CENTER);
        // This call replaces the CENTER gravity set just above, leaving the text left-aligned and
        // vertically centred.
        title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A left margin of 6 + 44 = 50 clears the logo, which ends at 6 + 32 = 38, and leaves a
        // gap; the top margin is 6.
        TWXPixelKit.setScaledMargins(titleLayoutParams, padding + rowHeight, padding, 0, 0, context);
        title.setLayoutParams(titleLayoutParams);

        TWXLabel subtitle = new TWXLabel(context, "");
        subtitle.setId(R.id.my_subtitle);
        subtitle.setTextSize(TWXFontKit.scaledFontSize(0.9F));
        subtitle.setTextColor(Color.GRAY);
        subtitle.setMaxLines(1);
        subtitle.setSingleLine(true);
        subtitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams subtitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A top margin of 6 * 4 = 24 places the subtitle under the title, inside the 44-high row.
        TWXPixelKit.setScaledMargins(subtitleLayoutParams, padding + rowHeight, padding * 4, 0, 0, context);
        subtitle.setLayoutParams(subtitleLayoutParams);

        rl.addView(imageView);
        rl.addView(title);
        rl.addView(subtitle);

        TWXBorderView separatorView = new TWXBorderView(context);
        separatorView.setBackgroundColor(TWXColorKit.parseColor("EEEEEE"));
        RelativeLayout.LayoutParams separatorLayoutParams = TWXPixelKit.layoutWithScaledSize(TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context), 1, context);
        // A top margin of 44 - 1 = 43 puts the 1-high line on the row's last line. Its width is
        // the full portrait screen width whatever the row width is.
        TWXPixelKit.setScaledMargins(separatorLayoutParams, 0, rowHeight - 1, 0, 0, context);
        separatorView.setLayoutParams(separatorLayoutParams);
        rl.addView(separatorView);

        return new MyViewHolder(rl);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only reached for positions below getItemCount, which is zero while projects is null.
        final TWXProject p = projects.get(position);
        holder.title.setText(p.getName());
        // A missing summary or account name is left out.
        ArrayList<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(p.getSummary())) {
            parts.add(p.getSummary());
        }
        if (!TextUtils.isEmpty(p.getAccountName())) {
            parts.add(p.getAccountName());
        }
        // Parts are joined with " • ". Both present gives "summary • account", one gives just that
        // text, and none gives an empty subtitle.
        holder.subtitle.setText(TextUtils.join(" \u2022 ", parts));
        // Picasso loads asynchronously; a recycled holder gets a new request for the new project's
        // logo URL.
        Picasso.with(context).load(p.getLogoUrl()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return projects != null ? projects.size() : 0;
    }

}
