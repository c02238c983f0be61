package cz.tallaria.gps;

public class GPS {
	
	public double lon; //longitude
	public double lat; //latitude

	/**
	 * 
	 * @param la latitude
	 * @param lo a longitude
	 */
	public GPS(double la, double lo)
	{
		lon = lo;
		lat = la;
	}
}
