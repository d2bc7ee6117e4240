import java.util.Random;

public class gRandom
{
	private Random random = new Random();

	//A random whole number from 0 to n-1
	public int next(int n)
	{
		return random.nextInt(n);
	}
}
