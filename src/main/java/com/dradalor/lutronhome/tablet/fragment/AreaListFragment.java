package com.dradalor.lutronhome.tablet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhomeplus.R;

import java.util.List;

/**
 * A list of areas: an area, first, then its sub-areas. Picking a sub-area that has sub-areas of
 * its own opens its list, and Back returns to the enclosing list. The picked area is stored (as
 * the last state here; subclasses store it where they need it) and the listener is told: the
 * parent fragment if it listens, otherwise the activity.
 */
public class AreaListFragment extends DradalorFragment {

    /**
     * Told after an area was picked and stored.
     */
    public interface OnAreaSelectedListener {
        void onAreaSelected();
    }

    private OnAreaSelectedListener mListener;
    private ListView mList;
    private TextView mTitle;
    private ArrayAdapter<Area> mAdapter;
    private Area mListedArea;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof OnAreaSelectedListener) {
            mListener = (OnAreaSelectedListener) getParentFragment();
        } else if (activity instanceof OnAreaSelectedListener) {
            mListener = (OnAreaSelectedListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_arealist, container, false);
        mTitle = (TextView) view.findViewById(R.id.area_list_title);
        mList = (ListView) view.findViewById(R.id.AreaListView);
        mAdapter = new ArrayAdapter<Area>(getActivity(), R.layout.layout_arealist_row, R.id.arealist_row_label);
        mList.setAdapter(mAdapter);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Area area = mAdapter.getItem(position);
                if (position > 0 && !getChildAreas(area).isEmpty()) {
                    listArea(area);
                }
                selectArea(area);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listArea(getTopArea());
    }

    /**
     * The title is the listed area's name.
     */
    @Override
    public void setupHeader() {
        mTitle.setText(mListedArea != null ? mListedArea.getName() : "");
    }

    /**
     * Back lists the enclosing area again, until the top area is listed.
     */
    @Override
    public boolean handleBack() {
        if (mListedArea == null || mListedArea == getTopArea()) {
            return false;
        }
        Area enclosing = (Area) mListedArea.getParent();
        listArea(enclosing);
        selectArea(enclosing);
        return true;
    }

    /**
     * The area listed first: the project's root area.
     */
    protected Area getTopArea() {
        try {
            return Project.getInstance().getRootArea();
        } catch (SystemNotLoadedException e) {
            return null;
        }
    }

    protected List<Area> getChildAreas(Area area) {
        return area.getAreas();
    }

    /**
     * Keeps the picked area; the listener then reads it from here.
     */
    protected void storeSelection(Area area) {
        GUIManager.getInstance().setLastStateObject(area);
    }

    private void listArea(Area area) {
        mListedArea = area;
        mAdapter.clear();
        if (area != null) {
            mAdapter.add(area);
            mAdapter.addAll(getChildAreas(area));
        }
        setupHeader();
    }

    private void selectArea(Area area) {
        mList.setItemChecked(mAdapter.getPosition(area), true);
        storeSelection(area);
        if (mListener != null) {
            mListener.onAreaSelected();
        }
    }
}
