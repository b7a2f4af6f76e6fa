package com.dradalor.lutronhome.builder;

/**
 * Types shared by the builder screens and the screen that hosts them.
 */
public class BuilderConstant {

    /**
     * The screen that hosts the builder fragments and owns their header.
     */
    public interface BuilderUiHost {
        public void setHeaderText(String text);

        /**
         * @param clickListener run by the header's save button; may be null when the mode hides it
         */
        public void setupHeaderForMode(BuilderUiMode mode, BuilderClickListener clickListener);

        /**
         * @return the id of the container that the builder fragments are placed in
         */
        public int getFragmentContainerID();
    }

    /**
     * The header layouts of the builder screens.
     */
    public enum BuilderUiMode {
        EventList, AddRemoveDates, EditEvent
    }

    public interface BuilderClickListener {
        public void doOnClick();
    }
}
