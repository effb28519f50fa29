/*
 * Lists the subitems of one structure item and passes a tapped subitem to the host activity.
 * onCreateView reads a data model id and an item key from the fragment arguments and looks the
 * item up in the shared data store. The adapter and click listener are set only when the model,
 * the item and its subitem list all exist; otherwise a warning is logged and the list stays empty.
 */
package de.weltara.serviceapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.weltara.serviceapp.R;
import de.weltara.serviceapp.activities.ServiceActivity;
import de.weltara.serviceapp.adapter.ServiceAdapter;
import de.weltara.serviceapp.data.model.StructureItem;
import de.weltara.serviceapp.data.stores.ServiceDataStore;

public class ServiceListViewFragment extends Fragment
{
	private static String TAG = ServiceListViewFragment.class.getSimpleName();

	private String mDataModelId;
	private StructureItem mCurrentStructureItem;
	private ListView mListView;
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
		{
			// The click position indexes the same subitems list given to the adapter, so both must
			// keep the same order.
			StructureItem nextStructureItem = mCurrentStructureItem.getSubitems().get(position);
			((ServiceActivity) getActivity()).selectMenuItemAtIndex(nextStructureItem,false);
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_servicelist_screen, container, false);
		mListView = (ListView) rootView.findViewById(R.id.listView);

		// Arguments must be set before the view is created; a null bundle fails on the next line.
		Bundle extra = getArguments();
		mDataModelId = extra.getString(ServiceDataStore.DATA_MODEL_KEY);

		StructureItem dataModel = ServiceDataStore.getDataStore().getDataModel(mDataModelId);
		if (dataModel != null)
		{
			mCurrentStructureItem = dataModel.getItem(extra.getString(StructureItem.STRUCTURE_ITEM_KEY), StructureItem.class);
			if (mCurrentStructureItem != null && mCurrentStructureItem.getSubitems() != null)
			{
				getActivity().setTitle(mCurrentStructureItem.getDisplayName());
				mListView.setAdapter(new ServiceAdapter(getActivity(), mCurrentStructureItem.getSubitems(), false));
				mListView.setOnItemClickListener(listViewOnItemClickListener);
			} else
			{
				Log.w(TAG, "current structure item not found");
			}
		} else
		{
			Log.w(TAG, "dataModel is null");
		}

		return rootView;
	}
}
