/*
 * Integer values for an off/on mode setting: 0 is off and 1 is on.
 */
package ZaldaRia;

class ModeConstants
{
	final static int MODE_OFF = 0;
	final static int MODE_ON = 1;
}
