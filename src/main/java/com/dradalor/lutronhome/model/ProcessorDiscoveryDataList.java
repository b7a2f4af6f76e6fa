package com.dradalor.lutronhome.model;

import java.util.ArrayList;

/**
 * The processors found by one discovery run.
 */
public class ProcessorDiscoveryDataList extends ArrayList<ProcessorDiscoveryData> {
}
