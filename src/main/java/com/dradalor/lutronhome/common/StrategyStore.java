/*
 * Returns the singleton strategy object that serves a requested kind of work, chosen on each call
 * from the type of the current default system held by SystemManager. A login request goes to the
 * remote-access login whenever the remote access bridge is connected. Otherwise HWI systems get
 * HWI strategies, CCT systems get the CCT login plus QS strategies, and any other or missing
 * system gets the QS set. Callers receive a plain Object and must cast it to the type they expect.
 * A null result means that kind is not offered for that system type.
 */
package com.dradalor.lutronhome.common;

import com.dradalor.lutronhome.common.zonehelper.strategy.HWIDimmedZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.HWIFanZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.HWIMotorZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.HWIShadeZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.HWISwitchZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSDimmedZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSFanZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSHorizontalSheerGroupZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSHorizontalSheerZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSMotorZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSShadeGroupPresetControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSShadeGroupZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSShadeZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSSwitchZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSVenetianGroupZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.strategy.QSVenetianZoneControlStrategy;
import com.dradalor.lutronhome.common.zonehelper.tweaking.HWITweakingStrategy;
import com.dradalor.lutronhome.common.zonehelper.tweaking.QSTweakingStrategy;
import com.dradalor.lutronhome.communication.strategy.CCTLogin;
import com.dradalor.lutronhome.communication.strategy.HWILogin;
import com.dradalor.lutronhome.communication.strategy.QSLogin;
import com.dradalor.lutronhome.communication.strategy.RemoteLoginStrategy;
import com.dradalor.lutronhome.control.strategy.HWIKeypadControlStrategy;
import com.dradalor.lutronhome.control.strategy.QSKeypadControlStrategy;
import com.dradalor.lutronhome.manager.RemoteAccessManager;
import com.dradalor.lutronhome.manager.SystemManager;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.manager.strategy.HWIInterimXmlUpdateStrategy;
import com.dradalor.lutronhome.manager.strategy.HWITelnetParsingStrategy;
import com.dradalor.lutronhome.manager.strategy.HWIXmlManagerStrategy;
import com.dradalor.lutronhome.manager.strategy.QSInterimXmlUpdateStrategy;
import com.dradalor.lutronhome.manager.strategy.QSTelnetParsingStrategy;
import com.dradalor.lutronhome.manager.strategy.QSXmlManagerStrategy;
import com.dradalor.lutronhome.model.ProcessorSystem;
import com.dradalor.lutronhome.model.SystemType;

/**
 * This class is used to return a strategy provider.
 * 
 * Call getStrategy passing in the strategy requested.
 * 
 * This will query the current system and return the appropriate instance.
 */
public class StrategyStore {
	/**
	 * Each constant names a kind of work, not a class. Adding a constant needs a case in every
	 * switch below, because the switches have no default and an unmatched constant leaves the
	 * result null.
	 */
	public enum DradalorStrategy {
		TELNET_LOGIN,
		TELNET_PARSING,
		SWITCHED_ZONE_CONTROL,
		DIMMED_ZONE_CONTROL,
		MOTOR_ZONE_CONTROL,
		SHADE_ZONE_CONTROL,
		SHADE_GROUP_CONTROL,
		SHADE_GROUP_PRESET_CONTROL,
		FAN_ZONE_CONTROL,
		XML_UPDATE,
		XML_MANAGER,
		KEYPAD_CONTROL,
		TWEAKING_CONTROL,
		VENETIAN_ZONE_CONTROL,
		VENETIAN_GROUP_CONTROL,
		HORIZONTAL_SHEER_ZONE_CONTROL,
		HORIZONTAL_SHEER_GROUP_CONTROL
	}
	
