/*
 * Stand-in for the cocos2d-x engine's Cocos2dxRenderer: only the flag that the camera code sets.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
	public static boolean nativeOnPauseDisabled = false;
}
