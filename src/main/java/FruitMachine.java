/*
 * Subclasses BSMenu, handing it a new FruitMachineCanvas, two false flags and a zeroed
 * three-element int array.
 */
import com.bsg.motorola.BSMenu;

public class FruitMachine extends BSMenu
{

	public FruitMachine()
	{
		super(new FruitMachineCanvas(), false, false, new int[3]);
	}

}
