package com.dradalor.lutronhome.tablet.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.dradalor.lutronhome.common.StrategyStore;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingStrategy;
import com.dradalor.lutronhome.manager.LevelEditingManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhomeplus.R;

import java.util.List;

/**
 * The level editor's areas: the whole home, then only the areas that hold zones of the scene
 * being edited. The whole home is picked at the start; a picked area becomes LevelEditingManager's
 * current area.
 */
public class TweakingAreaListFragment extends AreaListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LevelEditingManager.getInstance().setUpAreas(
                ((TweakingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TWEAKING_CONTROL)).getButtonForTweaking());
        super.onActivityCreated(savedInstanceState);
        ((ListView) getView().findViewById(R.id.AreaListView)).setItemChecked(0, true);
        storeSelection(getTopArea());
        ((OnAreaSelectedListener) getActivity()).onAreaSelected();
    }

    @Override
    protected List<Area> getChildAreas(Area area) {
        return area.isWholeHome() ? LevelEditingManager.getInstance().getAreaControlledByButton()
                : LevelEditingManager.getInstance().getAllRequiredChildren(area);
    }

    @Override
    protected void storeSelection(Area area) {
        LevelEditingManager.getInstance().setCurrentArea(area);
    }
}
