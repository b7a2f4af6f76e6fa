/*
 * Base fragment for builder screens where the user picks which zones belong to the programmable
 * object being edited, drilling down through areas until a leaf area lists its zones. reloadUi
 * fetches that object from BuilderManager, lets the subclass set the header, finds the list and
 * installs an adapter: AreaAdapter for non-leaf areas, ZoneAdapter for leaf areas filtered by the
 * current edit mode. Each zone row builds a tweaking control helper, decides whether its checkbox
 * and row tap are locked, and on selection adds the zone through BuilderManager, waiting for a
 * telnet zone update before opening the tweak screen. Subclasses supply back navigation, header
 * setup and the building and tweaking permissions.
 */
package com.dradalor.lutronhome.fragments;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronhome.builder.BuilderConstant;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronhome.common.zonehelper.SecurityZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.VenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingDimmedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingFanZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingHorizontalSheerZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingMotorZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeGroupPresetControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingShadeZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingSwitchedZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingVenetianZoneControlHelper;
import com.dradalor.lutronhome.common.zonehelper.tweaking.TweakingZoneControlHelper;
import com.dradalor.lutronhome.fragments.leveleditor.LevelEditorAddRemoveZonesFragment;
import com.dradalor.lutronhome.fragments.leveleditor.LevelEditorTweakZoneFragment;
import com.dradalor.lutronhome.fragments.timeclock.TimeclockEventEditorAddRemoveZonesFragment;
import com.dradalor.lutronhome.fragments.timeclock.TimeclockEventEditorTweakZoneFragment;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.BuilderManager;
import com.dradalor.lutronhome.manager.GUIManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.TelnetManager;
import com.dradalor.lutronhome.model.Area;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.PresetAssignment;
import com.dradalor.lutronhome.model.ProgrammableDradalorDomainObject;
import com.dradalor.lutronhome.model.Project;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.SystemType;
import com.dradalor.lutronhome.model.Zone;
import com.dradalor.lutronhome.model.ZonePresetAssignmentHolder;
import com.dradalor.lutronhome.tablet.fragment.DradalorFragment;
import com.dradalor.lutronhomeplus.R;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class EditorAddRemoveZonesFragment extends DradalorFragment {
	private ListView mListView;
	/**
	 * Set on every reloadUi; isZoneAssigned and the area counts read it, so it must be non-null
	 * before any adapter is built.
	 */
	private ProgrammableDradalorDomainObject mProgrammableObject;

    private View mContentView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			reloadUi();
		} catch (NullProgrammableObjectException e) {
			e.printStackTrace();
            DebugLog.getInstance().debugLog("No programmable object set. Closing Builder");
			forceCloseBuilder();
		}
	}
	
	/**
	 * Order matters: mProgrammableObject is set before loadScreen, whose adapters query it, and
	 * initUI needs mContentView from onCreateView.
	 */
	protected void reloadUi() throws NullProgrammableObjectException {
		mProgrammableObject = BuilderManager.getInstance().getCurrentProgrammableObject();
		if (mProgrammableObject == null) {
			throw new NullProgrammableObjectException();
		}
		configureHeaderAndFooter();
		initUI();
		loadScreen();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.layout_editor_areas_zones_list_fragment, container, false);
        return mContentView;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the current timeclock's integration id under the key area_name.
		savedInstanceState.putInt("area_name", BuilderManager.getInstance().getCurrentTimeClock().getIntegrationId());
	}

    @Override
    public void setupHeader() {
        configureHeaderAndFooter();
    }

    private void initUI() {
		mListView = (ListView) mContentView.findViewById(R.id.editor_area_zone_list);
	}

	protected void loadScreen() {
		try {
			// A SystemNotLoadedException is only printed, so the list keeps whatever adapter it
			// had before.
			mListView.setAdapter(getBaseAdapter());
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaf areas list zones of the current edit mode, and any mode other than shades, fans or misc
	 * shows lights; on HWQS systems the shades mode lists shade groups instead of single shades.
	 * Non-leaf areas list child areas instead.
	 */
	private BaseAdapter getBaseAdapter() throws SystemNotLoadedException {
		Area area = BuilderManager.getInstance().getCurrentArea();
		BaseAdapter listAdapter;
		if (area.isLeafArea()) {
			switch (BuilderManager.getInstance().getCurrentEditMode()) {
			case shades:
                if(SystemManager.getInstance().getDefaultSystem().getSystemType() == SystemType.HWQS){
                    listAdapter = new ZoneAdapter(getActivity(), getZonesForAdapter(area.getShadeGroups()));
                } else {
                    listAdapter = new ZoneAdapter(getActivity(), getZonesForAdapter(area.getShades()));
                }

                break;
			case fans:
				listAdapter = new ZoneAdapter(getActivity(), getZonesForAdapter(area.getFans()));
                break;
			case misc:
				listAdapter = new ZoneAdapter(getActivity(), getZonesForAdapter(area.getMiscZones()));
                break;
			default:
				listAdapter = new ZoneAdapter(getActivity(), getZonesForAdapter(area.getLights()));
                break;
			}
		} else { //Not a Leaf area need to show areas to continue to go down the chain
			listAdapter = new AreaAdapter(getActivity(), area.getAreas());
		}
		
		return listAdapter;
	}

	protected void forceCloseBuilder() {
		BuilderManager.getInstance().cancelSession();
		goToPreviousScreen();
	}

    private ArrayList<Zone> getZonesForAdapter(ArrayList<Zone> zones) {
        // With no current button, or one that can be built, all zones except unassigned motor
        // zones are shown; when the button cannot be built, only zones already in the programmable
        // object appear, since their checkboxes are locked and nothing could be added.
        Button button = BuilderManager.getInstance().getCurrentButton();
        if (button == null || button.canBuildButton()) {
            return removeUnhandledZoneTypes(zones);
        } else {
            return getProgrammedZones(zones);
        }
    }

    private ArrayList<Zone> getProgrammedZones(ArrayList<Zone> zones) {
        ArrayList<Zone> programmedZones = new ArrayList<>();

        for(Zone zone : zones) {
            if (isZoneAssigned(zone)) {
                programmedZones.add(zone);
            }
        }

        return programmedZones;
    }

    // Motor zones are only listed when they are already assigned
    private ArrayList<Zone> removeUnhandledZoneTypes(ArrayList<Zone> zones) {
        ArrayList<Zone> filtered = new ArrayList<>();

        for (Zone z : zones) {
            if (z.getUIType() != DradalorConstant.UiTypes.MOTOR  || isZoneAssigned(z)) {
                filtered.add(z);
            }
        }

        return filtered;
    }

    private boolean isZoneAssigned(Zone zone) {
        // A zone counts as assigned if it is in any of the object's four zone lists, whatever edit
        // mode is showing, so a zone of one type stored in another list still shows as checked.
        return mProgrammableObject.getLights().contains(zone) ||
               mProgrammableObject.getShades().contains(zone) ||
               mProgrammableObject.getFans().contains(zone)   ||
               mProgrammableObject.getMiscZones().contains(zone);
    }

	@Override
	public boolean handleBack() {
		try {
			// Back climbs one level in the area tree and consumes the event; at the root area
			// (compared by reference) it returns false so the caller handles back itself.
			if (BuilderManager.getInstance().getCurrentArea() != Project.getInstance().getRootArea()) {
				Area area = BuilderManager.getInstance().getCurrentArea();
				Area parentArea = (Area) area.getParent();
				BuilderManager.getInstance().setCurrentArea(parentArea);
				reloadUi();
				return true;
			}
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		} catch (NullProgrammableObjectException e) {
			e.printStackTrace();
            DebugLog.getInstance().debugLog("No programmable object loaded. Closing Builder");
			forceCloseBuilder();
		}

		return false;
	}

    protected abstract void goToPreviousScreen();

    protected abstract void configureHeaderAndFooter();

    protected abstract boolean isBuildingAllowed();

    protected abstract boolean isTweakingAllowed();

    /**
     * One zone row that also receives telnet zone updates; ZoneAdapter reuses rows by calling
     * setup again, which rebinds the zone, helper, checkbox state and listeners.
     */
    public class EditorAddRemoveZonesListItem extends LinearLayout implements ZoneUpdateReceiver{
		private Zone mZone;
		private View mView;
		private CheckBox mCheckBox;
		private SecurityZoneControlHelper mHelper;
        /**
         * Set when a tap asks for the tweak screen; if the zone still has to be assigned, the
         * screen opens once the zone update arrives, or right away in demo mode.
         */
        private boolean mLoadTweakFragment = false;
        /**
         * True from assignZoneToPreset until the next zone update, so taps during that wait do not
         * open the tweak screen early.
         */
        private boolean isAssigning = false;
        /**
         * Cleared for Venetian helpers so the first update after an assignment keeps this row
         * registered; that update sets it back, and the following one unregisters.
         */
        private boolean removeListener = true;
		
		public EditorAddRemoveZonesListItem(Context context,
                                            Zone zone) {
			super(context);
			init();
			setup(zone);
		}

		private void init() {
			// Inflating with this as root attaches the row layout directly to this LinearLayout.
			mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_editor_zone_row, this);
			mCheckBox = (CheckBox) mView.findViewById(R.id.zone_checkbox);
		}
		
		public void setup(Zone zone) {
			mZone = zone;
			
			final Zone tempZone = zone;
			boolean lockZone = false;
			
			// The zone can be tweaked only if the subclass allows tweaking and the zone itself
			// permits it; motor zones and some assigned zones are locked further down.
			if (isTweakingAllowed() && zone.canTweakZone()) {
				lockZone = false;
			} else {
				lockZone = true;
			}
				
			
			// Picks a helper by UI type; shade groups of shade, Venetian or horizontal sheer type
			// all share the group preset helper, while single zones get a type-specific one.
			switch (mZone.getUIType()) {
				case DIMMED:
					mHelper = new TweakingDimmedZoneControlHelper();
                    break;
				case SWITCHED:
                case MISC_SWITCHED:
				case SWITCHED_FAN:
					mHelper = new TweakingSwitchedZoneControlHelper();
                    break;
				case SHADE:
					if (zone instanceof ShadeGroup) {
						mHelper = new TweakingShadeGroupPresetControlHelper();
					} else {
						mHelper = new TweakingShadeZoneControlHelper();
					}
					break;
				case VENETIAN:
					if (zone instanceof ShadeGroup) {
						mHelper = new TweakingShadeGroupPresetControlHelper();
					} else {
						mHelper = new TweakingVenetianZoneControlHelper();
					}
					break;
				case FAN:
					mHelper = new TweakingFanZoneControlHelper();
					break;
			case HORIZONAL_SHEER:
				if (zone instanceof ShadeGroup) {
					mHelper = new TweakingShadeGroupPresetControlHelper();
				} else {
					mHelper = new TweakingHorizontalSheerZoneControlHelper();
				}
				break;
				case MOTOR:
					mHelper = new TweakingMotorZoneControlHelper();
					// Motor zones are always locked, whatever the tweak permissions say.
					lockZone = true;
					break;
			}
			
			mHelper.init(mView);
			

			boolean zoneIsAssigned = isZoneAssigned(zone);

			Button button = BuilderManager.getInstance()
					.getCurrentButton();
			boolean lockCheckBox = false;

			// The checkbox is locked when the current button cannot be built, the subclass forbids
			// building, the programmable object is blocked by special programming, or the zone
			// cannot be built.
			if ((button != null && !button.canBuildButton())
					|| !isBuildingAllowed()
					|| BuilderManager.getInstance()
							.getCurrentProgrammableObject()
							.cannotBuildDueToSpecialProgramming()
                    || !zone.canBuildZone()) {
				lockCheckBox = true;
			}
			
			mHelper.setZoneBuildLocked(lockZone);

			mHelper.setShowZoneLevelText(zoneIsAssigned);

			// Assigned zones show their dirty preset assignment: goto scene, goto level and goto
			// lift-and-tilt load into the helper as programming without querying the device, and
			// the helper is cast to TweakingZoneControlHelper for this. Any other assignment type
			// locks the zone, which also disables its checkbox.
			if (zoneIsAssigned) {
				PresetAssignment pa = BuilderManager.getInstance()
						.getDirtyPresetAssignmentForZone(mZone);

				if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE
						|| pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LEVEL
						|| pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_LIFT_AND_TILT) {
					((TweakingZoneControlHelper) mHelper).setQuery(false);
					mHelper.configureUIForZone(mZone);
					ZonePresetAssignmentHolder holder = new ZonePresetAssignmentHolder();
					holder.setPresetAssignment(pa);
					holder.setDradalorDO(mZone);
					((TweakingZoneControlHelper) mHelper)
							.setProgramming(holder);

				} else {
                    lockZone = true;
					mHelper.setZoneBuildLocked(true);
					mHelper.configureUIForZone(mZone);
				}
				
				// With live editing on, the row stays registered so it follows level changes
				// reported over telnet.
				if (BuilderManager.getInstance().isLiveEditingEnabled()) {
					TelnetManager.getInstance().addZoneUpdateReceiver(this);
				}
			} else {
				mHelper.configureUIForZone(mZone);
			}
			// The listener is removed before setChecked so restoring the state of a recycled row
			// does not add or remove the zone it showed before.
			mCheckBox.setOnCheckedChangeListener(null);
			mCheckBox.setChecked(zoneIsAssigned);
			
			if (lockZone || lockCheckBox) {
				mCheckBox.setEnabled(false);
			} else {
				mCheckBox.setEnabled(true);
				// Checking makes this the zone being edited and assigns it; unchecking removes it
				// from the builder.
				mCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								
								mHelper.setShowZoneLevelText(isChecked);
								if (isChecked) {

									BuilderManager.getInstance(
											).setCurrentlyEditingZone(
											tempZone);
									
									assignZoneToPreset(tempZone);
								} else {
									BuilderManager.getInstance()
											.removeZone(tempZone);
								}
							}
						});
			}
			
			// Tapping the row does nothing when the zone is locked or tweaking is not allowed.
			final boolean zoneLocked = lockZone || !isTweakingAllowed();
            final boolean checkBoxLocked = lockCheckBox;
			mView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a locked checkbox only an already checked row opens the tweak screen.
					// With an unlocked one, an unchecked row is assigned first and the screen
					// opens after the zone update, while a checked row opens it at once unless an
					// assignment is still pending.
					if (!zoneLocked) {
						if (checkBoxLocked) {
							if (mCheckBox.isChecked()) {
                                mLoadTweakFragment = true;
								BuilderManager.getInstance()
										.setCurrentlyEditingZone(tempZone);
						    	if (!mCheckBox.isChecked()) {
						    		
						    		assignZoneToPreset(tempZone);
						    	} else {
                                    if(!isAssigning) {
                                        loadTweakZoneFragment();
                                    }
						    	}
							}
						} else {
                            mLoadTweakFragment = true;
							BuilderManager.getInstance()
									.setCurrentlyEditingZone(tempZone);
					    	if (!mCheckBox.isChecked()) {
					    		
					    		assignZoneToPreset(tempZone);
					    	} else {
                                if(!isAssigning) {
                                    loadTweakZoneFragment();
                                }
					    	}
						}
					}
				}
				
			});
		}
		
		private void assignZoneToPreset(Zone tempZone) {
			// Registers for the zone update before asking BuilderManager to add the zone, so the
			// update that follows the add is not missed.
			isAssigning = true;
			TelnetManager.getInstance().addZoneUpdateReceiver(this);

            if (mHelper instanceof VenetianZoneControlHelper) {
                removeListener = false;
            }

			BuilderManager.getInstance().addZone(tempZone, mHelper);
			
			// In demo mode the wait ends here: the level is queried and a pending tweak screen is
			// opened directly.
			if (GUIManager.getInstance().isDemoMode()) {
				isAssigning = false;
				mHelper.queryZoneLevel();
                if (mLoadTweakFragment) {
                    loadTweakZoneFragment();
                }
			}
		}
		
		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			// Unregisters so TelnetManager stops notifying a row that is no longer shown.
			TelnetManager.getInstance().removeZoneUpdateReceiver(this);
		}

		@Override
		public int integrationID() {
			return mZone.getIntegrationId();
		}

		@Override
		public void zoneUpdateReceived(Hashtable<Integer, String> zoneInfo) {
			// Ends the pending assignment and passes the values to the helper; outside live
			// editing the row then unregisters, except that Venetian helpers keep it for one more
			// update.
			isAssigning = false;
			mHelper.zoneUpdateReceived(zoneInfo);

			if (!BuilderManager.getInstance().isLiveEditingEnabled()) {
                if (removeListener) {
                    TelnetManager.getInstance().removeZoneUpdateReceiver(this);
                }

                if (mHelper instanceof VenetianZoneControlHelper) {
                    removeListener = true;
                }
			}

            // A tweak screen requested during the assignment opens now.
            if (mLoadTweakFragment) {
                loadTweakZoneFragment();
            }
		}

		@Override
		public void queryZoneLevel() {
			mHelper.queryZoneLevel();
		}

        /*
            Loads the appropriate tweak zone screen for the level or timeclock event editor
         */
        protected void loadTweakZoneFragment() {
            // The flag is cleared first so later updates do not open the screen again.
            mLoadTweakFragment = false;
            EditorTweakZoneFragment tweakZoneFragment = null;

            if (EditorAddRemoveZonesFragment.this instanceof TimeclockEventEditorAddRemoveZonesFragment) {
                tweakZoneFragment = new TimeclockEventEditorTweakZoneFragment();
            } else if (EditorAddRemoveZonesFragment.this instanceof LevelEditorAddRemoveZonesFragment) {
                tweakZoneFragment = new LevelEditorTweakZoneFragment();
            }

            // The tweak screen replaces this list in the host's container and goes on the back
            // stack, so back returns here.
            BuilderConstant.BuilderUiHost uiHost = BuilderManager.getInstance().getCurrentUIHost();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(uiHost.getFragmentContainerID(), tweakZoneFragment);
            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
	}
	
	/**
	 * Binds zones to EditorAddRemoveZonesListItem rows; the item id is just the position.
	 */
	protected class ZoneAdapter extends BaseAdapter {
		private ArrayList<Zone> items;
		
		public ZoneAdapter(Context context, ArrayList<Zone> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        @Override
		public View getView(int pos, View v, ViewGroup parent) {

            Zone zone = items.get(pos);
            // Recycled views are taken to be zone rows and are rebound to the new zone through
            // setup.
            if (v == null) {
                v = new EditorAddRemoveZonesListItem(parent.getContext(), zone);
            } else {
                ((EditorAddRemoveZonesListItem) v).setup(zone);
            }
			return v;
		}
	}
	
	/**
	 * Lists only child areas that hold zones of the current edit mode, each with the number of
	 * that type already assigned; tapping one makes it current and rebuilds the list.
	 */
	protected class AreaAdapter extends BaseAdapter {
		private ArrayList<Area> items;
		
		public AreaAdapter(Context context, ArrayList<Area> items) {
			this.items = filterList(items);
		}

        private ArrayList<Area> filterList(ArrayList<Area> items) {
            ArrayList<Area> filteredItems = new ArrayList<Area>();

            for (Area area : items) {
                if (areaHasZoneForCurrentEditMode(area)) {
                    filteredItems.add(area);
                }
            }

            return filteredItems;
        }

        private boolean areaHasZoneForCurrentEditMode(Area area) {
            boolean hasZoneForCurrentMode = false;

            // An edit mode outside these four matches nothing, so every area would be filtered
            // out.
            switch (BuilderManager.getInstance().getCurrentEditMode()) {
	            case lights:
                    hasZoneForCurrentMode = area.hasLights();
                    break;
	            case shades:
	            	hasZoneForCurrentMode = area.hasShades();
	            	break;
	            case fans:
	            	hasZoneForCurrentMode = area.hasFans();
                    break;
                case misc:
                    hasZoneForCurrentMode = area.hasMiscZones();
                    break;
            }

            return hasZoneForCurrentMode;
        }

        @Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        @Override
		public View getView(int position, View areaRow, ViewGroup parent) {
			View v = areaRow;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.layout_editor_area_row, null);
            } else {
				// A recycled row is re-enabled and its image made visible again before rebinding.
				v.setEnabled(true);
				v.findViewById(R.id.ImageView01).setVisibility(View.VISIBLE);
            }

            final Area area = items.get(position);
            if (area != null) {
                v.setTag(area);
                TextView tt = (TextView) v.findViewById(R.id.area_txt);
                tt.setText(area.getName());

                TextView ta = (TextView) v.findViewById(R.id.area_added_txt);
                // Shows the count followed by the added string, for example 3 assigned lights give
                // "3 " plus that text.
                ta.setText(getNumberOfAssignedZoneType(area) + " " + getString(R.string.added));

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BuilderManager.getInstance().setCurrentArea(area);
                        // Only the adapter is rebuilt; handleBack later climbs back up through the
                        // area's parent.
                        loadScreen();
                    }
                });
            }
            
			return v;
		}

        private int getNumberOfAssignedZoneType(Area area) {
            // The count comes from the programmable object for that area, and any other edit mode
            // gives 0.
            int assignedZonesOfType = 0;

            switch (BuilderManager.getInstance().getCurrentEditMode()) {
                case lights:
                    assignedZonesOfType = mProgrammableObject.getNumberOfLights(area);
                    break;
                case shades:
                    assignedZonesOfType = mProgrammableObject.getNumberOfShades(area);
                    break;
                case fans:
                    assignedZonesOfType = mProgrammableObject.getNumberOfFans(area);
                    break;
                case misc:
                    assignedZonesOfType = mProgrammableObject.getNumberOfMiscZones(area);
                    break;
            }

            return assignedZonesOfType;
        }
	}
}
