package ZaldaRia;

/**
 * Three mode numbers, 0 to 2, held in mutable static ints.
 */
public class SlotModes extends AbstractModes
{
	public static int MODE_FIRST  = 0;
	public static int MODE_SECOND = 1;
	public static int MODE_THIRD  = 2;
}
