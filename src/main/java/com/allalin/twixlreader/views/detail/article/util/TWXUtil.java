package com.allalin.twixlreader.views.detail.article.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.allalin.twixlreader.views.detail.article.model.TWXArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;

import java.io.File;
import java.util.ArrayList;

public final class TWXUtil {

    private TWXUtil() {
    }

    /**
     * The article's pages for the orientation; never null.
     */
    public static ArrayList<TWXPage> getCorrectPages(TWXArticle article, boolean isPortrait) {
        return isPortrait ? article.getPortraitPages() : article.getLandscapePages();
    }

    /**
     * True when (x, y) lies in the box, edges included. Note the order: height before width.
     */
    public static boolean tapAreaCheck(double x, double y, double left, double top, double h, double w) {
        return x >= left && x <= left + w && y >= top && y <= top + h;
    }

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Decodes an image of the article folder; null when it cannot be read.
     */
    public static Bitmap loadBitmap(File folder, String file) {
        return BitmapFactory.decodeFile(new File(folder, file).getPath());
    }

    /**
     * An image view stretched to its box, showing an image of the article folder.
     */
    public static ImageView imageView(Context context, File folder, String file) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageBitmap(loadBitmap(folder, file));
        return view;
    }
}