	/**
	 * The system type is read again on every call, so changing the default system changes later
	 * results without any reset. A null argument fails the first comparison and then throws
	 * NullPointerException at the switch in whichever branch runs.
	 */
	public static Object getStrategy(DradalorStrategy requestedStrategy) {
		// Stays null for any case that does not assign it, which callers must treat as "not
		// supported here".
		Object strategy = null;
		
		ProcessorSystem currentSystem = null;
		
		// If no system is loaded, the exception is only printed and currentSystem stays null, so
		// the request falls through to the QS branch instead of failing.
		try {
            currentSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            e.printStackTrace();
        }
		
		// This check runs before the system type is looked at, so a connected bridge overrides the
		// HWI, CCT and QS login choices. For example, TELNET_LOGIN returns RemoteLoginStrategy
		// even when the default system is HWI. Every other kind still follows the system type.
		if(requestedStrategy == DradalorStrategy.TELNET_LOGIN && RemoteAccessManager.getInstance().getRemoteAccessBridgeConnected()) {
			strategy = RemoteLoginStrategy.getInstance();
		}
		else if(currentSystem != null && currentSystem.getSystemType() == SystemType.HWI) {
			switch(requestedStrategy) {
				case TELNET_LOGIN:
					strategy = HWILogin.getInstance();
					break;
				case TELNET_PARSING:
					strategy = HWITelnetParsingStrategy.getInstance();
					break;
				case SWITCHED_ZONE_CONTROL:
					strategy = HWISwitchZoneControlStrategy.getInstance();
					break;
				case DIMMED_ZONE_CONTROL:
					strategy = HWIDimmedZoneControlStrategy.getInstance();
					break;
				case SHADE_ZONE_CONTROL:
					strategy = HWIShadeZoneControlStrategy.getInstance();
				    break;
                case MOTOR_ZONE_CONTROL:
                	strategy = HWIMotorZoneControlStrategy.getInstance();
                    break;
				case FAN_ZONE_CONTROL:
					strategy = HWIFanZoneControlStrategy.getInstance();
					break;
				case XML_UPDATE:
					strategy = HWIInterimXmlUpdateStrategy.getInstance();
					break;
				case XML_MANAGER:
					strategy = HWIXmlManagerStrategy.getInstance();
					break;
				case KEYPAD_CONTROL:
					strategy = HWIKeypadControlStrategy.getInstance();
					break;
				case TWEAKING_CONTROL:
					strategy = HWITweakingStrategy.getInstance();
					break;
				case SHADE_GROUP_CONTROL:
				case SHADE_GROUP_PRESET_CONTROL:
				case VENETIAN_ZONE_CONTROL:
				case VENETIAN_GROUP_CONTROL:
				case HORIZONTAL_SHEER_ZONE_CONTROL:
				case HORIZONTAL_SHEER_GROUP_CONTROL:
					// Explicit null for the six kinds HWI does not support. For example,
					// SHADE_GROUP_CONTROL on an HWI system returns null, while the same request
					// with no system loaded returns QSShadeGroupZoneControlStrategy.
					strategy = null;
					break;
			}
		}
		else if(currentSystem != null && currentSystem.getSystemType() == SystemType.CCT) {
			switch(requestedStrategy) {
			case TELNET_LOGIN:
				strategy = CCTLogin.getInstance();
				break;
			case TELNET_PARSING:
				strategy = QSTelnetParsingStrategy.getInstance();
				break;
			case SWITCHED_ZONE_CONTROL:
				strategy = QSSwitchZoneControlStrategy.getInstance();
				break;
			case DIMMED_ZONE_CONTROL:
				strategy = QSDimmedZoneControlStrategy.getInstance();
				break;
			case SHADE_ZONE_CONTROL:
				strategy = QSShadeZoneControlStrategy.getInstance();
			    break;
            case MOTOR_ZONE_CONTROL:
                strategy = QSMotorZoneControlStrategy.getInstance();
                break;
			case FAN_ZONE_CONTROL:
				strategy = QSFanZoneControlStrategy.getInstance();
				break;
			case XML_UPDATE:
				strategy = QSInterimXmlUpdateStrategy.getInstance();
				break;
			case XML_MANAGER:
				strategy = QSXmlManagerStrategy.getInstance();
				break;
			case KEYPAD_CONTROL:
				strategy = QSKeypadControlStrategy.getInstance();
				break;
			case TWEAKING_CONTROL:
				strategy = QSTweakingStrategy.getInstance();
				break;
			case VENETIAN_ZONE_CONTROL:
				strategy = QSVenetianZoneControlStrategy.getInstance();
				break;
			case SHADE_GROUP_CONTROL:
			case SHADE_GROUP_PRESET_CONTROL:
			case VENETIAN_GROUP_CONTROL:
			case HORIZONTAL_SHEER_ZONE_CONTROL:
			case HORIZONTAL_SHEER_GROUP_CONTROL:
				// The five group, preset and sheer kinds are unsupported on CCT, so callers get
				// null even though QS classes exist for them.
				strategy = null;
				break;
			}
		}
		else { // default to QS
			// This branch is the only one that maps all seventeen constants. It is reached for QS
			// systems, for system types other than HWI and CCT, and when no default system could
			// be loaded.
			switch(requestedStrategy) {
				case TELNET_LOGIN:
					strategy = QSLogin.getInstance();
					break;
				case TELNET_PARSING:
					strategy = QSTelnetParsingStrategy.getInstance();
					break;
				case SWITCHED_ZONE_CONTROL:
					strategy = QSSwitchZoneControlStrategy.getInstance();
					break;
				case DIMMED_ZONE_CONTROL:
					strategy = QSDimmedZoneControlStrategy.getInstance();
					break;
				case SHADE_ZONE_CONTROL:
					strategy = QSShadeZoneControlStrategy.getInstance();
				    break;
                case MOTOR_ZONE_CONTROL:
                    strategy = QSMotorZoneControlStrategy.getInstance();
                    break;
				case FAN_ZONE_CONTROL:
					strategy = QSFanZoneControlStrategy.getInstance();
					break;
				case XML_UPDATE:
					strategy = QSInterimXmlUpdateStrategy.getInstance();
					break;
				case XML_MANAGER:
					strategy = QSXmlManagerStrategy.getInstance();
					break;
				case KEYPAD_CONTROL:
					strategy = QSKeypadControlStrategy.getInstance();
					break;
				case TWEAKING_CONTROL:
					strategy = QSTweakingStrategy.getInstance();
					break;
				case VENETIAN_ZONE_CONTROL:
					strategy = QSVenetianZoneControlStrategy.getInstance();
					break;
				case SHADE_GROUP_CONTROL:
					strategy = QSShadeGroupZoneControlStrategy.getInstance();
					break;
				case VENETIAN_GROUP_CONTROL:
					strategy = QSVenetianGroupZoneControlStrategy.getInstance();
					break;
				case HORIZONTAL_SHEER_ZONE_CONTROL:
					strategy = QSHorizontalSheerZoneControlStrategy.getInstance();
					break;
				case HORIZONTAL_SHEER_GROUP_CONTROL:
					strategy = QSHorizontalSheerGroupZoneControlStrategy.getInstance();
					break;
				case SHADE_GROUP_PRESET_CONTROL:
					strategy = QSShadeGroupPresetControlStrategy.getInstance();
					break;
			}
		}
	
		// The result may be null. The caller cannot tell whether the kind is unsupported or the
		// system failed to load, because a failed load returns a QS instance rather than null.
		return strategy;
	}
}
