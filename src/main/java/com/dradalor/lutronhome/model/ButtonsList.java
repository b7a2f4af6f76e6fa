package com.dradalor.lutronhome.model;

import java.util.ArrayList;

/**
 * Buttons of a device in document order.
 */
public class ButtonsList extends ArrayList<Button> {
}
