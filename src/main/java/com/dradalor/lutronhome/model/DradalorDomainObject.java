package com.dradalor.lutronhome.model;

public abstract class DradalorDomainObject {

    protected String mName;
    protected DradalorDomainObject mParent;
    protected DradalorObjectType mObjectType;

    private String mFullPath;

    private String mFullPathToRootArea;

    private int mSortOrder;

	public DradalorDomainObject(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
        super();

        this.mObjectType = objectType;
        this.mParent = parent;
        this.mName = name;
        mFullPath = "";
        mFullPathToRootArea = "";
        mSortOrder = 0;
    }

    public DradalorObjectType getObjectType() {
        return mObjectType;
    }

    public DradalorDomainObject getParent() {
        return mParent;
    }

    public String getName() {
        return mName;
    }

    /**
     * Set the name.
     *
     * @param newName
     */
    public void setName(String newName) {
        this.mName = newName;
    }

    /**
     * Retrieves the full hierarchical path for this object.
     *
     * @return string representing the full HP path.
     */
    public String getFullPath() {
        // An empty string means "not yet built". Once built, the path is cached, and later renames
        // or parent changes are not reflected. An object named Kitchen under Floor 1 under Project
        // gives "Project/Floor 1/Kitchen".
        if (mFullPath.equals("")) {
            mFullPath = getName();
            DradalorDomainObject o = this.getParent();
            while (o != null) {
                mFullPath = o.getName() + "/" + mFullPath;
                o = o.getParent();
            }
        }

        return mFullPath;
    }

    /**
     * Set the parent of this object
     * Only applied for HVAC, Time Clocks and Presets
     */
    public void setParent(DradalorDomainObject parent) {
        // Other object types silently keep their original parent.
        if (mObjectType == DradalorObjectType.HVAC
                || mObjectType == DradalorObjectType.TimeClock
                || mObjectType == DradalorObjectType.Preset) {
            mParent = parent;
        }
    }

    /**
     * Get the full path until the area at the top level of the project.
     *
     * @return a string representing the full path of this object until the
     * top level area (Area under project)
     */
    public String getFullPathTillRootArea() {
        if (mFullPathToRootArea.equals("")) {
            mFullPathToRootArea = getName();

            DradalorDomainObject parent = getParent();

            // Stops before the area directly under the Project, so that area is left out. Keypad
            // in Room in Area1 in Project gives "Room > Keypad". With no Project ancestor, the
            // whole chain is included. Like getFullPath, the result is cached.
            while (null != parent) {
                if (parent.getParent() instanceof Project) {
                    break;
                }

                mFullPathToRootArea = (parent.getName() + " > " + mFullPathToRootArea);
                parent = parent.getParent();
            }
        }

        return mFullPathToRootArea;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        // A null value is ignored. Text that does not parse leaves the previous value, 0 by
        // default.
        if (null != sortOrder) {
            try {
                mSortOrder = Integer.parseInt(sortOrder);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return mName != null ? mName : super.toString();
    }
}
