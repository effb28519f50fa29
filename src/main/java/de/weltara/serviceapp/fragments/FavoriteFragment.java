/*
 * Builds a favourites screen from one node of a stored navigation tree. The fragment arguments
 * give a data-model id and a node id: the tree comes from ServiceDataStore, the node from its
 * getItem, and each child of that node becomes a FavoriteItemWidget. The first two children fill
 * the big row at half width each and the rest go to the small row. Tapping a widget hands its item
 * to the hosting ServiceActivity. If the model or node is missing, a warning is logged and the
 * empty layout is returned.
 */
package de.weltara.serviceapp.fragments;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.weltara.serviceapp.R;
import de.weltara.serviceapp.activities.ServiceActivity;
import de.weltara.serviceapp.data.model.StructureItem;
import de.weltara.serviceapp.data.stores.ServiceDataStore;
import de.weltara.serviceapp.widgets.FavoriteItemWidget;

public class FavoriteFragment extends Fragment {

    private StructureItem mCurrentStructureItem;

    private static String TAG = FavoriteFragment.class.getSimpleName();

    private String mDataModelId;
    private LinearLayout bigItems;
    private LinearLayout smallItems;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        // Clears the activity title while this screen is shown.
        getActivity().setTitle(null);

        bigItems = (LinearLayout) view.findViewById(R.id.favorite_big_items);
        smallItems = (LinearLayout) view.findViewById(R.id.favorite_small_items);

        Bundle bundle = getArguments();
        // Requires arguments; both ids are read from them.
        mDataModelId = bundle.getString(ServiceDataStore.DATA_MODEL_KEY);

        StructureItem dataModel = ServiceDataStore.getDataStore().getDataModel(mDataModelId);
        if (dataModel != null) {

            mCurrentStructureItem = dataModel.getItem(
                    bundle.getString(StructureItem.STRUCTURE_ITEM_KEY), StructureItem.class);

            if (mCurrentStructureItem != null && mCurrentStructureItem.getSubitems()!= null) {

                // Example with six children: the first two see fewer than two big views and go to
                // bigItems at weight 0.5, and the other four go to smallItems at weight 0.25 each.
                for (final StructureItem item : mCurrentStructureItem.getSubitems()) {

                    FavoriteItemWidget widget = new FavoriteItemWidget(getActivity());

                    // The listener casts the host to ServiceActivity, so this fragment must be
                    // hosted by one.
                    widget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ServiceActivity)getActivity()).selectMenuItemAtIndex(item,false);
                        }
                    });

                    // The child count is read before the addView below, so text, image and
                    // placement all see the same big-or-small decision.
                    widget.setText(getAdaptedText(item.getDisplayName()), (bigItems.getChildCount()<2));

                    widget.setImage(getImageForItem(item), (bigItems.getChildCount() < 2));

                    if (bigItems.getChildCount() < 2) {
                        widget.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
                        bigItems.addView(widget);
                    } else {
                        widget.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.25f));
                        smallItems.addView(widget);
                    }

                }
            } else {
                Log.w(TAG, "current structure item not found");
            }
        } else {
            Log.w(TAG, "dataModel is null");
        }


        return view;
    }

    private String getAdaptedText(String title) {
        if (title.contains("Kontakt")) {
        } else if (title.contains("Ausland")){
        } else if (title.contains("Unfall")) {
        } else if (title.contains("Daten")) {
        }
        return title;
    }

    /**
     * Picks a drawable from the first matching substring of the display name, in the order tested,
     * so "Kontakt Ausland" gets the kontakt image. Names with none of the substrings fall back to
     * the postfach drawable, the same one a Postfach match gets.
     */
    private Drawable getImageForItem(StructureItem item) {

        String displayName = item.getDisplayName();

        if (displayName.contains("Postfach")) {
            return getActivity().getResources().getDrawable(R.drawable.postfach_states);
        } else if (displayName.contains("Kontakt")) {
            return getActivity().getResources().getDrawable(R.drawable.kontakt_states);
        } else if (displayName.contains("Ausland")) {
            return getActivity().getResources().getDrawable(R.drawable.ausland_states);
        } else if (displayName.contains("Unfall")) {
            return getActivity().getResources().getDrawable(R.drawable.unfall_states);
        } else if (displayName.contains("Bonus")) {
            return getActivity().getResources().getDrawable(R.drawable.bonus_states);
        } else if (displayName.contains("Daten")) {
            return getActivity().getResources().getDrawable(R.drawable.persoenliche_states);
        }
        return getActivity().getResources().getDrawable(R.drawable.postfach_states);
    }
}
