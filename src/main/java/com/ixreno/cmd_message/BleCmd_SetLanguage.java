/*
 * Declares a message type with no members of its own; it has only what BaseBleMessage provides.
 */
package com.ixreno.cmd_message;

public class BleCmd_SetLanguage extends BaseBleMessage {

}
