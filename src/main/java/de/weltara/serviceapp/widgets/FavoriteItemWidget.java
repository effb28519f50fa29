/*
 * Builds a row view by inflating the fav_element layout into itself and keeping its image view and
 * two text views, which callers then fill with a drawable and one text.
 */
package de.weltara.serviceapp.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.weltara.serviceapp.R;

public class FavoriteItemWidget extends LinearLayout {
    private final ImageView image;
    private final TextView bigText;
    private final TextView smallText;

    public FavoriteItemWidget(Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children to this widget, so the lookups below
        // find them here.
        final View inflaterView = inflater.inflate(R.layout.fav_element, this);

        image = (ImageView) inflaterView.findViewById(R.id.fav_imageView);
        bigText = (TextView) inflaterView.findViewById(R.id.fav_textView_big);
        smallText = (TextView) inflaterView.findViewById(R.id.fav_textView_small);
    }

    public void setImage(Drawable drawable, boolean isLogoImage) {
        image.setImageDrawable(drawable);
    }

    public void setText(String text, boolean big) {
        // The unchosen view is set to GONE, freeing its space; nothing here makes it visible
        // again.
        if (big) {
            bigText.setText(text);
            smallText.setVisibility(View.GONE);
        } else {
            smallText.setText(text);
            bigText.setVisibility(View.GONE);
        }
    }
}
