/*
 * STAND-IN for the lighting processor (a device that can't be had here). Not a copy of the device:
 * a small program that keeps what it was last told and answers queries from that, so that the app's
 * code runs against it. It listens on 127.0.0.1 only, on ports given on its command line, and serves
 * the one system XML file given on its command line.
 *
 * Wire details that the app's code leaves open are fixed here, once; the app's classes use the same.
 *
 * Telnet, all systems. Lines end in "\r\n" both ways (TelnetParsingStrategy.getNewLineString() is
 *   "\r\n"); every reply is one whole line, written at once.
 *   Login: the processor sends "login: ", the app answers the user name; the processor sends
 *   "password: ", the app answers the password. Accepted: "\r\nQNET> " (QS, RadioRA2, CCT) or
 *   "\r\nLNET> " (HWI); the login strategies see "NET> " and grant Build for keypads, timeclocks and
 *   HVAC, as RemoteLoginStrategy does. Refused: "bad login\r\n" then "login: " again; the login
 *   strategy then calls onBadLogin() and Telnet.connect throws an IOException.
 *   An unknown or malformed command: "~ERROR,<command> is an unknown command".
 *   DB timestamp: "?SYSTEM,10" -> "~SYSTEM,10,<MM/dd/yyyy>,<HH:mm>", the XML's DbExportDate and
 *   DbExportTime (ExportDate and ExportTime in an HWI file).
 *   XML monitoring: "#MONITORING,10,1" -> "~MONITORING,10,1"; after it, whenever the served file's
 *   timestamp changes, the processor sends "~SYSTEM,10,<date>,<time>" unasked.
 *   XML over the bridge: "?SYSTEM,12" -> the XML file's bytes, then "\r\n~SYSTEM,12,END\r\n".
 *   "?system,13" (before a support file) -> "~SYSTEM,13,OK".
 *
 * QS (RadioRA2, HWQS, CCT). A query "?X,id,a" is answered "~X,id,a,<value>"; a set "#X,id,a,v"
 *   changes the state and reports the new value the same way, unasked (levels as "%.2f").
 *   #OUTPUT,id,1,<level> | ,2 ,3 ,4 (raise, lower, stop) | ,9,<tilt> | ,11 ,12 ,13 (tilt moves)
 *     | ,14 ,15 ,16 (lift moves); ?OUTPUT,id,1 | ,9 | ,28 (zero cross, 1 or 2)
 *   Zone lock: ?OUTPUT,id,30 -> ~OUTPUT,id,30,<0|1> (1 = locked).
 *   #SHADEGRP,id,1,<level> | ,2 ,3 ,4 | ,6,<preset> | ,14,<tilt> | ,16 to ,21; ?SHADEGRP,id,1|6|14|28
 *   Keypads: #DEVICE,id,<button>,3 press, #DEVICE,id,<button>,4 release. ?DEVICE,id,<led>,9 ->
 *     ~DEVICE,id,<led>,9,<0|1>. A press lights the LED of the pressed button and puts out the
 *     keypad's other LEDs, each change reported as ~DEVICE,id,<led>,9,<0|1>. The LED of a button is
 *     the LED component that follows it in the XML's Components.
 *   Device lock: ?DEVICE,id,0,1 -> ~DEVICE,id,0,1,<0|1>.
 *   GRAFIK Eye scene: #DEVICE,id,0,7,<scene> / ?DEVICE,id,0,7 -> ~DEVICE,id,0,7,<scene>.
 *   HVAC: ?HVAC,id,1 -> ~HVAC,id,1,<current temperature, F>; #HVAC,id,2,<heat>,<cool> and
 *     ?HVAC,id,2 -> ~HVAC,id,2,<heat>,<cool>; operating mode #HVAC,id,3,<n> / ?HVAC,id,3; fan mode
 *     #HVAC,id,4,<n> / ?HVAC,id,4; eco #HVAC,id,5,<1 on|2 off> / ?HVAC,id,5; schedule mode
 *     #HVAC,id,7,<0-3> / ?HVAC,id,7; ?HVAC,id,11 -> system mode; ?HVAC,id,13 -> ~HVAC,id,13,<1|2>
 *     (2 = emergency heat available).
 *   #TWEAK,id,3,<4 enable|5 disable|6 cool|7 heat|8 time|9 days>,<schedule>[,<event>][,<value>] ->
 *     "~TWEAK,OK", applied so that the next query and the next XML show it; an unknown schedule or
 *     event, or a bad value -> "~TWEAK,ERROR".
 *   Timeclock: #TIMECLOCK,id,1,<mode index> / ?TIMECLOCK,id,1 -> ~TIMECLOCK,id,1,<mode index>;
 *     #TIMECLOCK,id,6,<event>,<1 enable|2 disable> / ?TIMECLOCK,id,6,<event> ->
 *     ~TIMECLOCK,id,6,<event>,<1|2>.
 *   Build: "#BUILD,..." -> "~BUILD,OK,..." (kept), a malformed one -> "~BUILD,ERROR".
 *
 * HWI. Addresses as GeneralHelper.padHwiAddressWithZeros writes them, "[01:04:02:01]".
 *   FADEDIM,<level>,<fade>,<delay>,<addr>; RAISEDIM,<addr>; LOWERDIM,<addr>; STOPDIM,<addr>;
 *   RDL,<addr> -> "DL, <addr>, <level>" (also sent unasked after a change).
 *   Keypads: KBP,<addr>,<button> press, KBR,<addr>,<button> release; RKLS,<addr> ->
 *   "KLS, <addr>, <one digit 0|1 per button>". Timeclock: TCE, TCD, TCS -> "Timeclock enabled" or
 *   "Timeclock disabled". Unknown: "Invalid command".
 *
 * XML file: QS over HTTP, GET http://<address>:<XML port>/system.xml; HWI over FTP on the XML port,
 *   with the telnet user and password, file "system.xml".
 *
 * Discovery: the app sends the UDP datagram "DISCOVER\r\n" to the discovery address and port (a
 *   setting); each processor answers with one datagram of "Key=Value" lines: Name, IpAddress,
 *   ProductType, ProductFamily, SerialNumber, MacAddress, Guid, TelnetPort, CommMode, CodeVersion.
 */
