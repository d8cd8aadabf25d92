package cat.aat.crowncapssoccer;

/**
 * A point on the field, in field units. set(Coordinate) copies the values, so two objects never
 * share one point.
 */
public class Coordinate {
	public double x;
	public double y;

	public Coordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void set(Coordinate c) {
		this.x = c.x;
		this.y = c.y;
	}

	/**
	 * Steps dist along angle (radians); a negative dist steps back.
	 */
	public void move(double angle, double dist) {
		this.x += Math.cos(angle) * dist;
		this.y += Math.sin(angle) * dist;
	}
}
