/*
 * Builds one list row per StructureItem, for both catalog lists and the navigation drawer. getView
 * inflates a fresh row on each call and fills in the title and subtitle. For Service rows outside
 * the drawer it also picks the icon by service type: phone rows get the callback icon, print rows
 * show the print icon, and all non-print rows get a text width cap that depends on isTablet().
 */
package de.weltara.serviceapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.weltara.serviceapp.R;
import de.weltara.serviceapp.data.model.Service;
import de.weltara.serviceapp.data.model.StructureItem;

import java.util.List;

/**
 * @Beschreibung: Adapter for all ListViews
 */
public class ServiceAdapter extends ArrayAdapter<StructureItem> {
    private final Context context;
    /**
     * The same list handed to the super constructor; getView reads rows from it by position.
     */
    private final List<StructureItem> objects;
    /**
     * When true, rows hide the leading image and skip all Service-specific styling.
     */
    private boolean isDrawerList;

    /**
     * Constructor
     * @param isDrawerList  set to true if the adapter is intended for the drawer list
     */
    public ServiceAdapter(Context context, List<StructureItem> objects, boolean isDrawerList) {
        super(context, R.layout.listview_textview, objects);
        this.context = context;
        this.objects = objects;
        this.isDrawerList = isDrawerList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the empty layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listview_textview, parent, false);

        // get the image
        ImageView imageView = (ImageView) rowView.findViewById(R.id.listview_entry_image);

        //get the print icon
        ImageView print = (ImageView) rowView.findViewById(R.id.listview_entry_print);

        // get the TextViews
        TextView textView = (TextView) rowView.findViewById(R.id.listview_entry_text);
        TextView subTextView = (TextView) rowView.findViewById(R.id.listview_entry_subtext);

        // Drawer rows never take this branch, even for Service items; they fall to the else-if and
        // only lose their image.
        if(objects.get(position) instanceof Service && !isDrawerList) {
            if (((Service) objects.get(position)).getServiceType() == Service.ServiceType.SERVICE_TYPE_PHONE) {
                imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_callback));
            }
            if(((Service) objects.get(position)).getServiceType() == Service.ServiceType.SERVICE_TYPE_PRINT){
                print.setVisibility(View.VISIBLE);
            } else {
                // Reached for every non-print type, including phone, so phone rows get both the
                // icon and the width cap. applyDimension scales dp by display density: 300dp at
                // density 2.0 gives 600 px.
                Resources r = context.getResources();
                float pixels;
                if (isTablet()) {
                    pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            500, r.getDisplayMetrics());
                } else {
                    pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            300, r.getDisplayMetrics());
                }
                textView.setMaxWidth((int) pixels);
                subTextView.setMaxWidth((int) pixels);
            }
        } else if (isDrawerList) {
            imageView.setVisibility(View.INVISIBLE);
        }

        textView.setText(objects.get(position).getDisplayName());
        // TextUtils.isEmpty treats null and empty alike, so either one hides the subtitle line
        // instead of leaving a blank gap.
        if(TextUtils.isEmpty(objects.get(position).getSubtitle())){
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setText(objects.get(position).getSubtitle());
        }

        return rowView;
    }

    /**
     * used a boolean value from values, to detect if device is a tablet or not
     * @return  true if the device is a tablet
     */
    private boolean isTablet(){
        // The answer comes from the R.bool.isTablet resource, not from measuring the screen.
        return this.getContext().getResources().getBoolean(R.bool.isTablet);
    }
}
